/*
 * Inflates the shared three-wheel date layout into CharSelectView, binds its wheels and runs
 * setupWheel on the first one. create is the entry point: the constructor only registers this view
 * with its own notifier, and the following onFinishInflate inflates once and triggers
 * onViewChanged.
 */
package com.daltalix.tenstherapy.view.setting;

import android.view.View;
import android.content.Context;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.view.wheel.WheelView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CharSelectView_
        extends CharSelectView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CharSelectView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The wheel fields stay null until onFinishInflate runs, so callers need this factory, or
     * framework inflation, before they call setValue.
     */
    public static CharSelectView create(Context context) {
        CharSelectView_ instance_ = new CharSelectView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Temporarily makes this view's notifier the current one so the registration attaches to
        // it, then restores the prior notifier.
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
        this.mWheelView3 = ((WheelView) hasViews.internalFindViewById(R.id.mWheelView3));
        this.mWheelView1 = ((WheelView) hasViews.internalFindViewById(R.id.mWheelView1));

        // setupWheel dereferences mWheelView1, so it runs only after the lookups.
        setupWheel();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
