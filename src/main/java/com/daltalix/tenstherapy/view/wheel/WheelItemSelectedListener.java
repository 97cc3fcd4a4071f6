/*
 * Told by WheelView of the new position after a drag changes it.
 */
package com.daltalix.tenstherapy.view.wheel;

public interface WheelItemSelectedListener {

    void onItemSelected(int position);
}
