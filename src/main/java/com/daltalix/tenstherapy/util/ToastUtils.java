/*
 * Shows short toasts from any thread by posting to the main looper, using the context held by
 * AppState.
 */
package com.daltalix.tenstherapy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * toast tool
 */

public class ToastUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One Toast is reused. The first post creates it and later posts replace its text, so a new
     * message takes over the one on screen instead of queueing behind it.
     */
    private static Toast toast;

    public static void showToast(int msgResId) {
        Context context = AppState.getInstance().appContext;
        postToast(false, context, context.getString(msgResId));
    }

    public static void showToast(String msg) {
        postToast(false, AppState.getInstance().appContext, msg);
    }


    private static void postToast(final boolean isLong, final Context context, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int duration = Toast.LENGTH_SHORT;
                if (toast == null) {
                    // isLong only matters when the toast is first created; reuse resets the
                    // duration to short, and both public methods pass false.
                    toast = Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : duration);
                } else {
                    toast.setText(msg);
                    toast.setDuration(duration);
                }
                toast.show();
            }
        });
    }


}
