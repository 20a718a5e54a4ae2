/*
 * Schedules and cancels exact wake-up alarms that broadcast to AlarmReceiver for events, repeating
 * events and delayed SMS sends. An event's alarm is a PendingIntent keyed by the event id and
 * built by createPendingIntentAlarm. The set methods cancel the previous alarm before registering
 * the new time through AlarmHelper.set. The repeat methods start from EveryTypeNext, or DoOnDate
 * when that is null, and move the date forward until it is no longer in the past. They then write
 * the chosen time into the EventModel's EveryTypeNext and NextExecute, changing the model in
 * memory only, and return an AlarmResult holding a success flag and the computed date.
 */
package com.privitia.smartscheduler.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.activities.BaseActivity;
import com.privitia.smartscheduler.models.AlarmResult;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.EEventStatus;
import com.privitia.smartscheduler.models.ERepeatEveryType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.receivers.AlarmReceiver;

import java.util.Calendar;

public class AlarmServiceManager {
    /**
     * Alarm ringtone type; its default URI is put into every event alarm's Intent as KEY_TONE_URL.
     */
    private static final int TYPE_ALARM = RingtoneManager.TYPE_ALARM;

    /**
     * Builds the broadcast for an event's alarm, using eventId as the request code. AlarmManager
     * matches PendingIntents by request code and Intent target, not by extras, so the cancel
     * methods can rebuild this to reach an alarm set earlier. FLAG_CANCEL_CURRENT drops any
     * existing PendingIntent with that identity, so the new extras take effect.
     */
    private static PendingIntent createPendingIntentAlarm(Context mContext, int eventId) {
        Intent myIntent = new Intent(mContext, AlarmReceiver.class);
        myIntent.putExtra("KEY_TONE_URL", RingtoneManager.getDefaultUri(TYPE_ALARM).toString());
        myIntent.putExtra("model", eventId);
        return PendingIntent.getBroadcast(mContext, eventId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Maps a repeat unit to the Calendar field that addStep moves; any unit not listed falls to
     * DAY_OF_YEAR.
     */
    private static int getFieldForRepeatAlarm(ERepeatEveryType everyType) {
        switch (everyType) {
            case minute:
                return Calendar.MINUTE;

            case week:
                return Calendar.WEEK_OF_YEAR;

            case month:
                return Calendar.MONTH;

            case year:
                return Calendar.YEAR;

            default:
                return Calendar.DAY_OF_YEAR;
        }
    }

    /**
     * Adds one repeat step to date. A month or year step goes back to DoOnDate's day of month
     * where the target month has it, so a date saved as EveryTypeNext after a short month (the
     * 31st stepped to the 28th, or Feb 29 to Feb 28) does not keep the shorter day for good.
     */
    private static void addStep(Calendar date, EventModel oEvent, int field) {
        // Calendar.add clamps to the last day of a shorter month, for example Jan 31 plus one
        // month gives Feb 28 in a non-leap year.
        date.add(field, oEvent.EveryTypeValue);
        if (field == Calendar.MONTH || field == Calendar.YEAR) {
            Calendar start = Calendar.getInstance();
            start.setTime(oEvent.DoOnDate);
            // Example: with DoOnDate Jan 31, a date of Feb 28 stepped one month becomes Mar 28,
            // then its day is set to min(31, 31), giving Mar 31. The next step gives Apr 30 from
            // add, and min(31, 30) keeps Apr 30.
            date.set(Calendar.DAY_OF_MONTH, Math.min(start.get(Calendar.DAY_OF_MONTH), date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
    }

    /**
     * Schedules a one-off broadcast delaySecond seconds from now that asks AlarmReceiver to send
     * message to phoneNumberReceive with subscription subID for event evm. It returns the request
     * code because that code comes from a rotating counter, not from evm.Id, and is the only
     * handle to this PendingIntent.
     */
    public static int setDelaySmsTask(Context context, EventModel evm, int delaySecond, int subID, String message, String phoneNumberReceive) {
        Calendar cNext = Calendar.getInstance();
        cNext.setTimeInMillis(System.currentTimeMillis());
        cNext.add(Calendar.SECOND, delaySecond);

        // Request codes for delayed SMS rotate within a reserved range
        AppSetting appSetting = AppSetting.getInstant(context);
        int pendingId = appSetting.getNumberCode("DELAY_SMS", 0);

        // A stored value outside [CODE_TASK_DELAY_MIN, CODE_TASK_DELAY_MAX] restarts the cycle at
        // the minimum. Once MAX has been used, MAX + 1 is stored, so the next call goes back to
        // MIN.
        if (pendingId < EventSyncManager.CODE_TASK_DELAY_MIN || pendingId > EventSyncManager.CODE_TASK_DELAY_MAX)
            pendingId = EventSyncManager.CODE_TASK_DELAY_MIN;

        // Each call stores the following code, so the next delayed SMS gets a different request
        // code and does not replace this one under FLAG_CANCEL_CURRENT.
        appSetting.setNumberCode("DELAY_SMS", pendingId + 1);

        Intent myIntent = new Intent(context, AlarmReceiver.class);
        myIntent.putExtra("IS_DELAY_SEND", true);
        myIntent.putExtra("eventId", evm.Id);
        myIntent.putExtra("subId", subID);
        myIntent.putExtra("msg", message);
        myIntent.putExtra("phoneNumberReceive", phoneNumberReceive);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmHelper.set(alarmManager, cNext.getTimeInMillis(), pendingIntent);

        return pendingId;
    }

    /**
     * Sets a reminder for eventId at cNext unless that time is already past, and returns whether
     * an alarm was set. It uses the same PendingIntent identity as the event's own alarm, so it
     * replaces any alarm still set for that event.
     */
    public static boolean setReminderAlarm(Context mContext, int eventId, Calendar cNext) {
        long currentTimestamp = System.currentTimeMillis();
        long nextTimestamp = cNext.getTimeInMillis();

        if (nextTimestamp < currentTimestamp) {
            return false;
        }

        PendingIntent pendingIntent = createPendingIntentAlarm(mContext, eventId);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        AlarmHelper.set(alarmManager, cNext.getTimeInMillis(), pendingIntent);
        return true;
    }

    /**
     * Schedules a non-repeating event at DoOnDate. A past date cancels any alarm for the event and
     * returns a failed result. When setFail is true, a started event is also marked missed. A
     * future date replaces the alarm and records the time in NextExecute.
     */
    public static AlarmResult setOneTimeAlarm(Context mContext, EventModel oEvent, boolean setFail) {
        Calendar cNext = Calendar.getInstance();
        cNext.setTime(oEvent.DoOnDate);

        long currentTimestamp = System.currentTimeMillis();
        long nextTimestamp = cNext.getTimeInMillis();

        if (nextTimestamp < currentTimestamp) {
            if (setFail && oEvent.Status == EEventStatus.started)
                oEvent.Status = EEventStatus.missed;

            // Cancelling on the past-date path too means an alarm set earlier for this event
            // cannot fire after the date has gone.
            cancelAlarm(mContext, oEvent);
            return AlarmResult.createInstant(false, cNext);
        }

        cancelAlarm(mContext, oEvent);
        PendingIntent pendingIntent = createPendingIntentAlarm(mContext, oEvent.Id);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        AlarmHelper.set(alarmManager, cNext.getTimeInMillis(), pendingIntent);
        oEvent.NextExecute = cNext.getTime();
        return AlarmResult.createInstant(true, cNext);
    }

    /**
     * Schedules a weekday-repeating event at the first day, counted from EveryTypeNext or
     * DoOnDate, that is not in the past and whose weekday passes Uti.CheckDayOfWeek against
     * RepeatDaily. Only the day moves, so the time of day is kept. cNextNextDate skips the base
     * day before the search starts.
     */
    public static AlarmResult setDailyAlarm(Context mContext, EventModel oEvent, boolean cNextNextDate, boolean reset) {
        Calendar currentDate = Calendar.getInstance();
        if (oEvent.EveryTypeNext == null)
            currentDate.setTime(oEvent.DoOnDate);
        else
            currentDate.setTime(oEvent.EveryTypeNext);

        // With RepeatDaily empty, the alarm is cancelled and a success result is returned with the
        // base date, leaving EveryTypeNext and NextExecute unchanged.
        if (oEvent.RepeatDaily.isEmpty()) {
            cancelAlarm(mContext, oEvent);
            return AlarmResult.createInstant(true, currentDate);
        }

        if (cNextNextDate)
            currentDate.add(Calendar.DAY_OF_YEAR, 1);

        long currentTimestamp = currentDate.getTimeInMillis();
        boolean checkDate = oEvent.RepeatDaily.isEmpty() ? true : Uti.CheckDayOfWeek(currentDate, oEvent.RepeatDaily);
        long nowTimestamp = System.currentTimeMillis();

        // Advance day by day until the date is in the future and on an allowed weekday
        while (currentTimestamp < nowTimestamp || !checkDate) {
            // Example: if the base is Monday 09:00, already past, and CheckDayOfWeek accepts only
            // Wednesday, the date steps to Tuesday and then to Wednesday 09:00. It stops there if
            // that time is later than now.
            currentDate.add(Calendar.DAY_OF_YEAR, 1);
            currentTimestamp = currentDate.getTimeInMillis();
            checkDate = oEvent.RepeatDaily.isEmpty() ? true : Uti.CheckDayOfWeek(currentDate, oEvent.RepeatDaily);
        }

        cancelAlarm(mContext, oEvent);
        PendingIntent pendingIntent = createPendingIntentAlarm(mContext, oEvent.Id);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        AlarmHelper.set(alarmManager, currentDate.getTimeInMillis(), pendingIntent);
        // Storing the found date as EveryTypeNext makes it the base for the next call.
        oEvent.EveryTypeNext = currentDate.getTime();
        oEvent.NextExecute = currentDate.getTime();
        return AlarmResult.createInstant(true, currentDate);
    }

    /**
     * Schedules an interval-repeating event every EveryTypeValue units of EveryType, stepping
     * through addStep until the date is not before now. cNextNextValue forces one step first, so a
     * base date that is still in the future is skipped. Example: weekly with value 2, a base of
     * Mar 1 10:00 and now Mar 20 step to Mar 15 and then to Mar 29 10:00.
     */
    public static AlarmResult setEveryAlarm(Context mContext, EventModel oEvent, boolean cNextNextValue, boolean reset) {
        Calendar currentDate = Calendar.getInstance();
        if (oEvent.EveryTypeNext == null)
            currentDate.setTime(oEvent.DoOnDate);
        else
            currentDate.setTime(oEvent.EveryTypeNext);

        if (cNextNextValue) {
            int field = getFieldForRepeatAlarm(oEvent.EveryType);
            addStep(currentDate, oEvent, field);
        }

        long currentTimestamp = currentDate.getTimeInMillis();
        long nowTimestamp = System.currentTimeMillis();
        // Needs EveryTypeValue above 0; with 0 or a negative value a past date never reaches now
        // and the loop would not end, so no alarm is set.
        if (oEvent.EveryTypeValue <= 0 && currentTimestamp < nowTimestamp)
            return AlarmResult.createInstant(false, currentDate);
        // The unit is mapped again on each pass, using the same table as getFieldForRepeatAlarm. A
        // change to the mapping has to be made here, in that method and in setEveryAlarmOnoff.
        while (currentTimestamp < nowTimestamp) {
            int field = Calendar.DAY_OF_YEAR;
            switch (oEvent.EveryType) {
                case minute:
                    field = Calendar.MINUTE;
                    break;

                case week:
                    field = Calendar.WEEK_OF_YEAR;
                    break;

                case month:
                    field = Calendar.MONTH;
                    break;

                case year:
                    field = Calendar.YEAR;
                    break;

                default:
                    field = Calendar.DAY_OF_YEAR;
                    break;
            }
            addStep(currentDate, oEvent, field);
            currentTimestamp = currentDate.getTimeInMillis();
        }

        cancelAlarm(mContext, oEvent);
        PendingIntent pendingIntent = createPendingIntentAlarm(mContext, oEvent.Id);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // currentTimestamp holds the loop's final value, the same instant as currentDate.
        AlarmHelper.set(alarmManager, currentTimestamp, pendingIntent);
        oEvent.EveryTypeNext = currentDate.getTime();
        oEvent.NextExecute = currentDate.getTime();
        return AlarmResult.createInstant(true, currentDate);
    }

    /**
     * Computes and sets the next occurrence exactly as setEveryAlarm does, with the same base
     * date, forced first step, stepping loop and model updates.
     */
    public static AlarmResult setEveryAlarmOnoff(Context mContext, EventModel oEvent, boolean cNextNextValue, boolean reset) {
        Calendar currentDate = Calendar.getInstance();
        if (oEvent.EveryTypeNext == null)
            currentDate.setTime(oEvent.DoOnDate);
        else
            currentDate.setTime(oEvent.EveryTypeNext);

        if (cNextNextValue) {
            int field = getFieldForRepeatAlarm(oEvent.EveryType);
            addStep(currentDate, oEvent, field);
        }

        long currentTimestamp = currentDate.getTimeInMillis();
        long nowTimestamp = System.currentTimeMillis();
        // As in setEveryAlarm, a non-positive EveryTypeValue with a past date returns a failed
        // result before the loop, because stepping could never reach now; the old alarm is left as
        // it was.
        if (oEvent.EveryTypeValue <= 0 && currentTimestamp < nowTimestamp)
            return AlarmResult.createInstant(false, currentDate);
        while (currentTimestamp < nowTimestamp) {
            int field = Calendar.DAY_OF_YEAR;
            switch (oEvent.EveryType) {
                case minute:
                    field = Calendar.MINUTE;
                    break;

                case week:
                    field = Calendar.WEEK_OF_YEAR;
                    break;

                case month:
                    field = Calendar.MONTH;
                    break;

                case year:
                    field = Calendar.YEAR;
                    break;

                default:
                    field = Calendar.DAY_OF_YEAR;
                    break;
            }
            addStep(currentDate, oEvent, field);
            currentTimestamp = currentDate.getTimeInMillis();
        }

        cancelAlarm(mContext, oEvent);
        PendingIntent pendingIntent = createPendingIntentAlarm(mContext, oEvent.Id);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        AlarmHelper.set(alarmManager, currentTimestamp, pendingIntent);
        oEvent.EveryTypeNext = currentDate.getTime();
        oEvent.NextExecute = currentDate.getTime();
        return AlarmResult.createInstant(true, currentDate);
    }

    /**
     * Cancels by rebuilding the event's PendingIntent, which matches the scheduled alarm by
     * request code and target. Cancelling the PendingIntent itself also stops it from being sent
     * again.
     */
    public static void cancelAlarm(Context mContext, int eventId) {
        PendingIntent pendingIntent = createPendingIntentAlarm(mContext, eventId);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Works like the id form but does nothing for smsreply tasks, so their alarms survive the
     * cancel step in the one-time, daily and every set methods.
     */
    public static void cancelAlarm(Context mContext, EventModel event) {
        if (event.TaskType == ETaskType.smsreply)
            return;

        PendingIntent pendingIntent = createPendingIntentAlarm(mContext, event.Id);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Fires an IS_START_APP broadcast to AlarmReceiver straight away, as an alarm set for the
     * current time with request code 0.
     */
    public static void startApp(BaseActivity baseActivity) {
        Calendar current = Calendar.getInstance();
        Intent myIntent = new Intent(baseActivity.getApplicationContext(), AlarmReceiver.class);
        myIntent.putExtra("IS_START_APP", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(baseActivity.getApplicationContext(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) baseActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        AlarmHelper.set(alarmManager, current.getTimeInMillis(), pendingIntent);
    }

    /**
     * Picks the most exact RTC_WAKEUP call the running Android version offers. From Marshmallow,
     * setExactAndAllowWhileIdle lets the alarm fire in Doze. From KitKat, setExact is used because
     * plain set became inexact there. Below that, set is used.
     */
    static class AlarmHelper {

        public static void set(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        }
    }
}
