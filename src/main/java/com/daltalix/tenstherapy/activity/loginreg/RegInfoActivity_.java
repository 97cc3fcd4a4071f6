/*
 * Implements the registration-details screen on top of RegInfoActivity. onCreate registers this
 * class with a view notifier and reads a UserInfo from the "regUser" intent extra before the base
 * onCreate runs. It then inflates the layout. Each setContentView call makes the notifier run
 * onViewChanged, which looks up the avatar, age, nickname and gender views, attaches click
 * handlers and calls initDefaults. RegInfoIntentBuilder starts this screen with that extra.
 */
package com.daltalix.tenstherapy.activity.loginreg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.view.other.CircleImageView;

import android.os.Build;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegInfoActivity_
    extends RegInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. Listeners registered through the static call in init_ land
     * here, and every setContentView overload fires it so that onViewChanged runs against the
     * newly set layout.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    /**
     * This runs before super.onCreate, so userInfo is already set when the base class's onCreate
     * executes.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadRegUser();
    }

    private void loadRegUser() {
        // getIntent returns whichever intent is current, so the same lookup serves both the first
        // launch and a later setIntent.
        Bundle extras = getIntent().getExtras();
        // If there are no extras or no "regUser" key, userInfo keeps its current value.
        if (extras != null && extras.containsKey("regUser")) {
            userInfo = (UserInfo) extras.getSerializable("regUser");
        }
    }

    /**
     * Entry point for launching this screen: chain withRegUser to attach the user, then call
     * start.
     */
    public static RegInfoIntentBuilder builder(Context context) {
        return new RegInfoIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The static notifier is swapped to this instance's injector so that
        // init_ registers into it. The base onCreate then runs with userInfo already loaded. The
        // previous notifier is restored before the layout is set, and the listener stays in the
        // injector field.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // The layout is set only after the base onCreate, and it fires the injector. onViewChanged
        // therefore runs once here, after userInfo is available.
        setContentView(R.layout.tens_activity_reg_info);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload calls the base implementation first so the views exist before
        // onViewChanged searches for them.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are found by ID and cast to the field types. An ID missing from the layout leaves
        // that field null, and a view of another type fails at the cast.
        avatar = ((CircleImageView) hasViews.internalFindViewById(R.id.imgRegHead));
        ageEdit = ((EditText) hasViews.internalFindViewById(R.id.etAge));
        maleIcon = ((ImageView) hasViews.internalFindViewById(R.id.imgMale));
        nickEdit = ((EditText) hasViews.internalFindViewById(R.id.etNick));
        femaleIcon = ((ImageView) hasViews.internalFindViewById(R.id.imgFemale));
        {
            View view = hasViews.internalFindViewById(R.id.imgMale);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectMale();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imgFemale);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectFemale();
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
                        submitInfo();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imgRegHead);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showAvatarPicker();
                    }

                }
                );
            }
        }
        // Runs only after every view field is assigned and every listener is attached, so
        // initDefaults can rely on those fields.
        initDefaults();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent reloads userInfo. If the new intent lacks "regUser", the old value
        // stays.
        loadRegUser();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBackPressed only when Build.VERSION.SDK_INT is below 5, and only on the first
        // press, not on auto-repeats. super.onKeyDown runs in every case.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class RegInfoIntentBuilder {

        private final Intent intent;
        private Context context;

        public RegInfoIntentBuilder(Context context) {
            this.context = context;
            // The intent targets this class rather than the base one, so the lookup, binding and
            // extra loading above all run on launch.
            intent = new Intent(context, RegInfoActivity_.class);
        }

        /**
         * Stores the user under the same "regUser" key that loadRegUser reads back with
         * getSerializable.
         */
        public RegInfoActivity_.RegInfoIntentBuilder withRegUser(UserInfo regUser) {
            intent.putExtra("regUser", regUser);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type. A mismatch surfaces as a
        // ClassCastException at the caller's assignment, not here.
        return (T) findViewById(id);
    }
}
