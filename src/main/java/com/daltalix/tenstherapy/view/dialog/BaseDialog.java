/*
 * Base for dialogs that wrap a themed Dialog. The constructor asks the subclass for its content
 * view and height, and by default the width is 80% of the screen width. The soft keyboard is kept
 * hidden.
 */
package com.daltalix.tenstherapy.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.util.AppState;

public abstract class BaseDialog {

    protected Activity activity;
    private Dialog dialog;
    protected Handler handler;

    public BaseDialog(Activity activity) {
        this.activity = activity;
        handler = new Handler();
        dialog = new Dialog(activity, R.style.common_dialog_style);
        // getWidth, getHeight and createView run inside this constructor, before any subclass
        // field initializer or constructor body, so overrides must not depend on state set there.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getWidth(), getHeight());
        dialog.setContentView(createView(), params);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 创建对话框的view
     */
    protected abstract View createView();

    /**
     * 获取对话框的宽度
     */
    public int getWidth() {
        return (int) (AppState.getInstance().getScreenWidth() * 0.8f);
    }

    protected abstract int getHeight();

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
