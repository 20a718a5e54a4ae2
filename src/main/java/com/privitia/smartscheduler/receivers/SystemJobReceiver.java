/*
 * The hourly system job (EventSyncManager.startSystemJob, armed at every process start by
 * StartupHelper): while the user is signed in it keeps the periodic cloud sync armed, so the sync
 * runs on while the app is not open and again after a restart.
 */
package com.privitia.smartscheduler.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privitia.smartscheduler.managers.EventSyncManager;
import com.privitia.smartscheduler.models.AppSetting;

public class SystemJobReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(AppSetting.getInstant(context).getAppToken()))
            EventSyncManager.startEventSync(context);
    }
}
