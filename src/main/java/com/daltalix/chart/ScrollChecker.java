/*
 * Detects when the owner's scroll view stops: if its x offset equals the one saved on the last
 * run, it reports the stop; otherwise it reposts settleTask after 5 ms and saves the new offset.
 */
package com.daltalix.chart;

class ScrollChecker implements Runnable {

    final TouchScrollListener owner;

    ScrollChecker(TouchScrollListener touchHandler) {
        owner = touchHandler;
    }

    @Override
    public void run() {
        if (owner.lastScrollX == owner.chart.horizontalView.getScrollX()) {
            // 已经停止滑动，上报滑动完毕的消息
            owner.reportScroll(owner.chart.horizontalView);
        } else {
            // 继续等待停止滑动
            this.owner.chart.postDelayed(this.owner.settleTask, 5);
            this.owner.lastScrollX = this.owner.chart.horizontalView.getScrollX();
        }
    }
}
