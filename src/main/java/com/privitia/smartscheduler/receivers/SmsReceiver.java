/*
 * Takes incoming SMS (android.provider.Telephony.SMS_RECEIVED) and incoming calls (PHONE_STATE
 * ringing, for reply tasks with IsCall) and hands each to every live reply task
 * (CoreServiceManager.getReplySmsLive). A task answers when the sender and the text pass its rules
 * (replyRule) and, for a flow step, its flow lets it (flowRule): the flow is switched on and the
 * step's parent has run. The answer (the task's message to the sender, or the text forwarded to
 * the task's number with IsForward) goes out through CoreServiceManager.delaySendSchedule on the
 * SIM it came in on; AlarmReceiver sends and logs it. A flow step writes a run-log row for each
 * message it takes, runs its per_reply_sent extended actions and hands on to its child steps.
 */
package com.privitia.smartscheduler.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.ContactRepository;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.EConditionAction;
import com.privitia.smartscheduler.models.EConditionTarget;
import com.privitia.smartscheduler.models.EFlowLogResult;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskFlowEaTiming;
import com.privitia.smartscheduler.models.EventCondition;
import com.privitia.smartscheduler.models.FlowConditionConfig;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;

import java.sql.SQLException;
import java.util.Collection;

import helpers.DatabaseOps;

