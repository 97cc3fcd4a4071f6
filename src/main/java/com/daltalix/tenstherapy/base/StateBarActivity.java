/*
 * Base activity that, unless a subclass returns false from isStatusBarEnabled, makes the status
 * bar translucent on KitKat and above and enables a tint through StatusBarHelper. This runs right
 * after BaseActivity's onCreate, so the window flags are set before a subclass sets its layout.
 */
package com.daltalix.tenstherapy.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.daltalix.tenstherapy.view.other.StatusBarHelper;

public abstract class StateBarActivity extends BaseActivity {

    protected StatusBarHelper statusBar;

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * status bar
     *
     * @return
     */
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // statusBar stays null when disabled, so subclasses must check it before use.
        if (isStatusBarEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(this, true);
            }
            // The helper is created on every API level; only the translucent flag is limited to
            // KitKat and above.
            statusBar = new StatusBarHelper(this);
            statusBar.setStatusBarTintEnabled(true);
        }
    }

}
