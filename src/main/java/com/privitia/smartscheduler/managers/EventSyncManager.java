/*
 * Schedules broadcasts through AlarmManager: an hourly repeating job sent to SystemJobReceiver,
 * and event sync alarms sent to EventSyncReceiver, either repeating every fifteen minutes or
 * one-time and immediate. Each alarm is identified by the request code of its PendingIntent, so
 * the start methods cancel any matching intent before scheduling, and the stop methods rebuild an
 * equal intent in order to cancel it. It also exposes the request codes, job and notification ids,
 * and extra keys as public constants.
 */
package com.privitia.smartscheduler.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.receivers.EventSyncReceiver;
import com.privitia.smartscheduler.receivers.SystemJobReceiver;

import java.util.Calendar;

public class EventSyncManager {

    /**
     * Base for the derived task codes. For example, CODE_TASK_OPEN is 2144400000 + 20002 =
     * 2144420002, and the delay range runs from 2144470001 to 2144480000, which is 10000 codes.
     */
    static final int CODE_BASE = 2144400000;

    public static final int CODE_TASK_DO_NOT_EXECUTE = CODE_BASE + 20001;

    public static final int CODE_TASK_OPEN = CODE_BASE + 20002;

    public static final int CODE_TASK_DELAY_MIN = CODE_BASE + 70001;
    public static final int CODE_TASK_DELAY_MAX = CODE_BASE + 80000;

    /**
     * The sync codes sit at the top of the int range, 2147483647 and 2147483646, well above the
     * base-derived codes, so their alarms never share a request code with them.
     */
    public static final int CODE_TASK_SYSTEM_SYNC = Integer.MAX_VALUE;
    public static final int CODE_TASK_SYSTEM_SYNC_ONETIME = Integer.MAX_VALUE - 1;


    public final static String SYNC_BUNDLE = "syncBundle";
    public final static String SYNC_SYSTEM_JOB_ID = "syncSystemJobId";
    public final static String SYNC_IS_FULL = "syncIsFull";


    public final static String SYSTEM_JOB_BUNDLE = "sysBundle";
    public final static long SYSTEM_JOB_INTERVAL = AlarmManager.INTERVAL_HOUR;

    public static final int JOB_ID_SYSTEM_SERVICE = 2144410001;
    public static final int JOB_ID_ALARM_SERVICE = 2144410002;
    public static final int JOB_ID_CALL_SERVICE = 2144410003;
    public static final int JOB_ID_BOOT_SERVICE = 2144410004;
    public static final int JOB_ID_SMS_SERVICE = 2144410005;

    public static final int NOTIFICATION_ID_SERVICE_START = 2144430001;
    public static final int NOTIFICATION_ID_FCM = 2144430002;

    /**
     * With FLAG_CANCEL_CURRENT, creating this intent cancels any existing PendingIntent with the
     * same request code and intent. The bundle extra does not take part in intent matching.
     */
    private static PendingIntent createSystemJob(Context ctx, Bundle bundle) {
        Intent i = new Intent(ctx, SystemJobReceiver.class);
        if (bundle != null) {
            i.putExtra(SYSTEM_JOB_BUNDLE, bundle);
        }
        return PendingIntent.getBroadcast(ctx, EventSyncManager.JOB_ID_SYSTEM_SERVICE, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * A freshly built equal intent is enough for AlarmManager.cancel to find the scheduled alarm.
     * pi.cancel then invalidates the new PendingIntent as well.
     */
    public static void stopSystemJob(Context ctx) {
        PendingIntent pi = createSystemJob(ctx, null);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }

    public static void startSystemJob(Context ctx) {
        // The default first run is 60 * 5 = 300 seconds, that is five minutes, from now.
        startSystemJob(ctx, 60 * 5);
    }

    /**
     * The old alarm is stopped first so that only one repeating job exists. The first firing is
     * delay_seconds from now, then it repeats every SYSTEM_JOB_INTERVAL; errors are logged and
     * swallowed.
     */
    public static void startSystemJob(Context ctx, int delay_seconds) {
        try {
            stopSystemJob(ctx);

            PendingIntent pi = createSystemJob(ctx, null);

            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, delay_seconds);
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), SYSTEM_JOB_INTERVAL, pi);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Requests a one-time sync with SYNC_IS_FULL set to true in the bundle passed to the receiver.
     */
    public static void startEventSyncFullOnTimeNow(Context ctx) {
        Bundle b = new Bundle();
        b.putBoolean(EventSyncManager.SYNC_IS_FULL, true);
        EventSyncManager.startEventSyncOnTimeNow(ctx, b);
    }

    public static void startEventSyncOnTimeNow(Context ctx, Bundle bundle) {
        Log.d("EVENT_SYNC", "-startEventSyncOnTimeNow");
        // The one-time sync uses its own request code, so it never replaces the repeating
        // CODE_TASK_SYSTEM_SYNC alarm. Its trigger time is the current time, so it fires as soon
        // as possible.
        EventSyncManager.stopEventSync(ctx, CODE_TASK_SYSTEM_SYNC_ONETIME, bundle);
        PendingIntent pi = createEventSyncPendingIntent(ctx, CODE_TASK_SYSTEM_SYNC_ONETIME, bundle);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
    }

    /**
     * The first run is five minutes from now, then it repeats every fifteen minutes. Unlike
     * startSystemJob, this method does not catch exceptions.
     */
    public static void startEventSync(Context ctx) {
        EventSyncManager.stopEventSync(ctx, CODE_TASK_SYSTEM_SYNC);
        PendingIntent pi = createEventSyncPendingIntent(ctx, CODE_TASK_SYSTEM_SYNC);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 5);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
    }


    public static void stopEventSync(Context ctx) {
        stopEventSync(ctx, CODE_TASK_SYSTEM_SYNC);
    }

    public static void stopEventSync(Context ctx, int schedulerCode) {
        PendingIntent pi = createEventSyncPendingIntent(ctx, schedulerCode);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }

    static void stopEventSync(Context ctx, int schedulerCode, Bundle bundle) {
        PendingIntent pi = createEventSyncPendingIntent(ctx, schedulerCode, bundle);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }

    static PendingIntent createEventSyncPendingIntent(Context ctx, int schedulerCode) {
        return createEventSyncPendingIntent(ctx, schedulerCode, null);
    }

    /**
     * The code is put in as an extra and also used as the request code, and a bundle, empty when
     * null, is always attached. A receiver can therefore read both extras, for example code
     * 2147483647 for the repeating sync.
     */
    static PendingIntent createEventSyncPendingIntent(Context ctx, int schedulerCode, Bundle bundle) {
        Intent i = new Intent(ctx, EventSyncReceiver.class);

        Bundle b = bundle;
        if (b == null) {
            b = new Bundle();
        }
        i.putExtra(SYNC_SYSTEM_JOB_ID, schedulerCode);
        i.putExtra(SYNC_BUNDLE, b);
        return PendingIntent.getBroadcast(ctx, schedulerCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
