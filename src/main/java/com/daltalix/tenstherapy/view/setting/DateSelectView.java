/*
 * Three-wheel date picker whose wheel order depends on the app language: for zh_CN the wheels hold
 * year, month, day, and otherwise month, day, year, with month names taken from
 * LocalizedDateNames. setDateRange drives setup: it picks the visible wheels by display mode,
 * formats the min and max times, parses them into year, month and day bounds, then fills the
 * wheels from a default date or from today. Each wheel holds a zero-based index: the year index
 * counts from minYear, and the month and day indexes count from 1. Sliding any wheel runs
 * adjustDayRange, and getDate turns the indexes back into text joined by label.
 */
package com.daltalix.tenstherapy.view.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.constant.LocalizedDateNames;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.DateUtils;
import com.daltalix.tenstherapy.view.wheel.WheelAdapter;
import com.daltalix.tenstherapy.view.wheel.WheelView;
import com.socks.library.KLog;

import java.util.Arrays;
import java.util.List;

public class DateSelectView extends LinearLayout {

    WheelView mWheelView1;
    WheelView mWheelView2;
    WheelView mWheelView3;

    /**
     * These are defaults until parseDateRange overwrites them; the year bounds feed the year
     * adapter and every year offset.
     */
    private int minYear = 2010;
    private int maxYear = 2017;

    private int minMonth = 1;
    private int maxMonth = 12;

    private int minDay = 1;
    private int maxDay = 31;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private String minDate;
    private String maxDate;
    /**
     * Separator that getDate puts between parts; parseDatePart splits only on "-", so a date built
     * with another label does not parse back as a default.
     */
    private String label = "-";
    private List<String> dateNames;
    /**
     * Set by setDateRange; 105 shows all wheels and makes getDate return the full date.
     */
    private int displayMode = 105;

    public DateSelectView(Context context) {
        super(context);
    }

    /**
     * Returns the idx-th dash-separated field minus offset: for "2015-03-08" with minYear 2010,
     * idx 0 gives 5, and idx 1 with offset 1 gives 2. Empty or dashless text gives -1, which
     * callers treat as "use today"; too few fields give 0, the first item. A non-numeric field
     * makes Integer.parseInt throw.
     */
    private int parseDatePart(String dateText, int idx, int offset) {
        if (TextUtils.isEmpty(dateText) || !dateText.contains("-")) {
            return -1;
        }

        String[] parts = dateText.split("-");
        if (parts.length <= idx) {
            return  0;
        }

        return Integer.parseInt(parts[idx]) - offset;
    }

