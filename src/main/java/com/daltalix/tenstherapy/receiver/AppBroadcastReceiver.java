/*
 * Reacts to connectivity-change broadcasts and ignores other actions. When any network is up it
 * uploads locally pending data. When Wi-Fi is up it also posts two upload events for other screens
 * to handle.
 */
package com.daltalix.tenstherapy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.daltalix.tenstherapy.device.FileUploader;
import com.daltalix.tenstherapy.net.EventBusHelper;
import com.daltalix.tenstherapy.util.NetworkUtils;
import com.socks.library.KLog;

public class AppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetworkUtils.isNetworkConnected(context)) {
                KLog.a("--------------------监听到有网络...");
                //上传本地数据
                FileUploader.uploadPendingData(context);

            }
            // Checked separately from the test above, so on Wi-Fi both the pending upload and the
            // two events run.
            if (NetworkUtils.isWifiConnected(context)) {
                EventBusHelper.postEvent("FetalListActivity.upload_fhr_list");
                EventBusHelper.postEvent("FetalListActivity.upload_oxy_list");
                KLog.a("--------------------监听到有WIFI网络...");
            }
        }
    }


}
