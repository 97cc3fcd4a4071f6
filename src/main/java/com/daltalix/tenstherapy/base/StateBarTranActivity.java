/*
 * Base activity with a translucent status bar whose window content is a fixed frame layout.
 * Subclass layouts are inserted into that frame, and getRootContainer returns the frame for the
 * keyboard listener. onCreate must run first: it sets the status bar and installs the frame, and
 * both setContentView overrides then add into it. bindTitleBar pads the screen root below the
 * status bar and keeps references to the title bar's views.
 */
package com.daltalix.tenstherapy.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.view.other.StatusBarHelper;

public abstract class StateBarTranActivity extends BaseActivity {


    /**
     * Assigned in onCreate; the setContentView overrides need it, so they cannot run before this
     * class's onCreate.
     */
    private FrameLayout contentFrame;
    protected StatusBarHelper statusBar;

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    public ViewGroup getRootContainer() {
        return contentFrame;
    }

    public void bindTitleBar(RelativeLayout bar, ViewGroup root) {
        // Replaces all the root's padding: left, right and bottom become 0, and top is 0 below
        // KitKat or when the status bar is disabled.
        root.setPadding(0, getStatusBarHeight(), 0, 0);
        if (bar != null) {
            // Views are looked up only when a bar is given; otherwise the fields keep their
            // earlier values.
            leftButton = bar.findViewById(R.id.btnLeft);
            titleView = bar.findViewById(R.id.txtTitle);
            rightButton = bar.findViewById(R.id.btnRight);
            closeView = bar.findViewById(R.id.close);
            cancelView = bar.findViewById(R.id.tvCancel);
        }
    }

    public int getStatusBarHeight() {
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBar != null) {
            height = this.statusBar.getConfig().getStatusBarHeight();
        }
        return height;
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

        if (isStatusBarEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(this, true);
            }
            statusBar = new StatusBarHelper(this);
            statusBar.setStatusBarTintEnabled(true);
        }
        // Calls the parent's setContentView directly, skipping this class's override, so the frame
        // layout becomes the window content.
        super.setContentView(R.layout.tens_activity_state_bar_tran);
        contentFrame = findViewById(R.id.mFrameLayout);
    }

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the frame as parent but not attached, then added with full-size params;
        // each call stacks another child in the frame.
        View content = inflater.inflate(layoutResID, contentFrame, false);
        contentFrame.addView(content, params);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added with full-size params; a view that already has a parent makes addView throw
        // IllegalStateException.
        contentFrame.addView(view, params);
    }

    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;
    private TextView closeView;
    private TextView cancelView;

}