    // Keeps the selected day valid for the month and inside the min/max date range
    private void adjustDayRange() {
        // Chinese layout is year/month/day, otherwise month/day/year
        if (AppState.getInstance(). getLanguage().equals("zh_CN")) {
            selectedYear = this.mWheelView1.getCurrentItem();
            selectedMonth = this.mWheelView2.getCurrentItem();
            selectedDay = this.mWheelView3.getCurrentItem();
        }else {
            selectedYear = this.mWheelView3.getCurrentItem();
            selectedMonth = this.mWheelView1.getCurrentItem();
            selectedDay = this.mWheelView2.getCurrentItem();
        }
        KLog.c("-----------slideP1: " + selectedYear);
        KLog.c("-----------slideP2: " + selectedMonth);
        KLog.c("-----------slideP3: " + selectedDay);

        // Converts indexes back to calendar values: year index 5 with minYear 2010 is 2015, and
        // the month and day indexes are one below the numbers shown.
        int currYear = minYear + selectedYear;
        int currMonth = selectedMonth + 1;
        int currDay = selectedDay + 1;

        // In thirty-day months a day over 29, that is 30 or 31, is reset to index 29, which is day
        // 30; in non-Chinese order the day sits on wheel 2, in Chinese order on wheel 3.
        if ((currMonth == 4 || currMonth == 6 || currMonth == 9 || currMonth == 11) && currDay > 29) {
            if (!AppState.getInstance().getLanguage().equals("zh_CN")) {
                this.mWheelView2.setCurrentItemPostDelayed(29);
            }else {
                this.mWheelView3.setCurrentItemPostDelayed(29);
            }
        }

        if (currMonth == 2) {
            // Gregorian leap rule: 2016 and 2000 are leap years and 1900 is not; leap Februaries
            // are capped at index 28 (the 29th), others at index 27 (the 28th).
            if ((currYear % 4 == 0 && currYear % 100 != 0) || (currYear % 400 == 0)) {
                if (currDay > 28){
                    if (!AppState.getInstance().getLanguage().equals("zh_CN")) {
                        this.mWheelView2.setCurrentItemPostDelayed(28);
                    }else {
                        this.mWheelView3.setCurrentItemPostDelayed(28);
                    }
                }
            } else {
                if (currDay > 28){
                    if (!AppState.getInstance().getLanguage().equals("zh_CN")) {
                        this.mWheelView2.setCurrentItemPostDelayed(27);
                    }else {
                        this.mWheelView3.setCurrentItemPostDelayed(27);
                    }
                }
            }
        }

        // Upper bound: with maxDate 2017-08-15, choosing 2017-10-20 moves the month to index 7
        // (August) and, since 20 >= 15, the day to index 14. The day test uses the day read before
        // the month moved.
        if (currYear >= maxYear && currMonth >= this.maxMonth) {
            KLog.c("-----------------setCurrentItem1: " + (maxMonth - 1));
            if (AppState.getInstance().getLanguage().equals("zh_CN")) {
                this.mWheelView2.setCurrentItemPostDelayed(maxMonth - 1);
            }else {
                this.mWheelView1.setCurrentItemPostDelayed(maxMonth - 1);
            }
            if (currDay >= this.maxDay) {
                KLog.c("-----------------setCurrentItem2: " + (maxDay - 1));
                if (AppState.getInstance().getLanguage().equals("zh_CN")) {
                    this.mWheelView3.setCurrentItemPostDelayed(maxDay - 1);
                }else {
                    this.mWheelView2.setCurrentItemPostDelayed(maxDay - 1);
                }
            }
        }

        KLog.c("----------------------------------");
        // The lower bound mirrors the upper one: with minDate 2010-03-05, choosing 2010-01-02
        // moves the month to index 2 and the day to index 4.
        if (currYear <= minYear && currMonth <= this.minMonth) {
            KLog.c("-----------------setCurrentItem3: " + (minMonth - 1));
            if (AppState.getInstance().getLanguage().equals("zh_CN")) {
                this.mWheelView2.setCurrentItemPostDelayed(minMonth - 1);
            }else {
                this.mWheelView1.setCurrentItemPostDelayed(minMonth - 1);
            }
            if (currDay <= minDay) {
                KLog.c("-----------------setCurrentItem4: " + (minDay - 1));
                if (AppState.getInstance().getLanguage().equals("zh_CN")) {
                    this.mWheelView3.setCurrentItemPostDelayed(minDay - 1);
                }else {
                    this.mWheelView2.setCurrentItemPostDelayed(minDay - 1);
                }
            }
        }
    }

    /**
     * Reads fixed positions of the formatted dates: a four-digit year at 0–3, the month at 5–6 and
     * the day at 8–9. minDate and maxDate must therefore be set first, and a shorter or
     * differently laid-out string makes substring or parseInt throw.
     */
    private void parseDateRange() {
        minYear = Integer.parseInt(minDate.substring(0, 4));
        maxYear = Integer.parseInt(maxDate.substring(0, 4));

        minMonth = Integer.parseInt(minDate.substring(5, 7));
        maxMonth = Integer.parseInt(maxDate.substring(5, 7));

        minDay = Integer.parseInt(minDate.substring(8, 10));
        maxDay = Integer.parseInt(maxDate.substring(8, 10));

        KLog.c("----minDate: " + minDate);
        KLog.c("----maxDate: " + maxDate);

    }

    /**
     * Called by DateSelectView_ once the wheels are bound; every slide on any wheel re-runs
     * adjustDayRange.
     */
    void bindWheelListeners() {
        mWheelView1.setWheelSlideListener(new WheelView.WheelSlideListener(){
            @Override
            public void onSlide(int currentItem) {
                adjustDayRange();
            }
        });

        mWheelView2.setWheelSlideListener(new WheelView.WheelSlideListener(){
            @Override
            public void onSlide(int currentItem) {
                adjustDayRange();
            }
        });

        mWheelView3.setWheelSlideListener(new WheelView.WheelSlideListener(){
            @Override
            public void onSlide(int currentItem) {
                adjustDayRange();
            }
        });
    }


