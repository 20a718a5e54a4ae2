/*
 * Fires the alarms AlarmServiceManager sets. An event alarm ("model" = event id) loads the live
 * event, does its task (an SMS to each recipient not on the global exclusion list or one assigned
 * to the event, the alarm ringtone of "KEY_TONE_URL", the ringer on or off), logs the result on
 * the event, schedules a repeating event's next occurrence and asks the event screens to reload.
 * A delayed send ("IS_DELAY_SEND") sends its one text; the start-app kick ("IS_START_APP") only
 * starts the app's process, whose start-up (AppApplication) does the rest.
 */
package com.privitia.smartscheduler.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.UtiSms;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventLog;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.ExclusionList;
import com.privitia.smartscheduler.models.db.ExclusionListAssignment;
import com.privitia.smartscheduler.models.db.ExclusionListItem;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.msgBus.MsgBusEvent;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("IS_START_APP", false))
            return;
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            if (intent.getBooleanExtra("IS_DELAY_SEND", false)) {
                String number = intent.getStringExtra("phoneNumberReceive");
                UtiSms.sendSms(intent.getIntExtra("subId", -1), number, intent.getStringExtra("msg"));
                EventModel event = CoreServiceManager.getEvent(helper, intent.getIntExtra("eventId", 0));
                if (event != null)
                    addLog(helper, event, context.getString(R.string.event_log_sms_to, number));
                return;
            }

            EventModel event = CoreServiceManager.getEventLive(context, helper, intent.getIntExtra("model", 0));
            if (event == null)
                return;
            String result;
            try {
                result = doTask(context, helper, event, intent.getStringExtra("KEY_TONE_URL"));
            } catch (Exception e) {
                // A failed task (no SMS permission, no ringtone) is logged; the repeat goes on.
                AppUtils.logException(e);
                result = context.getString(R.string.event_log_failed, String.valueOf(e.getMessage()));
            }
            addLog(helper, event, result);
            event.LastExecute = new Date();
            CoreServiceManager.updateEventOnly(helper, event);
            if (event.RepeatType == ERepeatType.daily)
                CoreServiceManager.processNextEventDailyType(context, helper, event);
            else if (event.RepeatType == ERepeatType.every)
                CoreServiceManager.processNextEventRepeatType(context, helper, event);
            EventBus.getDefault().post(new MsgBusEvent());
        } catch (Exception e) {
            AppUtils.logException(e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    static String doTask(Context context, DatabaseHelper helper, EventModel event, String toneUrl) throws SQLException {
        if (event.TaskType == ETaskType.sms && !event.isWhatsAppTaskForSend()) {
            List<ExclusionListItem> excluded = getExclusionItems(helper, event.Id);
            int sent = 0;
            int skipped = 0;
            for (SharedSmsContact contact : event.SharedSmsContacts) {
                if (isExcluded(contact.PhoneNumber, excluded)) {
                    skipped++;
                    continue;
                }
                UtiSms.sendSms(-1, contact.PhoneNumber, event.Description);
                sent++;
            }
            return context.getString(R.string.event_log_sms, sent, skipped);
        }
        if (event.TaskType == ETaskType.alarm) {
            RingtoneManager.getRingtone(context, Uri.parse(toneUrl)).play();
            return context.getString(R.string.event_log_done);
        }
        if (event.TaskType == ETaskType.volume) {
            // TaskTypeCommonValue "1" turns the ringer on, "0" silences it.
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.setRingerMode("1".equals(event.TaskTypeCommonValue) ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
            return context.getString(R.string.event_log_done);
        }
        // E-mail and WhatsApp sends: the app has no sender for them here.
        return context.getString(R.string.event_log_not_done);
    }

    /**
     * The items of the global exclusion list and of the lists assigned to the event (written
     * here rather than in a shared query class).
     */
    static List<ExclusionListItem> getExclusionItems(DatabaseHelper helper, int eventId) throws SQLException {
        QueryBuilder<ExclusionListAssignment, Integer> assigned = helper.getDaoExclusionListAssignment().queryBuilder();
        assigned.selectColumns("exclusionListId").where().eq("eventId", new SelectArg(eventId));
        QueryBuilder<ExclusionList, Integer> lists = helper.getDaoExclusionList().queryBuilder();
        lists.selectColumns("id").where().eq("isGlobalSystem", new SelectArg(true)).or().in("id", assigned);
        return helper.getDaoExclusionListItem().queryBuilder().where().in("exclusionListId", lists).query();
    }

    static boolean isExcluded(String number, List<ExclusionListItem> items) {
        for (ExclusionListItem item : items) {
            AppContact contact = item.AppContact;
            if (contact != null && (PhoneNumberUtils.compare(number, contact.PhoneNumber) || PhoneNumberUtils.compare(number, contact.RawPhoneNumber)))
                return true;
        }
        return false;
    }

    static void addLog(DatabaseHelper helper, EventModel event, String body) throws SQLException {
        EventLog log = new EventLog();
        log.Event = event;
        log.CreatedOn = new Date();
        log.Body = body;
        CoreServiceManager.addEventLog(helper, log);
    }
}
