/*
 * Wires TherapyDetailActivity through AndroidAnnotations' OnViewChangedNotifier. During onCreate
 * it registers itself as a view-change listener and reads the serialized TherapyInfo extra. Then
 * every setContentView overload notifies the listener, whose onViewChanged looks up each view by
 * id and calls bindData. IntentBuilder is how callers put the record under
 * "TherapyDetailActivity.TherapyInfo" and open the screen.
 */
package com.daltalix.tenstherapy.activity.record;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.modle.TherapyInfo;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TherapyDetailActivity_ extends TherapyDetailActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that injectState registers with it. The previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the extras are loaded, so by the time the notification leads to
        // bindData, therapyInfo is already present.
        setContentView(R.layout.tens_activity_therapy_detail);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Every overload notifies, so any new content view rebinds the fields and calls bindData
        // again.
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
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("UnusedDeclaration")
    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, which places therapyInfo on the object ahead of any view
        // binding.
        loadExtras();
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // With no extras or no matching key, therapyInfo keeps its previous value, null on
            // first creation, and bindData then throws.
            if (extras_.containsKey("TherapyDetailActivity.TherapyInfo")) {
                therapyInfo = ((TherapyInfo) extras_.getSerializable("TherapyDetailActivity.TherapyInfo"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reloads the record for a new intent but does not rebind. The screen shows it only after
        // the next setContentView.
        loadExtras();
    }

    public static class IntentBuilder {

        private Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, TherapyDetailActivity_.class);
        }

        public TherapyDetailActivity_.IntentBuilder putTherapyInfo(TherapyInfo therapyInfo) {
            // The record travels as a Serializable extra and is read back with getSerializable and
            // a cast.
            intent.putExtra("TherapyDetailActivity.TherapyInfo", therapyInfo);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

    }

    public static TherapyDetailActivity_.IntentBuilder intentBuilder(Context context) {
        return new TherapyDetailActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
		acupunctureLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llAcupuncture));
		endTimeText = ((TextView) hasViews.internalFindViewById(R.id.tvEndTime));
		scrapingText = ((TextView) hasViews.internalFindViewById(R.id.tvScraping));
		dividerLine3 = ((View) hasViews.internalFindViewById(R.id.tvLine3));
		scrapingLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llScraping));
		startTimeText = ((TextView) hasViews.internalFindViewById(R.id.tvStartTime));
		dividerLine4 = ((View) hasViews.internalFindViewById(R.id.tvLine4));
		combinationText = ((TextView) hasViews.internalFindViewById(R.id.tvCombination));
		durationText = ((TextView) hasViews.internalFindViewById(R.id.tvDuration));
		combinationLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llCombination));
		massageLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llMassage));
		acupunctureText = ((TextView) hasViews.internalFindViewById(R.id.tvAcupuncture));
		tappingLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llTapping));
		massageText = ((TextView) hasViews.internalFindViewById(R.id.tvMassage));
		dividerLine2 = ((View) hasViews.internalFindViewById(R.id.tvLine2));
		dividerLine1 = ((View) hasViews.internalFindViewById(R.id.tvLine1));
		tappingText = ((TextView) hasViews.internalFindViewById(R.id.tvTapping));
		// Called only after every view field has been assigned, since bindData reads them all.
		bindData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below ECLAIR, where onKeyDown must route Back by hand. Newer platforms call
        // onBackPressed themselves.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK )&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A mismatched view type throws ClassCastException at the
        // assignment in onViewChanged.
        return (T) findViewById(id);
    }
}
