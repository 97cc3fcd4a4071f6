package com.daltalix.tenstherapy.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.model.Segment;
import com.daltalix.tenstherapy.util.DensityUtil;
import com.daltalix.tenstherapy.view.dialog.WheelPopup;
import com.daltalix.tenstherapy.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Dragging the height wheel up by a row and confirming reports the next height. */
@RunWith(RobolectricTestRunner.class)
public class WheelPopupTest {

    @Test
    public void draggingTheWheelChangesTheConfirmedValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] confirmed = new String[1];
        WheelPopup popup = new WheelPopup(activity, (value, type) -> confirmed[0] = value);
        popup.setWheelType(11);
        popup.showDigitalWheel("170.0", new Segment(100, 300, 170, "."), new Segment(0, 9, 0, "cm"), null);
        WheelView wheel = popup.getContentView().findViewById(R.id.mWheelView1);
        float drag = DensityUtil.dp2px(activity, 28 * 1.6F * 1.2F);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 - drag, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 - drag, 0));
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
        assertEquals("171.0", confirmed[0]);
    }
}