    /**
     * Non-Chinese layout: wheel 3 shows years from minYear to maxYear, wheel 1 shows localised
     * month names, and wheel 2 shows days 1 to 31. Each part comes from defaultDate or, when that
     * part parses to -1, from today via DateUtils; the year index depends on minYear, so
     * parseDateRange has to run before this.
     */
    public void setupDefaultDate(String defaultDate) {
        dateNames = Arrays.asList(LocalizedDateNames.names);
        this.mWheelView3.setTextSize(28, 20);
        this.mWheelView3.setCyclic(false);
        int currYear = parseDatePart(defaultDate, 0, minYear);
        if (currYear < 0) {
            // A current year six above minYear selects index 6.
            currYear = Integer.parseInt(DateUtils.currentYear()) - minYear;
        }
        selectedYear = currYear;
        this.mWheelView3.setCurrentItem(currYear);
        this.mWheelView3.setAdapter(new WheelAdapter(minYear, maxYear));

        this.mWheelView1.setTextSize(28, 20);
        this.mWheelView1.setCyclic(false);
        int currMonth = parseDatePart(defaultDate, 1, 1);
        if (currMonth < 0) {
            currMonth = Integer.parseInt(DateUtils.currentMonth()) - 1;
        }
        selectedMonth = currMonth;
        this.mWheelView1.setCurrentItem(currMonth);
        this.mWheelView1.setAdapter(new WheelAdapter(dateNames));


        this.mWheelView2.setTextSize(28, 20);
        this.mWheelView2.setCyclic(false);
        int currDay = parseDatePart(defaultDate, 2, 1);
        if (currDay < 0) {
            currDay = Integer.parseInt(DateUtils.currentDay()) - 1;
        }
        selectedDay = currDay;
        this.mWheelView2.setCurrentItem(currDay);
        this.mWheelView2.setAdapter(new WheelAdapter(1, 31));
    }

    /**
     * Wheel visibility is chosen by date field, on the wheel that holds it in this language.
     */
    public void setDateRange(String defaultDate, int mode, long minTime, long maxTime) {
        // All wheels start hidden so that only the ones the mode names end up visible; an unlisted
        // mode leaves all three hidden, and getDate then returns an empty string.
        this.mWheelView1.setVisibility(View.GONE);
        this.mWheelView2.setVisibility(View.GONE);
        this.mWheelView3.setVisibility(View.GONE);
        displayMode = mode;

        boolean chinese = AppState.getInstance().getLanguage().equals("zh_CN");
        // Maps the date fields onto wheels in the same language order that adjustDayRange and
        // getDate use.
        WheelView yearWheel = chinese ? this.mWheelView1 : this.mWheelView3;
        WheelView monthWheel = chinese ? this.mWheelView2 : this.mWheelView1;
        WheelView dayWheel = chinese ? this.mWheelView3 : this.mWheelView2;

        // 100: year, 101: month, 102: day, 103: year-month, 104: month-day, 105: year-month-day
        switch(displayMode) {
            case 100:
                yearWheel.setVisibility(View.VISIBLE);
                break;
            case 101:
                monthWheel.setVisibility(View.VISIBLE);
                break;
            case 102:
                dayWheel.setVisibility(View.VISIBLE);
                break;
            case 103:
                yearWheel.setVisibility(View.VISIBLE);
                monthWheel.setVisibility(View.VISIBLE);
                break;
            case 104:
                monthWheel.setVisibility(View.VISIBLE);
                dayWheel.setVisibility(View.VISIBLE);
                break;
            case 105:
                this.mWheelView1.setVisibility(View.VISIBLE);
                this.mWheelView2.setVisibility(View.VISIBLE);
                this.mWheelView3.setVisibility(View.VISIBLE);
                break;
        }
        minDate = DateUtils.formatDate(minTime);
        maxDate = DateUtils.formatDate(maxTime);

        // The bounds are parsed before the wheel setup because the year index and the year adapter
        // are built from minYear and maxYear.
        parseDateRange();
        if(AppState.getInstance().getLanguage().equals("zh_CN")){
            setupChineseDate(defaultDate);
        }else {
            setupDefaultDate(defaultDate);
        }

    }

