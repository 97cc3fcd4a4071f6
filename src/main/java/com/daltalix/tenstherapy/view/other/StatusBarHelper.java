/*
 * The constructor adds a hidden view in the app colour, as tall as the status bar, at the top of
 * the activity's decor view. setStatusBarTintEnabled shows or hides it, and Config reports the
 * height measured at construction.
 */
package com.daltalix.tenstherapy.view.other;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.util.ScreenUtils;

/**
 * Lays a view in the app colour over the translucent status bar area, at the top of the decor view.
 */
public class StatusBarHelper {

    private final View tintView;
    private final Config config = new Config();
    private final int statusBarHeight;

    public StatusBarHelper(Activity activity) {
        // Measured once here; if the platform dimension is missing it is 0, and the tint view then
        // has no height.
        statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        tintView = new View(activity);
        tintView.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_color));
        // Starts hidden, so the tint shows only after setStatusBarTintEnabled(true).
        tintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight, Gravity.TOP));
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Not static, so it reads the enclosing helper's statusBarHeight.
     */
    public class Config {

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
