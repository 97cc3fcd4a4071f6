/*
 * Base for the app's screens: onCreate records the activity, registers it with the app and
 * EventBus, and asks for location permission. An UpdateInfo event raises an update dialog only
 * while the screen is not paused. A language-refresh string reapplies the locale and recreates.
 * Subclasses that opt in get soft keyboard detection through a global-layout listener attached in
 * onResume and removed in onPause. While the keyboard shows, a tap outside the focused EditText
 * hides it.
 */
package com.daltalix.tenstherapy.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.daltalix.tenstherapy.MyApp;
import com.daltalix.tenstherapy.callback.StateListener;
import com.daltalix.tenstherapy.holder.EmptyHolder;
import com.daltalix.tenstherapy.holder.StringHolder;
import com.daltalix.tenstherapy.modle.UpdateInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.AppUtils;
import com.daltalix.tenstherapy.util.ScreenUtils;
import com.daltalix.tenstherapy.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity
        extends FragmentActivity {

    protected InputMethodManager inputMethodManager;
    /**
     * True from onPause until the next onResume; dispatchEvent reads it to decide whether this
     * screen shows the update dialog.
     */
    protected boolean paused;

    protected Activity activity;
    //软键盘显示监听
    private int keyboardHeight;
    private boolean keyboardVisible;
    private StateListener keyboardListener;

    protected void setKeyboardListener(StateListener listener) {
        keyboardListener = listener;
    }

    private ProgressDialog progressDialog;
    /**
     * Keyboard state comes from the gap between the root view height and the visible frame.
     * Example: root 1920, frame 0..1100, gap 820; bars 63+126=189, so it is shown and
     * keyboardHeight is 631. Callbacks fire only when the state flips.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect visibleFrame = new Rect();
            getRootContainer().getWindowVisibleDisplayFrame(visibleFrame);
            final int height = getRootContainer().getRootView().getHeight();
            final int heightDifference =
                    height - (visibleFrame.bottom - visibleFrame.top);
            if (keyboardHeight == 0 && heightDifference > getBarsHeight()) {
                keyboardHeight = (height - (visibleFrame.bottom - visibleFrame.top))-getBarsHeight();
            }
            if (keyboardVisible) {
                if (heightDifference <= getBarsHeight()) {
                    keyboardVisible = false;
                    onKeyboardHidden();
                }
            } else if (heightDifference > getBarsHeight()) {
                keyboardVisible = true;
                onKeyboardShown();
            }
        }
    };

    /**
     * 是否监听软键盘的显示与隐藏
     *
     * @return
     */
    public boolean needsKeyboardListener() {
        return false;
    }

    /**
     * May return null; then the keyboard listener is neither attached nor removed.
     */
    public abstract ViewGroup getRootContainer();

    private int getBarsHeight() {
        return ScreenUtils.getStatusBarHeight(activity) + ScreenUtils.getNavigationBarHeight(activity);
    }

    public void dispatchEvent(Object event) {
        // Only the screen in front tells of a newer version; screens below it stay registered.
        if (event instanceof UpdateInfo && !paused) {
            showUpdateDialog((UpdateInfo) event);
        }
    }

    private void showUpdateDialog(final UpdateInfo info) {
        // Only a build number above the installed version code shows the dialog; an equal or lower
        // one returns silently.
        if (info.androidNum <= AppUtils.getVersionCode(activity)) {
            return;
        }
        // The Chinese text is used only when the language is exactly "zh_CN", the English text
        // otherwise.
        String remarks = TextUtils.equals(AppState.getInstance().getLanguage(), "zh_CN") ? info.androidRemarks : info.enAndroidRemarks;
        new MessageDialog(activity).setTitle(info.androidName)
                .setContent(remarks)
                .setOnRightClick(new MessageDialog.ClickCallback() {
                    @Override
                    public void onClick() {
                        // The right button hands the download URL to whatever app handles
                        // ACTION_VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downUrl)));
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ((MyApp) getApplication()).addActivity(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Registers even when isEventBusEnabled returns false; such screens then stay registered
        // across pauses until onDestroy removes them.
        EventBus.getDefault().register(this);
        requestLocationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getRootContainer() != null && needsKeyboardListener()) {
            getRootContainer().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public abstract boolean isEventBusEnabled();

    /**
     * Catch-all subscriber; dispatchEvent acts only on UpdateInfo.
     */
    public void onEvent(Object event) {
        dispatchEvent(event);
    }

    public void onEvent(EmptyHolder holder) {
        dismissProgress();
    }

    public void onEvent(StringHolder holder) {
        dispatchEvent(holder.value);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Reapplies the stored locale on every pause.
        AppUtils.setLocale(activity);
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        if (getRootContainer() != null && needsKeyboardListener()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getRootContainer().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                getRootContainer().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN for screens with keyboard tracking; the touch is always passed
        // on afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && needsKeyboardListener()) {
            View v = getCurrentFocus();
            if (keyboardVisible && v != null && isTouchOutsideEditText(v, ev)) {
                IBinder binder = v.getWindowToken();
                hideKeyboard(binder);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onKeyboardShown() {
        if (keyboardListener != null) {
            keyboardListener.onStateChanged(true);
        }
    }

    private void onKeyboardHidden() {
        if (keyboardListener != null) {
            keyboardListener.onStateChanged(false);
        }
    }

    private void hideKeyboard(IBinder binder) {
        if (binder != null) {
            inputMethodManager.hideSoftInputFromWindow(binder,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Any focused view that is not an EditText counts as outside. The bounds are strict, so a tap
     * exactly on an edge (x equal to left) counts as outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    private void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
    }

    private void dismissProgress() {
        // The reference is cleared only after a dialog that was showing is dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(String messageEvent) {
        switch (messageEvent) {
            // Only this string acts: the locale is reapplied before recreate so the new instance
            // loads resources in that language.
            case "event_refresh_language":
                AppUtils.setLocale(activity);
                recreate();
                break;
            default:
                break;
        }
    }

    private void requestLocationPermission() {
        // 申请定位权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    10);
            return;
        }
    }
}
