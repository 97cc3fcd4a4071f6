/*
 * Shows the user's therapy records in a pull-to-refresh list, ten to a page. onRefresh schedules
 * loadData. When online, loadData asks ServerApi for the next page, saves it to LocalDataStore and
 * appends it; when offline, it replaces the list with the stored history. refreshList then
 * compares the item count with pageIndex to decide whether more pages may follow and sets the
 * list's pull state. Tapping a row opens the detail screen for that record.
 */
package com.daltalix.tenstherapy.activity.record;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.adapter.TherapyAdapter;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.util.DensityUtil;
import com.daltalix.tenstherapy.util.NetworkUtils;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.view.other.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class TherapyListActivity extends TopBaseActivity
        implements AdapterView.OnItemClickListener, RefreshableListView.OnRefreshListener {

    RefreshableListView listView;

    private TherapyAdapter adapter;
    /**
     * Shared with the adapter. It is changed only together with a notifyDataSetChanged call in
     * refreshList.
     */
    private List<TherapyInfo> therapyList;

    /**
     * Delayed loads posted here are cleared in onDestroy.
     */
    Handler handler = new Handler();

    void initView() {
        listView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        listView.setDividerHeight(DensityUtil.dip2px(this, 6));
        listView.setOnRefreshListener(this);
        listView.setPullState(1000);
        listView.setOnItemClickListener(this);

        therapyList = new ArrayList<>();
        adapter = new TherapyAdapter(this, therapyList);
        listView.setAdapter(adapter);
        listView.startRefresh();
    }

    /**
     * 加载的页码
     */
    private int pageIndex = 0;

    private void loadData() {
        if (NetworkUtils.isNetworkConnected(activity)) {
            // Incremented before the request so pageIndex names the page being fetched. The first
            // online load asks for page 1.
            pageIndex ++;
            // 10 is the same per-page count that refreshList's arithmetic relies on.
            ServerApi.getPhysiotherapy(pageIndex, 10, new ResultListener() {
                @Override
                public void onResult(Object object) {
                    listView.setOnRefreshComplete();
                    if (object == null) {
                        // The page was not loaded, so the next pull asks for it again.
                        pageIndex--;
                        refreshList();
                    } else {
                        List<TherapyInfo> list = (List<TherapyInfo>) object;
                        // Page 1 replaces whatever the list held, such as the offline history.
                        if (pageIndex == 1) therapyList.clear();
                        // Each page received is saved, which is what the offline branch reads
                        // back.
                        LocalDataStore.getInstance().saveTherapies(list);
                        therapyList.addAll(list);
                        refreshList();
                    }
                }
            });
        } else {
            listView.setOnRefreshComplete();
            // Offline, the whole list is replaced rather than appended to.
            therapyList.clear();
            List<TherapyInfo> list = LocalDataStore.getInstance().getTherapyHistory();
            therapyList.addAll(list);
            // Back online, paging starts again from page 1.
            pageIndex = 0;
            refreshList();
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        if (therapyList.size() == 0) {
            showError();
        } else {
            // Example: 25 items leaves a remainder of 5, so the last page was short and paging
            // stops.
            if (therapyList.size() % 10 != 0) { // 判断是否为多页，如果不是多页就代表已经加载完了。
                listView.setPullState(1003);
            } else {
                // No more items than the pages before this one means this page was empty, so
                // paging stops.
                if (therapyList.size() == (pageIndex - 1) * 10) {
                    listView.setPullState(1003);
                }
            }
        }
        // On the first page the list scrolls to its top.
        if (pageIndex == 1) {
            listView.smoothScrollToPosition(0);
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
        return true;
    }


    @Override
    public void onRefresh() {
        // loadData runs after 10 ms when connected and 1000 ms when not.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, NetworkUtils.isNetworkConnected(activity) ? 10 : 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending loadData so it cannot run once the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through the parent rather than indexing therapyList, so any header rows the list
        // view adds do not shift the lookup.
        TherapyInfo therapyInfo = (TherapyInfo) parent.getItemAtPosition(position);
        TherapyDetailActivity_.intentBuilder(activity).putTherapyInfo(therapyInfo).start();
    }
}
