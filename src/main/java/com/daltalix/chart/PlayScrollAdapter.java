/*
 * Turns the ruler package's scroll callbacks into percent updates on the chart's own
 * ScrollListener, only while a finger is down.
 */
package com.daltalix.chart;

import com.daltalix.chart.ruler.ScrollListener;

class PlayScrollAdapter implements ScrollListener {
    final ADFetalHeartPlayChart chart;

    PlayScrollAdapter(ADFetalHeartPlayChart chart) {
        this.chart = chart;
    }

    @Override
    public void onScroll(int x) {
        if (chart.scrollListener != null && chart.scrolling) {
            chart.scrollListener.onScrollPositionChanged(chart.pixelToPercent(x));
        }
    }
}
