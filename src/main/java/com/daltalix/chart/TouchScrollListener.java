/*
 * Tracks finger contact on the playback scroller. A touch down sets the chart's scrolling flag. A
 * touch up clears it and schedules settleTask, a ScrollChecker bound to this listener, 5 ms later.
 */
package com.daltalix.chart;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

class TouchScrollListener implements View.OnTouchListener {
    final ADFetalHeartPlayChart chart;

    /**
     * 触摸状态标记
     */
    int lastScrollX;

    /**
     * 手指停止滑动，当前scrollView可能在滑动
     */
    Runnable settleTask;

    TouchScrollListener(ADFetalHeartPlayChart chart) {
        this.chart = chart;
        lastScrollX = 0;
        settleTask = new ScrollChecker(this);
    }

    /**
     * Sends the scroller's current offset to onMinuteChanged as a percent of the curve width.
     */
    final void reportScroll(HorizontalScrollView v) {
        int x = v.getScrollX();
        if (chart.scrollListener != null) {
            chart.scrollListener.onMinuteChanged(chart.pixelToPercent(x));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            chart.scrolling = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            chart.postDelayed(settleTask, 5);
            chart.scrolling = false;
        }
        // Returning false leaves the event unconsumed, so the scroll view still scrolls.
        return false;
    }
}
