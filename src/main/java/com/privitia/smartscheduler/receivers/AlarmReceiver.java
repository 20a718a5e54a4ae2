/*
 * Fires the alarms AlarmServiceManager sets. An event alarm ("model" = event id) loads the live
 * event, does its task (an SMS, or a WhatsApp message, to each recipient not on the global
 * exclusion list or one assigned to the event or its flow, the alarm ringtone of "KEY_TONE_URL",
 * the ringer on or off), logs the result on the event (and notifies, unless IsDisabledNotify),
 * schedules a repeating event's next occurrence and asks the event screens to reload. A flow step
 * writes its run log, runs its on_complete extended actions and hands on to its child steps.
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
import com.privitia.smartscheduler.AppApplication;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.ContactRepository;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.UtiSms;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.EFlowLogResult;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskFlowEaTiming;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventLog;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.ExclusionList;
import com.privitia.smartscheduler.models.db.ExclusionListAssignment;
import com.privitia.smartscheduler.models.db.ExclusionListItem;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskExeCount;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.models.db.TaskFlowExtendedAction;
import com.privitia.smartscheduler.msgBus.MsgBusEvent;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import e.AppServices;
import helpers.DatabaseOps;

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
            Map<String, EFlowLogResult> outcome = new LinkedHashMap<>();
            try {
                result = doTask(context, helper, event, intent.getStringExtra("KEY_TONE_URL"), outcome);
            } catch (Exception e) {
                // A failed task (no SMS permission, no ringtone) is logged; the repeat goes on.
                AppUtils.logException(e);
                result = context.getString(R.string.event_log_failed, String.valueOf(e.getMessage()));
                outcome = null;
            }
            addLog(helper, event, result);
            event.LastExecute = new Date();
            CoreServiceManager.updateEventOnly(helper, event);
            if (event.RepeatType == ERepeatType.daily)
                CoreServiceManager.processNextEventDailyType(context, helper, event);
            else if (event.RepeatType == ERepeatType.every)
                CoreServiceManager.processNextEventRepeatType(context, helper, event);
            runFlowSteps(context, helper, event, outcome);
            EventBus.getDefault().post(new MsgBusEvent());
        } catch (Exception e) {
            AppUtils.logException(e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * A flow step's run (outcome: each recipient's result, null when the task failed): for each
     * active flow holding the step, one run-log row per recipient (one for a step without
     * recipients), the edge's on_complete extended actions, then its child steps.
     */
    static void runFlowSteps(Context context, DatabaseHelper helper, EventModel event, Map<String, EFlowLogResult> outcome) throws SQLException {
        for (TaskFlowEdge edge : DatabaseOps.getLiveStepEdges(helper, event.Id)) {
            if (outcome == null || outcome.isEmpty())
                DatabaseOps.addFlowLog(helper, edge, null, outcome == null ? EFlowLogResult.failed : EFlowLogResult.passed, null);
            else
                for (Map.Entry<String, EFlowLogResult> entry : outcome.entrySet())
                    DatabaseOps.addFlowLog(helper, edge, entry.getKey(), entry.getValue(), null);
            runExtendedActions(context, helper, edge, ETaskFlowEaTiming.on_complete);
            // An SMS step that sent nothing has only started; a failed one too.
            boolean done = outcome != null && (event.TaskType != ETaskType.sms || outcome.containsValue(EFlowLogResult.passed));
            DatabaseOps.runChildSteps(context, helper, edge, done ? EFlowPreviousTaskRequirement.completed : EFlowPreviousTaskRequirement.started);
        }
    }

    /** Does the edge's extended actions of this timing (stored switched off), in their order. */
    static void runExtendedActions(Context context, DatabaseHelper helper, TaskFlowEdge edge, ETaskFlowEaTiming timing) throws SQLException {
        for (TaskFlowExtendedAction action : DatabaseOps.getExtendedActions(helper, edge.Id)) {
            EventModel event = CoreServiceManager.getEvent(helper, action.EventId);
            if (action.Timing != timing || event == null)
                continue;
            try {
                addLog(helper, event, doTask(context, helper, event,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), new LinkedHashMap<>()));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Does the event's task; outcome gets each recipient's result. A WhatsApp task hands its text
     * to WhatsApp, one intent a recipient (the app cannot send through WhatsApp by itself).
     */
    static String doTask(Context context, DatabaseHelper helper, EventModel event, String toneUrl, Map<String, EFlowLogResult> outcome) throws SQLException {
        if (event.TaskType == ETaskType.sms) {
            List<ExclusionListItem> excluded = getExclusionItems(helper, event.Id);
            int sent = 0;
            int skipped = 0;
            for (SharedSmsContact contact : event.SharedSmsContacts) {
                if (isExcluded(contact.PhoneNumber, excluded)) {
                    outcome.put(contact.PhoneNumber, EFlowLogResult.skipped);
                    skipped++;
                    continue;
                }
                if (event.isWhatsAppTaskForSend()) {
                    Intent whatsApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
                            + ContactRepository.getInstance(context).normalizeNumber(contact.PhoneNumber).replace("+", "")
                            + "&text=" + Uri.encode(event.Description)));
                    context.startActivity(whatsApp.setPackage("com.whatsapp").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else
                    UtiSms.sendSms(-1, contact.PhoneNumber, event.Description);
                countRun(context, helper, event, contact.PhoneNumber);
                outcome.put(contact.PhoneNumber, EFlowLogResult.passed);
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
        // E-mail sends: the server sends them, not the phone.
        return context.getString(R.string.event_log_email_by_server);
    }

    /** One more run of the event for this number (TaskExeCount, by the number without formatting). */
    static void countRun(Context context, DatabaseHelper helper, EventModel event, String number) throws SQLException {
        TaskExeCount count = CoreServiceManager.getTaskExeCount(helper, event.Id, ContactRepository.getInstance(context).normalizeNumber(number));
        count.Count++;
        CoreServiceManager.updateTaskExeCount(helper, count);
    }

    /**
     * The items of the global exclusion list and of the lists assigned to the event or to a flow
     * that has it as a step or an extended action (written here rather than in a shared query class).
     */
    static List<ExclusionListItem> getExclusionItems(DatabaseHelper helper, int eventId) throws SQLException {
        QueryBuilder<TaskFlowEdge, Integer> steps = helper.getDaoTaskFlowEdge().queryBuilder();
        steps.selectColumns("flowId").where().eq("eventId", new SelectArg(eventId));
        QueryBuilder<TaskFlowExtendedAction, String> actions = helper.getDaoTaskFlowExtendedAction().queryBuilder();
        actions.selectColumns("flowId").where().eq("eventId", new SelectArg(eventId));
        QueryBuilder<ExclusionListAssignment, Integer> assigned = helper.getDaoExclusionListAssignment().queryBuilder();
        assigned.selectColumns("exclusionListId").where().eq("eventId", new SelectArg(eventId))
                .or().in("flowId", steps).or().in("flowId", actions);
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
        if (!event.IsDisabledNotify)
            AppServices.instance.getNotifier().show(AppApplication.appContext, event.Id, event.Title, body);
    }
}
