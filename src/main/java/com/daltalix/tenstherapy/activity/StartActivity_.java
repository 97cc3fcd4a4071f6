/*
 * Subclass that sets the splash layout and starts checkLogin once the views exist. A view-changed
 * notifier is active while super.onCreate runs, so this instance registers as its listener.
 * setContentView then fires that notifier, and every overload does the same, which calls
 * onViewChanged and then checkLogin. The subclass also routes the Back key to onBackPressed on
 * very old platforms and gives typed view lookup.
 */
package com.daltalix.tenstherapy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltalix.tenstherapy.R;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartActivity_ extends StartActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Puts this instance's notifier in place as the current one, so the listener registered
        // during onCreate attaches to it; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        this.registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Set after super.onCreate, so the fullscreen flag and the saved request header come
        // first; this call then leads to onViewChanged and checkLogin.
        this.setContentView(R.layout.tens_activity_start);
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewChanged(HasViews hasViews) {
        // Runs each time a content view is set; in this class that happens once, from onCreate.
        checkLogin();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewHelper.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.viewHelper.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewHelper.notifyViewChanged(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the platform does not call onBackPressed itself,
        // so it is routed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the caller picks T, and a wrong type fails with
        // ClassCastException where the result is used.
        return (T) findViewById(id);
    }
}
