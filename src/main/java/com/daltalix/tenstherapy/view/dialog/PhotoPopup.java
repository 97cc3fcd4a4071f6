/*
 * Bottom-anchored popup with three choices: take a picture, pick a photo, or cancel. show toggles
 * it and dims the host window to alpha 0.8 while it is visible. The dismiss listener clears both
 * the dim and the showing flag, so every way of closing restores the window, outside touches
 * included. The picture and photo choices dismiss first and then open PhotoActicity with a mode
 * string.
 */
package com.daltalix.tenstherapy.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.photo.PhotoActicity;
import com.daltalix.tenstherapy.util.AppState;

public class PhotoPopup extends PopupWindow {

    private final WindowManager.LayoutParams windowParams;
    private final Window window;
    /**
     * Tracks visibility for show's toggle. Only the dismiss listener clears it.
     */
    private boolean showing;

    public PhotoPopup(final Activity activity) {
        window = activity.getWindow();
        windowParams = window.getAttributes();
        View v = LayoutInflater.from(activity).inflate(R.layout.tens_popup_photo, null);
        setContentView(v);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The height is 15% of the screen height from AppState, truncated, so a 2000 px screen
        // gives 300 px.
        float d = AppState.getInstance().getScreenHeight() * 0.15F;
        setHeight((int) d);
        setTouchable(true);
        setOutsideTouchable(true);
        // A non-null background drawable, even one with no bitmap, is what lets outside touches
        // close the popup together with setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        setAnimationStyle(R.style.weight_detail_anim_style);
        setOnDismissListener(new OnDismissListener() {

            @Override public void onDismiss() {
                showing = false;
                windowParams.alpha = 1.0F;
                window.setAttributes(windowParams);
            }
        });
        v.findViewById(R.id.llCancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.llTackPic).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                PhotoActicity.start(activity, "tackPic");
            }
        });
        v.findViewById(R.id.llPhoto).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                // From API 23 the storage permission is checked at run time. When it is missing,
                // the request goes out with code 1 and the photo mode is not opened here, so
                // anything after the grant depends on the activity's permission result handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int check = ContextCompat.checkSelfPermission(activity, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest
                                .permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        PhotoActicity.start(activity, "photo");
                    }
                } else {
                    PhotoActicity.start(activity, "photo");
                }
            }
        });
    }

    /**
     * Calling show while the popup is already shown closes it instead of opening a second one.
     */
    public void show(View v) {
        if (showing) {
            dismiss();
        } else {
            showing = true;
            showAtLocation(v, Gravity.BOTTOM, 0, 0);
            windowParams.alpha = 0.8F;
            window.setAttributes(windowParams);
        }
    }
}
