/*
 * Inflates the input-info layout into InputInfoView and binds its four view fields. The
 * constructor registers this view with its own notifier and then calls onFinishInflate, which
 * inflates once and fires the notifier so that onViewChanged looks the fields up by id.
 */
package com.daltalix.tenstherapy.view.reginfo;

import android.view.View;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InputInfoView_
        extends InputInfoView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InputInfoView_(Context context) {
        super(context);
        init_();
        onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below attaches to it, then restores
        // whatever notifier was current, leaving the shared static state as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The flag limits inflation to one run even when the framework calls onFinishInflate again
        // after the constructor already has.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.tens_view_input_info, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.tvBirth = ((TextView) hasViews.internalFindViewById(R.id.tvBirth));
        this.etNick = ((EditText) hasViews.internalFindViewById(R.id.etNick));
        this.tvHeight = ((TextView) hasViews.internalFindViewById(R.id.tvHeight));
        this.tvNext = ((TextView) hasViews.internalFindViewById(R.id.tvNext));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