    /**
     * Chinese layout: wheel 1 shows years, wheel 2 months 1 to 12 and wheel 3 days 1 to 31, each
     * with a localised unit label and with today's value passed to setSelContent. The selected
     * index still comes from defaultDate whenever that part parses.
     */
    public void setupChineseDate(String defaultDate) {
        this.mWheelView1.setTextSize(28, 20);
        this.mWheelView1.setCyclic(false);
        int currYear = parseDatePart(defaultDate, 0, minYear);
        if (currYear < 0) {
            currYear = Integer.parseInt(DateUtils.currentYear()) - minYear;
        }
        selectedYear = currYear;
        this.mWheelView1.setCurrentItem(currYear);
        mWheelView1.setSelContent(DateUtils.currentYear());
        this.mWheelView1.setLabel(getContext().getString(R.string.year));
        this.mWheelView1.setAdapter(new WheelAdapter(minYear, maxYear));

        this.mWheelView2.setTextSize(28, 20);
        this.mWheelView2.setCyclic(false);
        int currMonth = parseDatePart(defaultDate, 1, 1);
        if (currMonth < 0) {
            currMonth = Integer.parseInt(DateUtils.currentMonth()) - 1;
        }
        selectedMonth = currMonth;
        this.mWheelView2.setCurrentItem(currMonth);
        this.mWheelView2.setSelContent(DateUtils.currentMonth());
        this.mWheelView2.setLabel(getContext().getString(R.string.month));
        this.mWheelView2.setAdapter(new WheelAdapter(1, 12));

        this.mWheelView3.setTextSize(28, 20);
        this.mWheelView3.setCyclic(false);
        int currDay = parseDatePart(defaultDate, 2, 1);
        if (currDay < 0) {
            currDay = Integer.parseInt(DateUtils.currentDay()) - 1;
        }
        selectedDay = currDay;
        this.mWheelView3.setCurrentItem(currDay);
        this.mWheelView3.setSelContent(DateUtils.currentDay());
        this.mWheelView3.setLabel(getContext().getString(R.string.day));
        this.mWheelView3.setAdapter(new WheelAdapter(1, 31));
    }

    public String getDate() {
        // Month and day are zero-padded to two digits and the year is the index plus minYear, so
        // indexes 5, 2 and 7 give 2015, 03 and 08; mode 105 with label "-" returns "2015-03-08".
        String year = "", month = "", day = "";


        if (AppState.getInstance().getLanguage().equals("zh_CN")){
            year = "" + (this.mWheelView1.getCurrentItem() + minYear);

            if (this.mWheelView2.getCurrentItem() + 1 > 9) {
                month = "" + (this.mWheelView2.getCurrentItem() + 1);
            } else {
                month = "0" + (this.mWheelView2.getCurrentItem() + 1);
            }

            if (this.mWheelView3.getCurrentItem() + 1 > 9) {
                day = "" + (this.mWheelView3.getCurrentItem() + 1);
            } else {
                day = "0" + (this.mWheelView3.getCurrentItem() + 1);
            }
        }else {
            year = "" + (this.mWheelView3.getCurrentItem() + minYear);

            if (this.mWheelView1.getCurrentItem() + 1 > 9) {
                month = "" + (this.mWheelView1.getCurrentItem() + 1);
            } else {
                month = "0" + (this.mWheelView1.getCurrentItem() + 1);
            }

            if (this.mWheelView2.getCurrentItem() + 1 > 9) {
                day = "" + (this.mWheelView2.getCurrentItem() + 1);
            } else {
                day = "0" + (this.mWheelView2.getCurrentItem() + 1);
            }
        }

        switch(displayMode) {
            case 100:
                return year;
            case 101:
                return month;
            case 102:
                return day;
            case 103:
                return year + label + month;
            case 104:
                return month + label + day;
            case 105:
                return year + label + month + label + day;
        }

        return "";
    }

    /**
     * Takes effect from the next getDate call.
     */
    public void setLabel(String label) {
        this.label = label;
    }

}
