package com.daltalix.chart;

/**
 * Both callbacks receive a rounded 0–100 share of the wave width, not pixels.
 */
public interface ScrollListener {

    /**
     * 手指拖动滚动时触发
     *
     * @param scrollPosition 滚动位置（百分比）
     */
    void onScrollPositionChanged(int scrollPosition);

    /**
     * 滚动位置回报
     *
     * @param minute 滚动位置（百分比）
     */
    void onMinuteChanged(int minute);
}
