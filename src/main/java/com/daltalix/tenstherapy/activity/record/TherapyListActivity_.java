/*
 * Wires TherapyListActivity through AndroidAnnotations' OnViewChangedNotifier, in the same way as
 * the detail screen. It registers itself as a listener during onCreate and then sets
 * tens_activity_weight_list. That notifies the listener, whose onViewChanged finds the list view
 * and runs initView. IntentBuilder opens the screen with no extras.
 */
package com.daltalix.tenstherapy.activity.record;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.view.other.RefreshableListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TherapyListActivity_ extends TherapyListActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in injectState goes to this instance's notifier. The previous notifier is
        // restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout leads through onViewChanged to initView, which configures the list.
        setContentView(R.layout.tens_activity_weight_list);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a later setContentView looks up listView again and reruns
        // initView with a new list and adapter.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("UnusedDeclaration")
    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
		// R.id.mListView must be a RefreshableListView in this layout, otherwise the cast throws.
		listView = ((RefreshableListView) hasViews.internalFindViewById(R.id.mListView));
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below ECLAIR, where Back has to be routed to onBackPressed by hand.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK )&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }


    public static class IntentBuilder {

        private Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, TherapyListActivity_.class);
        }

        public void start() {
            // The builder carries no extras, so the list screen always starts from an empty list.
            context.startActivity(intent);
        }

    }

    public static TherapyListActivity_.IntentBuilder intentBuilder(Context context) {
        return new TherapyListActivity_.IntentBuilder(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
