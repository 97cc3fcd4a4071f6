/*
 * Exercises the therapy record list. With nothing on the server, the list shows the no-data
 * message. With twelve sessions saved, the first page lists ten and a pull up past the end loads
 * the rest. A pull made while the server is down leaves the footer ready to try again. Tapping a
 * record opens its detail, and with no network the list still shows all twelve from local history.
 * pullUp performs the drag gesture and footerText reads the footer row.
 */
package com.daltalix.tenstherapy.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.activity.record.TherapyDetailActivity_;
import com.daltalix.tenstherapy.activity.record.TherapyListActivity_;
import com.daltalix.tenstherapy.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;

/** Job 1: the therapy records from the server, page by page, offline from the local history, and a record's detail. */
public class RecordsScreenTest extends ScreenTest {
    /**
     * Session times are in milliseconds; record i starts i hours (i × 3,600,000 ms) after this
     * value.
     */
    private static final long START = 1_700_000_000_000L;

    @Test
    public void recordsPageFromServerOpenTheirDetailAndStayReadableOffline() throws Exception {
        long id = login().id;
        TherapyActivity_ therapy = Robolectric.setupActivity(TherapyActivity_.class);
        click(therapy, R.id.btnRight3);
        TherapyListActivity_ empty = follow(therapy, TherapyListActivity_.class);
        // The wait covers the asynchronous load before tvError is read.
        waitFor(() -> empty.findViewById(R.id.tvError) != null);
        assertEquals(app.getString(R.string.no_data), text(empty, R.id.tvError));

        for (int i = 0; i < 12; i++) {
            // Each session lasts 185,000 ms, shown as 3min5s; acupuncture 120 and scraping 65
            // appear in the detail as 2min and 1min5s.
            post("physiotherapyInstrument/internaPhysiotherapyInfo/savePhysiotherapy?userId=" + id + "&startTime=" + (START + i * 3_600_000L)
                    + "&endTime=" + (START + i * 3_600_000L + 185_000) + "&acupunctureLength=120&scrapingLength=65");
        }
        TherapyListActivity_ records = Robolectric.setupActivity(TherapyListActivity_.class);
        ListView list = records.findViewById(R.id.mListView);
        // The count includes two rows besides the records, the footer being the last one, so 12
        // means the first page brought 10 of the 12 records.
        waitFor(() -> list.getCount() == 2 + 10);
        list.setSelection(list.getCount() - 1);
        // The footer must be on screen before the pull, so the test waits until the list has
        // scrolled to it.
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // With the server down, the next-page request fails and the footer falls back to its
        // pull-up prompt.
        server.stop();
        pullUp(list);
        waitFor(() -> footerText(list).equals(app.getString(R.string.pull_pu_to_refresh)));
        // The server restarts on the port of the app's server_url, so the app's requests reach it
        // again.
        server.start(URI.create(app.getString(R.string.server_url)).getPort());
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        pullUp(list);
        waitFor(() -> list.getCount() == 2 + 12);

        // Position 1 is the first record after the row at 0; its detail shows the session started
        // 11 hours after START, so the newest record comes first.
        list.performItemClick(null, 1, 0);
        View detail = follow(records, TherapyDetailActivity_.class).getWindow().getDecorView();
        assertEquals("3min5s", text(detail, R.id.tvDuration));
        assertEquals(DateUtils.formatDateTime(START + 11 * 3_600_000L), text(detail, R.id.tvStartTime));
        assertEquals(DateUtils.formatDateTime(START + 11 * 3_600_000L + 185_000), text(detail, R.id.tvEndTime));
        assertEquals("2min", text(detail, R.id.tvAcupuncture));
        assertEquals("1min5s", text(detail, R.id.tvScraping));
        // Only scraping was sent with these sessions, so the combination and tapping rows stay
        // hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.llCombination).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llTapping).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llScraping).getVisibility());

        // With no active network, a new list fills from local history and still counts 12 records
        // plus the two extra rows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        ListView offline = Robolectric.setupActivity(TherapyListActivity_.class).findViewById(R.id.mListView);
        waitFor(() -> offline.getCount() == 2 + 12);
    }

    /** What the list's footer, its last item, says. */
    private static String footerText(ListView list) {
        // getView builds the footer row afresh from the adapter, so its text can be read whether
        // or not it is on screen.
        return text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.description);
    }

    /** The user drags the list up past its end and lets go. */
    private static void pullUp(ListView list) {
        // The drag starts at mid-height, passes through y and y - 10, and ends 300 px higher; for
        // example, on an 800 px list it runs from 400 to 100, with event times of 0, 10 and 20 ms.
        float y = list.getHeight() / 2f;
        float[] path = {y, y - 10, y - 300};
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (float at : path) list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, at, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y - 300, 0));
    }
}
