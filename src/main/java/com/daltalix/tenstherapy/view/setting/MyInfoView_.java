/*
 * Subclass that inflates tens_view_my_info into the profile row and binds its title, value text,
 * input field and image. The constructor registers this view with a private notifier. build calls
 * onFinishInflate, which inflates the layout once and notifies, so onViewChanged looks up the four
 * children by id before any setter of MyInfoView is used. Without build, the fields stay null.
 */
package com.daltalix.tenstherapy.view.setting;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyInfoView_
        extends MyInfoView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MyInfoView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Built in code, so onFinishInflate is called here to inflate the layout and bind the views.
     */
    public static MyInfoView build(Context context) {
        MyInfoView_ instance_ = new MyInfoView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Installs this view's notifier only for the registration and then puts the earlier one
        // back, so other views' registrations are left alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating twice, which would add duplicate children and rebind the fields
        // to the later copies.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.tens_view_my_info, this);
            // Notifying here is what runs onViewChanged and fills tvTitle, tvData, editText and
            // imageView.
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called on every pass, after any inflation.
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        this.tvData = ((TextView) hasViews.internalFindViewById(R.id.tvData));
        this.editText = ((EditText) hasViews.internalFindViewById(R.id.editText));
        this.imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast lets each caller choose the view type; a mismatch surfaces as a
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }
}
