/*
 * Robolectric tests with native graphics for the charts in chart_example. Both charts must draw
 * something non-blank, and turning the toco setting off on each chart's scrolling line view must
 * show up on its ruler view. Scrolling the play chart by 20 px must report the chart's own
 * pixelToPercent of that offset to both listener methods. Each line view class must draw some
 * pixel in the minute text colour given by attribute.
 */
package com.daltalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.chart_example);
        // Runs pending layout so the charts have sizes before each test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chartsInflateWithLinkedRulerAndDraw() {
        for (int id : new int[]{R.id.chart_heart, R.id.chart_play}) {
            ViewGroup chart = activity.findViewById(id);
            Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
            chart.draw(new Canvas(bitmap));
            // A fresh bitmap of the same size is fully transparent, so a mismatch means the chart
            // drew at least one pixel.
            assertFalse(bitmap.sameAs(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));

            // The line view is the first child of the angelDoctor_hsv container. Changing its toco
            // flag must also change the separately found ruler view, which checks that the two are
            // linked.
            ChartView line = (ChartView) ((ViewGroup) chart.findViewById(R.id.angelDoctor_hsv)).getChildAt(0);
            line.setHaveToco(false);
            assertFalse(((ChartView) chart.findViewById(R.id.angelDoctor_rulerView)).isHaveToco());
        }
    }

    @Test
    public void scrollingPlayChartReportsMinute() {
        ADFetalHeartPlayChart chart = activity.findViewById(R.id.chart_play);
        // An array, so the anonymous listener can write results into it; -1 means a callback never
        // ran.
        int[] reported = {-1, -1};
        chart.setScrollListener(new ScrollListener() {
            public void onScrollPositionChanged(int position) {
                reported[0] = position;
            }

            public void onMinuteChanged(int minute) {
                reported[1] = minute;
            }
        });
        HorizontalScrollView scrollView = chart.getHorizontalView();
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The scroll happens between a down and an up event, as in a drag.
        scrollView.scrollTo(20, 0);
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs queued tasks, delayed ones too, so any callback the chart queued has fired before
        // the assertions.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();

        // The expected value comes from the chart's own conversion, so the test does not fix its
        // scale.
        int expected = chart.pixelToPercent(scrollView.getScrollX());
        // Confirms the scroll was not clamped, i.e. the content is wider than the view by at least
        // 20 px.
        assertEquals(20, scrollView.getScrollX());
        assertEquals(expected, reported[0]);
        // Both callbacks must receive the same converted value.
        assertEquals(expected, reported[1]);
    }

    @Test
    public void lineViewsDrawMinutesInTheLayoutsTextColour() {
        // The minute text colour is set to pure green through the attribute set.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adMinuteTextColor, "#00ff00").build();
        for (ChartView view : new ChartView[]{new FHRAndTocoChartLineView(activity, attrs), new FHRAndTocoScrollLineView(activity, attrs)}) {
            // An exact width of 480 with an unspecified height lets each view choose its own
            // height.
            view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The mask drops alpha; one pixel of exactly green shows the attribute colour reached
            // the drawing.
            assertTrue(IntStream.of(pixels).anyMatch(p -> (p & 0xffffff) == 0x00ff00));
        }
    }
}