public class SmsReceiver extends BroadcastReceiver {
    /** Service and short-code numbers have at most this many digits. */
    static final int SHORT_NUMBER_DIGITS = 6;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isCall = TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction());
        String sender;
        StringBuilder text = new StringBuilder();
        if (isCall) {
            if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
                return;
            sender = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        } else {
            SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (parts == null || parts.length == 0)
                return;
            sender = parts[0].getOriginatingAddress();
            for (SmsMessage part : parts)
                text.append(part.getMessageBody());
        }
        // A call's number needs the call-log permission; without it there is no one to answer.
        if (TextUtils.isEmpty(sender))
            return;
        int subId = intent.getIntExtra("subscription", -1);
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Collection<Integer> flowEvents = DatabaseOps.getFlowEventIds(helper);
            for (EventModel event : CoreServiceManager.getReplySmsLive(context, helper)) {
                try {
                    TaskExtraData data = TaskExtraData.fromJson(event.TaskTypeCommonValue);
                    if (data == null)
                        data = new TaskExtraData();
                    if (data.IsCall != isCall)
                        continue;
                    int rule = replyRule(context, helper, event, data, sender, text.toString());
                    if (!flowEvents.contains(event.Id)) {
                        if (rule == 0)
                            answer(context, helper, event, data, sender, text.toString(), subId);
                        continue;
                    }
                    for (TaskFlowEdge edge : DatabaseOps.getLiveStepEdges(helper, event.Id)) {
                        // A step under a parent that has not run (or not as far as it needs) waits.
                        if (edge.ParentEdge != null && !Boolean.TRUE.equals(edge.ParentTaskSucceeded))
                            continue;
                        int reason = rule != 0 ? rule : flowRule(context, helper, edge, sender);
                        DatabaseOps.addFlowLog(helper, edge, sender, reason == 0 ? EFlowLogResult.passed : EFlowLogResult.skipped,
                                reason == 0 ? text.toString() : context.getString(reason));
                        if (reason != 0)
                            continue;
                        answer(context, helper, event, data, sender, text.toString(), subId);
                        AlarmReceiver.runExtendedActions(context, helper, edge, ETaskFlowEaTiming.per_reply_sent);
                        DatabaseOps.runChildSteps(context, helper, edge, EFlowPreviousTaskRequirement.completed);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * 0 when the reply task answers this sender and text, else the string naming the rule that
     * stops it: a short number (IsNotReplyShortNumber); the task's list (ReplyOption list: only
     * its numbers, IsUseAsExclude: all but its numbers); the phonebook (IsNotAllowStrangeNumbers:
     * only its numbers, IsOnlyAllowStrangeNumbers: all but its numbers); a content condition; the
     * exclusion lists, for the number the task contacts.
     */
    static int replyRule(Context context, DatabaseHelper helper, EventModel event, TaskExtraData data, String sender, String text) throws SQLException {
        ContactRepository contacts = ContactRepository.getInstance(context);
        String number = contacts.normalizeNumber(sender);
        if (data.IsNotReplyShortNumber && (!contacts.isValidNumber(number) || number.replace("+", "").length() <= SHORT_NUMBER_DIGITS))
            return R.string.flow_recipients_ignore_short_number;
        boolean inList = false;
        for (SharedSmsContact contact : event.SharedSmsContacts)
            inList |= PhoneNumberUtils.compare(sender, contact.PhoneNumber);
        if ((data.ReplyOption == EReplyOption.list || data.ReplyOption == EReplyOption.old_list) && !inList)
            return R.string.reply_options_list;
        if (data.IsUseAsExclude && inList)
            return R.string.reply_options_everyone_ignore;
        if (data.IsNotAllowStrangeNumbers || data.IsOnlyAllowStrangeNumbers) {
            boolean known = contacts.isInPhonebook(context, sender);
            if (data.IsNotAllowStrangeNumbers && !known)
                return R.string.reply_options_phonebook;
            if (data.IsOnlyAllowStrangeNumbers && known)
                return R.string.reply_options_stranger;
        }
        for (EventCondition condition : data.Conditions) {
            if (condition.Target == EConditionTarget.content_message && condition.Action == EConditionAction.accept_if_match
                    && !matches(condition, text))
                return R.string.flow_step_easy_condition_label;
        }
        if (AlarmReceiver.isExcluded(data.IsForward ? event.Description : sender, AlarmReceiver.getExclusionItems(helper, event.Id)))
            return R.string.exclusion_list_title;
        return 0;
    }

    /** Whether the text meets the condition, ignoring case and surrounding spaces. */
    static boolean matches(EventCondition condition, String text) {
        String value = condition.Value == null ? "" : condition.Value.trim().toLowerCase();
        String content = text.trim().toLowerCase();
        switch (condition.Condition) {
            case equal:
                return content.equals(value);
            case contain:
                return content.contains(value);
            case start_with:
                return content.startsWith(value);
            case end_with:
                return content.endsWith(value);
            default:
                return !content.contains(value);
        }
    }

    /**
     * 0 when the flow lets the reply step of edge answer sender now, else the setting that stops
     * it: the time limit since the parent ran, or (IsOnlyRecipientsFromPrevious) a number the
     * parent did not message or answer (its TaskExeCount).
     */
    static int flowRule(Context context, DatabaseHelper helper, TaskFlowEdge edge, String sender) {
        if (edge.ParentEdge == null)
            return 0;
        FlowConditionConfig config = edge.getConditionConfig();
        if (config.IsTimeLimitEnabled && System.currentTimeMillis() - edge.ParentTaskStartedAt.getTime() > config.getTimeLimitMillis())
            return R.string.flow_edge_time_limit_label;
        String number = ContactRepository.getInstance(context).normalizeNumber(sender);
        if (config.IsOnlyRecipientsFromPrevious && CoreServiceManager.getTaskExeCount(helper, edge.getParentEvent().Id, number).Count == 0)
            return R.string.flow_edge_recipients_label;
        return 0;
    }

    /** The task's message to the sender, or (IsForward) the sender and text to the task's number. */
    static void answer(Context context, DatabaseHelper helper, EventModel event, TaskExtraData data, String sender, String text, int subId) throws SQLException {
        if (data.IsForward)
            CoreServiceManager.delaySendSchedule(context, event, 0, subId, sender + ": " + text, event.Description);
        else
            CoreServiceManager.delaySendSchedule(context, event, 0, subId, event.Description, sender);
        AlarmReceiver.countRun(context, helper, event, sender);
    }
}
