/*
 * After the device restarts (alarms do not survive it) re-arms every live event through
 * CoreServiceManager.rebootEvents; the process start itself re-arms the hourly system job.
 */
package com.privitia.smartscheduler.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            CoreServiceManager.rebootEvents(context, OpenHelperManager.getHelper(context, DatabaseHelper.class));
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
