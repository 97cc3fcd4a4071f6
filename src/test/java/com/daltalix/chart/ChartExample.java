/*
 * Robolectric run with native graphics that inflates chart_example on a 360x640 dp screen, scrolls
 * the play chart's horizontal view to 24 px between a down and an up event, and prints the minute
 * its listener reports. It then draws the content view into a bitmap and saves it as a PNG under
 * target/ for visual checking.
 */
package com.daltalix.chart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows an ADFetalHeartChart and an ADFetalHeartPlayChart, scrolls the play chart, prints the
 * minute its ScrollListener reports and writes the screen to target/chart_example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartExample {

    @Test
    public void show() throws Exception {
        // A bare Activity is enough, since the layout is set right after.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.chart_example);
        // Idling the main looper runs the pending layout passes, so the views have real sizes.
        shadowOf(Looper.getMainLooper()).idle();

        ADFetalHeartPlayChart play = activity.findViewById(R.id.chart_play);
        play.setScrollListener(new ScrollListener() {
            // Only the minute callback is of interest here.
            public void onScrollPositionChanged(int position) {
            }

            public void onMinuteChanged(int minute) {
                System.out.println("Play chart scrolled to " + play.getHorizontalView().getScrollX() + " px, minute " + minute);
            }
        });
        HorizontalScrollView scrollView = play.getHorizontalView();
        // The scroll is wrapped in a down/up pair, as a finger drag would be.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        scrollView.scrollTo(24, 0);
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs every task queued on the main looper, delayed ones included, so whatever the chart
        // queued after the scroll finishes before the drawing.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();

        View root = activity.findViewById(android.R.id.content);
        // Sized to the laid-out content view, so it fails if layout has not run and the size is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/chart_example.png");
        // Creates target/ relative to the working directory if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
