/*
 * Callback that receives the new horizontal scroll offset of a view.
 */
package com.daltalix.chart.ruler;

public interface ScrollListener {
    public void onScroll(int x);
}
