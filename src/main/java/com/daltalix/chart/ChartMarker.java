/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.daltalix.chart;

public interface ChartMarker {
}
