/*
 * Subclass that wires the family-add form to its layout. The edit id is read from the intent
 * before super.onCreate, then setContentView fires onViewChanged. That method finds the five row
 * containers, attaches a click handler to each row and to the save button, and finally calls
 * initViews. Every setContentView overload fires the notifier in the same way. setIntent reloads
 * the extras, and old platforms get Back-key routing.
 */
package com.daltalix.tenstherapy.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daltalix.tenstherapy.R;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FamilyAddActivity_ extends FamilyAddActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // This notifier is the current one while super.onCreate runs, so the listener registered
        // in registerCallbacks attaches to this instance; the previous one is put back afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        // Extras are loaded here, before super.onCreate, so userId is already set when
        // initTitleBar and initViews read it.
        this.registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Setting the layout fires onViewChanged, which finds the views and builds the form.
        this.setContentView(R.layout.tens_activity_family_add);
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.loadExtras();
    }

    public void onViewChanged(HasViews hasViews) {
        // The same five ids are looked up again below to attach click handlers; each handler is
        // attached only if its view is found.
        birthdayLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.rlBirthday);
        nameLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.rlName);
        genderLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.rlGender);
        headLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.rlHead);
        heightLayout = (RelativeLayout)hasViews.internalFindViewById(R.id.rlHeight);
        View view_birthday = hasViews.internalFindViewById(R.id.rlBirthday);
        if(view_birthday != null) {
            view_birthday.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FamilyAddActivity_.this.showBirthdayPicker();
                }
            });
        }

        // The save control with id tvSave runs saveUser, which may do nothing if the portrait is
        // not yet uploaded.
        View view_save = hasViews.internalFindViewById(R.id.tvSave);
        if(view_save != null) {
            view_save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FamilyAddActivity_.this.saveUser();
                }
            });
        }

        View view_height  = hasViews.internalFindViewById(R.id.rlHeight);
        if(view_height != null) {
            view_height.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FamilyAddActivity_.this.showHeightPicker();
                }
            });
        }

        View view_head = hasViews.internalFindViewById(R.id.rlHead);
        if(view_head != null) {
            view_head.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FamilyAddActivity_.this.showHeadPicker();
                }
            });
        }

        View view_gender = hasViews.internalFindViewById(R.id.rlGender);
        if(view_gender != null) {
            view_gender.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FamilyAddActivity_.this.showGenderPicker();
                }
            });
        }
        // Runs after the lookups, because initViews adds rows into these containers and may
        // disable genderLayout.
        this.initViews();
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
        // Below SDK 5 the platform does not dispatch onBackPressed, so
        // it is called here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Below SDK 5 the Back key is routed here, so open popups are closed first as in
            // onBackPressed.
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates userId, but the views already built are not rebuilt.
        this.loadExtras();
    }

    private void loadExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if(extras_ != null) {
            // Without this key, userId stays 0 and the form works in add mode.
            if(extras_.containsKey("edit_user_id")) {
                this.userId = extras_.getLong("edit_user_id");
            }
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
