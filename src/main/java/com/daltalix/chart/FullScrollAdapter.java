/*
 * Keeps a reference back to the ADFetalHeartChart that registers it.
 */
package com.daltalix.chart;

class FullScrollAdapter implements ChartMarker {
    final ADFetalHeartChart chart;

    FullScrollAdapter(ADFetalHeartChart chart) {
        this.chart = chart;
    }
}
