/*
 * Tests the app's own views under Robolectric with native graphics, so drawing into a Canvas or
 * Bitmap really renders text and pixels. Each test builds a dialog or view on a bare Activity,
 * drives it through its setters, list selections or synthetic touch events, and then checks shown
 * text, the strings handed to drawText, or one pixel. After each selection change the main looper
 * is idled, so queued layout and scroll work runs before the next step.
 */
package com.daltalix.tenstherapy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.view.dialog.ChooseBleDialog;
import com.daltalix.tenstherapy.view.other.JustifyTextView;
import com.daltalix.tenstherapy.view.other.RefreshableListView;
import com.daltalix.tenstherapy.view.reginfo.InputInfoView;
import com.daltalix.tenstherapy.view.reginfo.InputInfoView_;
import com.daltalix.tenstherapy.view.reginfo.ShiZhongView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The app's own views, built as the app builds them, and what they show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * A plain Activity with no layout of its own hosts every view. JUnit makes a new test instance
     * per test, so each test gets a fresh one.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void chooseBleDialogShowsTheSearch() {
        new ChooseBleDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must already show the search-timeout text in its content field at the moment
        // it opens.
        assertEquals(activity.getString(R.string.ble_dialog_search_timeout),
                ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void justifiedTextKeepsTheFirstLetterAfterAnIndent() {
        JustifyTextView view = new JustifyTextView(activity, Robolectric.buildAttributeSet().build());
        String text = "  Place the pads on clean dry skin and start with the lowest level of the therapy.";
        view.setText(text);
        // The width is fixed at 200 px and the height is left unspecified, so the view sizes
        // itself to the wrapped text. The bitmap below takes that laid-out height.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        StringBuilder drawn = new StringBuilder();
        // This Canvas records each string passed to drawText instead of painting it. Joined
        // together, the strings must equal the input, so the two leading spaces and the letter
        // after them are drawn once, and nothing is lost at line breaks.
        view.draw(new Canvas(Bitmap.createBitmap(200, view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                drawn.append(s);
            }
        });
        // More than one line proves the 200 px width really forced wrapping. On a single line the
        // check would pass trivially.
        assertTrue(view.getLayout().getLineCount() > 1);
        assertEquals(text, drawn.toString());
    }

    @Test
    public void refreshingHeaderHidesAfterScrollingAndPullsAgain() {
        activity.setContentView(R.layout.tens_activity_weight_list);
        RefreshableListView list = activity.findViewById(R.id.mListView);
        // A hundred rows let the list scroll far enough that the header leaves the screen. The
        // one-slot array lets the lambda count refreshes.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(100, "row")));
        int[] refreshes = {0};
        list.setOnRefreshListener(() -> refreshes[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = list.findViewById(R.id.description);

        // A refresh is started, the list scrolls away to row 50, and then the refresh completes.
        // Afterwards the header must read pull-to-refresh again, and its container must have a
        // negative top padding.
        list.startRefresh();
        scrollTo(list, 50);
        list.setOnRefreshComplete();
        assertEquals(activity.getString(R.string.pull_to_refresh), header.getText().toString());
        assertTrue(((View) header.getParent()).getPaddingTop() < 0);

        // The list scrolls away and back to the top, so a pull starts from row 0.
        scrollTo(list, 50);
        scrollTo(list, 0);
        // This is a 600 px downward drag (y 100 to 700) followed by release. The expected count of
        // 2 means the listener fired once for startRefresh and once for this pull.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 700, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 700, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 700, 0));
        assertEquals(2, refreshes[0]);
        assertEquals(activity.getString(R.string.refreshing), header.getText().toString());
    }

    @Test
    public void inputInfoViewBuiltInCodeShowsItsFields() {
        // The underscore subclass binds the fields when the view is built in code, without
        // inflating XML, and setBirth must reach tvBirth.
        InputInfoView view = new InputInfoView_(activity);
        view.setBirth("1990-01-01");
        assertEquals("1990-01-01", ((TextView) view.findViewById(R.id.tvBirth)).getText().toString());
    }

    @Test
    public void shiZhongViewWithDefaultStyleDrawsItsDot() {
        // The null attribute set and style 0 make the view fall back to its default style values.
        ShiZhongView view = new ShiZhongView(activity, null, 0);
        view.setSum(90);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // On this 400 × 400 view, the dot must paint the pixel at x 200, y 100 black.
        assertEquals(Color.BLACK, bitmap.getPixel(200, 100));
    }

    /**
     * setSelection only queues the scroll, so the looper is idled to apply it before the caller
     * continues.
     */
    private static void scrollTo(RefreshableListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
