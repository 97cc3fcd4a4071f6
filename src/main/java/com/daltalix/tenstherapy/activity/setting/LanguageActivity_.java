/*
 * Binds LanguageActivity to the tens_activity_language layout and its three language rows, and
 * builds the Intent that opens it. During onCreate the class installs its own
 * OnViewChangedNotifier, registers itself as a listener and then restores the previous notifier.
 * Each setContentView overload then notifies it, so onViewChanged runs once the layout exists.
 * That callback looks up the three LanguageItemView fields, connects each row's click to its
 * select method and finally marks the saved language. IntentBuilder is the way other screens start
 * it, as SystemSettActivity does through createBuilder(...).start().
 */
package com.daltalix.tenstherapy.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.view.language.LanguageItemView;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LanguageActivity_ extends LanguageActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that collects the listeners registered during onCreate and later fires
     * them from setContentView.
     */
    private final OnViewChangedNotifier hookHelper = new OnViewChangedNotifier();

    public static LanguageActivity_.IntentBuilder createBuilder(Context context) {
        return new LanguageActivity_.IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, so this one is swapped in before
        // initFromBundle registers the activity. The previous one is restored after super.onCreate
        // so that other screens are not affected.
        OnViewChangedNotifier previousHookHelper = OnViewChangedNotifier.replaceNotifier(hookHelper);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHookHelper);
        // Set after the notifier is restored; the setContentView override still fires hookHelper
        // directly, which triggers onViewChanged.
        setContentView(R.layout.tens_activity_language);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change rebinds the fields and listeners, so replacing the content view
        // keeps the fields pointing at the current views.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes a first back-key press to onBackPressed only on platform levels below ECLAIR; on
        // newer levels the framework already does this, and super still handles the key in both
        // cases.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before any listener can fire, so the select methods and
        // clearSelection see the bound views. If the layout lacks an id, the field stays null.
        portugueseItem = ((LanguageItemView) hasViews.internalFindViewById(R.id.laPortuguese));
        chineseItem = ((LanguageItemView) hasViews.internalFindViewById(R.id.laChinese));
        englishItem = ((LanguageItemView) hasViews.internalFindViewById(R.id.laEnglish));
        {
            // Looked up again rather than reusing the field, so a missing view is simply skipped
            // by the null check.
            View view = hasViews.internalFindViewById(R.id.laChinese);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LanguageActivity_.this.selectChinese();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.laPortuguese);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LanguageActivity_.this.selectPortuguese();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.laEnglish);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LanguageActivity_.this.selectEnglish();
                    }

                }
                );
            }
        }
        // Runs last, after the three fields are set, because it calls setSelected on them.
        selectSavedLanguage();
    }

    /**
     * Builds an explicit Intent for LanguageActivity_ from the given context. The fragment fields
     * are never assigned in this class, so startForResult falls through to the context branch.
     */
    public static class IntentBuilder {

        private Context context;
        private final android.content.Intent intent;
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new android.content.Intent(context, LanguageActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * Prefers a support fragment, then a platform fragment, then an Activity context. A plain
         * Context cannot receive a result, so in that case the screen is started normally and
         * requestCode is ignored.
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
        // The unchecked cast lets callers assign the found view to any View subtype; a wrong type
        // surfaces as a ClassCastException at the assignment.
        return (T) findViewById(id);
    }
}
