/*
 * Binds MyInfoActivity to the tens_activity_my_info layout and feeds it the member id from the
 * launching intent. During onCreate it installs its own OnViewChangedNotifier, registers itself
 * and reads the "MyInfoActivity.editUserId" extra before super.onCreate, then restores the
 * previous notifier. Each setContentView overload fires the notifier, so onViewChanged runs after
 * the layout is set. It assigns the six row layouts and two text buttons, connects clicks on
 * country, head, delete and submit to their handlers, and finally calls populateViews. By then
 * editUserId is already known, so the screen opens in add or edit mode.
 * IntentBuilder.withEditUserId writes the same extra key that loadEditUserId reads.
 */
package com.daltalix.tenstherapy.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyInfoActivity_ extends MyInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier hookHelper = new OnViewChangedNotifier();

    public static MyInfoActivity_.IntentBuilder createBuilder(Context context) {
        return new MyInfoActivity_.IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must happen before initFromBundle so that the registration lands on hookHelper
        // and not on the notifier of another screen.
        OnViewChangedNotifier previousHookHelper = OnViewChangedNotifier.replaceNotifier(hookHelper);
        // Reading the id this early is what lets populateViews, which runs from setContentView
        // below, tell add mode from edit mode.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHookHelper);
        setContentView(R.layout.tens_activity_my_info);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadEditUserId();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Triggers onViewChanged and, through it, populateViews. A second setContentView call
        // would run populateViews again and add a second set of row views.
        hookHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        hookHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hookHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent) {
        // Re-reads the id when the intent is replaced. The extra is only applied when present, so
        // a new intent without it keeps the previous id.
        super.setIntent(intent);
        loadEditUserId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The row layouts must be assigned before populateViews runs, because it calls addView on
        // each of them.
        headRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlHead));
        genderRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlGender));
        emailRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlEmail));
        countryRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlCountry));
        nickRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlNick));
        deleteButton = ((TextView) hasViews.internalFindViewById(R.id.tvDel));
        ageRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlAge));
        submitButton = ((TextView) hasViews.internalFindViewById(R.id.tvSubmit));
        {
            // A null lookup means this layout has no such view, and the click wiring is skipped.
            View view = hasViews.internalFindViewById(R.id.rlCountry);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyInfoActivity_.this.showCountryPicker();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.tvDel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyInfoActivity_.this.confirmDelete();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rlHead);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyInfoActivity_.this.showPhotoDialog();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.tvSubmit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyInfoActivity_.this.saveInfo();
                    }

                }
                );
            }
        }
        // Called last so that every field used by populateViews, including deleteButton and
        // submitButton, is already bound.
        populateViews();
    }

    private void loadEditUserId() {
        Bundle bundle_ = this.getIntent().getExtras();
        if (bundle_!= null) {
            // An intent without this key leaves editUserId at its default 0, which makes the
            // screen add a member.
            if (bundle_.containsKey("MyInfoActivity.editUserId")) {
                editUserId = bundle_.getLong("MyInfoActivity.editUserId");
            }
        }
    }

    public static class IntentBuilder {

        private Context context;
        private final android.content.Intent intent;
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new android.content.Intent(context, MyInfoActivity_.class);
        }

        /**
         * Stores the id under the key loadEditUserId reads; passing 0 opens the add-member layout.
         */
        public MyInfoActivity_.IntentBuilder withEditUserId(long editUserId) {
            intent.putExtra("MyInfoActivity.editUserId", editUserId);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * Falls through to the Activity context when no fragment is set; a non-Activity context
         * starts the screen without any result delivery.
         */
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast lets onViewChanged assign the found view to its field type; a wrong
        // type surfaces as a ClassCastException at the assignment.
        return (T) findViewById(id);
    }
}
