/*
 * ViewPager whose swipe paging can be switched off. With noScroll set, both touch hooks return
 * false, so drags are neither intercepted nor turned into page changes. setCurrentItem still
 * changes pages from code. The scrollTo and setCurrentItem overrides only delegate to the
 * superclass.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    /**
     * False by default, so the pager behaves normally until setNoScroll(true).
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views keep every touch stream.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}
