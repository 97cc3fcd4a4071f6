/*
 * Horizontal scroll view that reports scroll progress and detects when scrolling has stopped. The
 * first scroll change of a burst starts tracking and schedules a check 100 ms later. Later changes
 * append x to scrollHistory and report it with justFinished false. The check compares the history
 * size with the count saved when it was scheduled. If nothing was added, it ends tracking and
 * reports the last x with justFinished true; otherwise it schedules another check.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class ObserveHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollCallbacks {
        void onScrollSettled(int x, boolean justFinished);
    }

    private boolean tracking = false;
    private ScrollCallbacks callbacks;
    /**
     * Cleared only when a new burst starts, so it grows throughout one continuous scroll.
     */
    private List<Integer> scrollHistory = new ArrayList<>();
    /**
     * History size at the time the pending check was scheduled.
     */
    private int expectedCount;
    private int scrollX;

    public ObserveHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveHorizontalScrollView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    private void scheduleSettleCheck() {
        expectedCount = scrollHistory.size();
        postDelayed(settleRunnable, 100);
    }

    // called during every scroll movement
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        scrollX = x;
        // The first change of a burst is only stored in scrollX. It is neither added to the
        // history nor reported as in progress.
        if (!tracking) {
            tracking = true;
            scrollHistory.clear();
            scheduleSettleCheck();
        } else {
            scrollHistory.add(x);
            if (callbacks != null)
                callbacks.onScrollSettled(scrollX, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setCallbacks(ScrollCallbacks cb) {
        callbacks = cb;
    }

    Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, a count of 3 saved at scheduling and still 3 after 100 ms means no
            // movement occurred, so the scroll is settled.
            if (scrollHistory.size() == expectedCount) {
                tracking = false;
                if (callbacks != null)
                    callbacks.onScrollSettled(scrollX, true);
            } else {
                scheduleSettleCheck();
            }
        }
    };

}
