/*
 * Opens the therapy screen for any broadcast it receives, whatever the action or extras.
 */
package com.daltalix.tenstherapy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;

public class SwitchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mIntent = new Intent(context, TherapyActivity_.class);
        // A receiver's context is not an activity, and starting an activity from outside one needs
        // a new task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }
}
