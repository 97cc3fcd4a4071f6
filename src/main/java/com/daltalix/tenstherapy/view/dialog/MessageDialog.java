/*
 * Builds a two-button message dialog. Its views are inflated and bound in createView, and the
 * chainable setters then fill in the title, the content and the right button. Both buttons only
 * dismiss until setOnRightClick swaps the right button's listener for one that runs a callback
 * first. Every setter uses a view field assigned in createView, so it works only after createView
 * has run.
 */
package com.daltalix.tenstherapy.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

public class MessageDialog extends BaseDialog {


    private TextView leftButton, rightButton, contentView, line, titleView;
    private ImageView icon;

    public MessageDialog(Activity activity) {
        super(activity);
    }

    /**
     * WRAP_CONTENT lets the dialog's height follow its inflated content.
     */
    @Override protected int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public MessageDialog setContent(int resId) {

        contentView.setText(resId);
        return this;
    }

    public MessageDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    /**
     * An empty or null title hides the title view. A non-empty title sets the text but does not
     * make the view visible again if an earlier call hid it.
     */
    public MessageDialog setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        return this;
    }


    @Override protected View createView() {
        View v;
        v = LayoutInflater.from(activity).inflate(R.layout.tens_dialog_jumper, null);
        icon = v.findViewById(R.id.img);
        titleView = v.findViewById(R.id.tvTitle);
        contentView = v.findViewById(R.id.tvContent);
        leftButton = v.findViewById(R.id.tvLeft);
        rightButton = v.findViewById(R.id.tvRight);
        line = v.findViewById(R.id.tvLine);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * Replaces the dismiss-only listener set in createView. The callback runs before dismiss, so
     * it still sees the dialog open.
     */
    public MessageDialog setOnRightClick(final ClickCallback callback) {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
                dismiss();
            }
        });
        return this;
    }

    public MessageDialog setRightText(int resId) {
        rightButton.setText(resId);
        return this;
    }

    public interface ClickCallback {
        void onClick();
    }

}
