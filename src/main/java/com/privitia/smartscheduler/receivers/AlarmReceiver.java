/* Receives the broadcasts that EventSyncManager / AlarmServiceManager schedule (filled in by the alarms work). */
package com.privitia.smartscheduler.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
