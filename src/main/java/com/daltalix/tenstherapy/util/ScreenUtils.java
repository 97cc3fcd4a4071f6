/*
 * Measures system bar heights in pixels for an activity.
 */
package com.daltalix.tenstherapy.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenUtils {

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means none was
        // found, and the method then returns 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The height the navigation bar takes off the screen; 0 when the device shows none. */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // The full display height minus the height left to apps, e.g. 2340 - 2214 = 126 pixels.
        return real.heightPixels - usable.heightPixels;
    }
}
