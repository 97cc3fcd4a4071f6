/*
 * Subclass that wires the family list to its layout. A view-changed notifier is active during
 * super.onCreate, so this instance registers as its listener. setContentView then fires
 * onViewChanged, which finds the list view and calls initList. The subclass also routes the Back
 * key on old platforms and offers an intent builder for opening the screen.
 */
package com.daltalix.tenstherapy.activity.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daltalix.tenstherapy.R;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FamilyListActivity_ extends FamilyListActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one during super.onCreate so the listener
        // registers on it, then puts the previous one back.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        this.registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Fires onViewChanged, so the list is filled as soon as the layout exists.
        this.setContentView(R.layout.tens_activity_family_list);
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewChanged(HasViews hasViews) {
        this.listView = (ListView)hasViews.internalFindViewById(R.id.mListView);
        // initList needs listView, so it runs after the lookup.
        this.initList();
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
        // Below SDK 5 it is routed to onBackPressed, which closes the
        // page and may send the reset broadcast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gives a builder that opens this screen with no extras.
     */
    public static FamilyListActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new FamilyListActivity_.IntentBuilder(context);
    }

    public static class IntentBuilder {
        private Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, FamilyListActivity_.class);
        }

        public void start() {
            // Starts the screen with the context given to the builder.
            this.context.startActivity(this.intent);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the caller picks T, and a wrong type fails with
        // ClassCastException where the result is used.
        return (T) findViewById(id);
    }
}
