/*
 * Inflates the three-wheel date layout into DateSelectView, binds the three wheels by id and hooks
 * up their slide listeners. Build it with create: the constructor only registers this view on its
 * own notifier, and the following onFinishInflate inflates once and fires onViewChanged, after
 * which setDateRange can use the wheels.
 */
package com.daltalix.tenstherapy.view.setting;

import android.view.View;
import android.content.Context;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.view.wheel.WheelView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DateSelectView_
        extends DateSelectView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DateSelectView_(Context context) {
        super(context);
        // Inflation is left to create or to the framework's own onFinishInflate call.
        init_();
    }

    public static DateSelectView create(Context context) {
        DateSelectView_ instance_ = new DateSelectView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Makes this view's notifier the current one only for the registration, then puts the
        // previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.tens_view_select_date, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mWheelView2 = ((WheelView) hasViews.internalFindViewById(R.id.mWheelView2));
        this.mWheelView1 = ((WheelView) hasViews.internalFindViewById(R.id.mWheelView1));
        this.mWheelView3 = ((WheelView) hasViews.internalFindViewById(R.id.mWheelView3));
        // The listeners go on last because the adjustDayRange they run dereferences all three
        // wheels.
        bindWheelListeners();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
