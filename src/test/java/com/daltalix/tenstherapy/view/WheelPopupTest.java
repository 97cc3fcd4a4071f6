/*
 * Tests WheelPopup and DigitalSelectView by dragging wheels with synthetic touches, as a user
 * would. Each test then reads either the string the popup passes to its confirm callback or what
 * the view's getDate returns. setWheelType is called before each show call, and the drag helper
 * turns a count of rows into a pixel distance.
 */
package com.daltalix.tenstherapy.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.model.Segment;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.DateUtils;
import com.daltalix.tenstherapy.util.DensityUtil;
import com.daltalix.tenstherapy.view.dialog.WheelPopup;
import com.daltalix.tenstherapy.view.setting.DigitalSelectView;
import com.daltalix.tenstherapy.view.setting.DigitalSelectView_;
import com.daltalix.tenstherapy.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Wheels dragged as a user does, and the value confirm reports or the wheel shows. */
@RunWith(RobolectricTestRunner.class)
public class WheelPopupTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String[] confirmed = new String[1];
    /**
     * The callback stores only the confirmed value in the one-slot array and ignores the type.
     */
    private final WheelPopup popup = new WheelPopup(activity, (value, type) -> confirmed[0] = value);

    @Test
    public void draggingTheWheelChangesTheConfirmedValue() {
        popup.setWheelType(11);
        popup.showDigitalWheel("170.0", new Segment(100, 300, 170, "."), new Segment(0, 9, 0, "cm"), null);
        drag(popup.getContentView().findViewById(R.id.mWheelView1), 1);
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
        // The first wheel (100..300) starts at 170, and one row up makes it 171. The second stays
        // at 0, so the result is 171, then ".", then 0. The "cm" unit does not appear in it.
        assertEquals("171.0", confirmed[0]);
    }

    @Test
    public void thirdDigitalWheelShowsItsOwnSegment() {
        popup.setWheelType(11);
        popup.showDigitalWheel("", new Segment(1, 5, 2, "h"), new Segment(0, 59, 30, "m"), new Segment(10, 20, 15, "s"));
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
        // With an empty start value and no drags, the segment defaults are confirmed. The expected
        // 2h3015s is 2, h, 30, 15, s, so the second segment's unit m is not included.
        assertEquals("2h3015s", confirmed[0]);
    }

    @Test
    public void yearOnlyDateWheelInEnglishChangesTheYear() {
        AppState.getInstance().setLanguage("en_US");
        popup.setWheelType(10);
        popup.showDateWheel("2015-03-07", 100, DateUtils.parseDate("1900-01-01"), System.currentTimeMillis());
        for (int id : new int[]{R.id.mWheelView1, R.id.mWheelView2, R.id.mWheelView3}) {
            WheelView wheel = popup.getContentView().findViewById(id);
            if (wheel.getVisibility() == View.VISIBLE) {
                drag(wheel, 1);
            }
        }
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
        // Each visible wheel moved one row, yet confirm gives only "2016", so here the year alone
        // is reported.
        assertEquals("2016", confirmed[0]);
    }

    @Test
    public void secondDigitalWheelIsCappedWhileTheFirstIsAtItsLimit() {
        DigitalSelectView view = DigitalSelectView_.create(activity);
        activity.setContentView(view);
        view.setWheel1(150, new Segment(100, 300, 170, "."));
        view.setWheel2(2, new Segment(1, 9, 1, ""));
        view.setDigitalMax(250, 5);
        WheelView first = view.findViewById(R.id.mWheelView1);
        WheelView second = view.findViewById(R.id.mWheelView2);

        drag(second, 3);
        // Running every queued task, delayed ones included, lets the wheels settle before getDate
        // is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // Three rows up on the second wheel reach the pair given to setDigitalMax, 250 and 5.
        assertEquals("250.5", view.getDate());

        drag(first, -1);
        drag(second, 2);
        drag(first, 1);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // The first wheel moves down, the second moves up two rows, and the first moves back up.
        // The result is still 250.5, so the second wheel is pulled back to 5 once the first
        // returns to its limit.
        assertEquals("250.5", view.getDate());
    }

    /** Drags the wheel up by that many rows (down for a negative count) and lets go. */
    private void drag(WheelView wheel, int rows) {
        // Here one row counts as 28 × 1.6 dp, and an extra 0.2 row carries the release past the
        // row boundary. For example, one row gives 28 × 1.6 × 1.2 = 53.76 dp before dp2px. The
        // finger moves from y 100 to 100 − drag, so a positive count moves it up.
        float drag = DensityUtil.dp2px(activity, 28 * 1.6F * (Math.abs(rows) + 0.2F)) * Math.signum(rows);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 - drag, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 - drag, 0));
    }
}
