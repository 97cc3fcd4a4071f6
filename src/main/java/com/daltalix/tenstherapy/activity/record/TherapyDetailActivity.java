/*
 * Shows one stored therapy record: the total duration, the start and end times, and one duration
 * row per therapy mode. Rows whose duration is zero or less are hidden together with their
 * divider. The view fields and therapyInfo are filled from outside; bindData is expected to run
 * only once both are set.
 */
package com.daltalix.tenstherapy.activity.record;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.util.DateUtils;

public class TherapyDetailActivity extends TopBaseActivity {

    TextView durationText;
    TextView startTimeText;
    TextView endTimeText;

    TextView combinationText;
    TextView acupunctureText;
    TextView tappingText;
    TextView scrapingText;
    TextView massageText;
    View dividerLine1;
    View dividerLine2;
    View dividerLine3;
    View dividerLine4;
    LinearLayout combinationLayout;
    LinearLayout acupunctureLayout;
    LinearLayout tappingLayout;
    LinearLayout scrapingLayout;
    LinearLayout massageLayout;
    TherapyInfo therapyInfo;

    /**
     * Every view field and therapyInfo must be non-null, or this throws a NullPointerException.
     */
    void bindData() {
        durationText.setText(therapyInfo.getMinute(therapyInfo.getAllTime()));
        startTimeText.setText(DateUtils.formatDateTime(therapyInfo.startTime));
        endTimeText.setText(DateUtils.formatDateTime(therapyInfo.endTime));

        combinationText.setText(therapyInfo.getMinute(therapyInfo.comprehensiveLength));
        acupunctureText.setText(therapyInfo.getMinute(therapyInfo.acupunctureLength));
        tappingText.setText(therapyInfo.getMinute(therapyInfo.beatLength));
        scrapingText.setText(therapyInfo.getMinute(therapyInfo.scrapingLength));
        massageText.setText(therapyInfo.getMinute(therapyInfo.massageLength));

        // The combination row is passed no divider, so only its layout hides. Each later row hides
        // along with the divider numbered for it, from dividerLine1 for acupuncture to
        // dividerLine4 for massage.
        hideIfEmpty(combinationLayout, null, therapyInfo.comprehensiveLength);
        hideIfEmpty(acupunctureLayout, dividerLine1, therapyInfo.acupunctureLength);
        hideIfEmpty(tappingLayout, dividerLine2, therapyInfo.beatLength);
        hideIfEmpty(scrapingLayout, dividerLine3, therapyInfo.scrapingLength);
        hideIfEmpty(massageLayout, dividerLine4, therapyInfo.massageLength);
    }

    /**
     * It only ever hides. A row with a positive length keeps whatever visibility the layout gave
     * it.
     */
    private void hideIfEmpty(LinearLayout layout, View line, int length) {
        if (length <= 0) {
            layout.setVisibility(View.GONE);
            if (line != null)
                line.setVisibility(View.GONE);
        }
    }

    @Override
    public void initTitleBar() {
        showBackButton();
        setTitleRes(R.string.tens_recore);
    }

    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }
}
