package com.daltalix.tenstherapy.view.wheel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The texts a WheelView shows. A number range is zero-padded to the width of max, so months read
 * "01".."12" like DateUtils.currentMonth.
 */
public class WheelAdapter {

    final List<String> items;

    public WheelAdapter(int min, int max) {
        items = new ArrayList<>();
        String format = "%0" + String.valueOf(max).length() + "d";
        for (int i = min; i <= max; i++) {
            items.add(String.format(Locale.US, format, i));
        }
    }

    public WheelAdapter(List<String> items) {
        this.items = items;
    }
}
