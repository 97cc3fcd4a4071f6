/*
 * Extends HorizontalScrollView to pass each new horizontal scroll offset to one optional
 * ScrollListener.
 */
package com.daltalix.chart.ruler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 胎心&宫缩记录滑动
 * 
 */
public class ObserveHorizontalScrollView extends HorizontalScrollView {

    private ScrollListener callbacks;

    public ObserveHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This runs after the super call, so the listener sees the updated offset; with no
        // listener set, the change goes unreported.
        if (callbacks != null) {
            callbacks.onScroll(l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {

        if (callbacks != null) {
            // Every case is empty, so touches go to the default handling unchanged whether or not
            // a listener is set.
            switch (motionevent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:

                    break;
            }
        }
        return super.onTouchEvent(motionevent);
    }

    public void setCallbacks(ScrollListener callbacks) {
        this.callbacks = callbacks;
    }

}
