/*
 * Tests of the static decisions SmsReceiver makes on an incoming text. replyRule returns 0 when a
 * reply task should answer a sender, and otherwise the string resource id that names the reason.
 * The other checks cover matches for keyword conditions, flowRule for a flow step's time limit and
 * recipients from the parent step, and AlarmReceiver.getExclusionItems for lists assigned to a
 * flow. smsFrom builds a platform-shaped SMS_RECEIVED intent for other tests to broadcast. Each
 * test instance gets a fresh helper from OpenHelperManager, released after the test.
 */
package com.privitia.smartscheduler.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.PhonebookSelectActivityTest;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.EConditionAction;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EConditionTarget;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.EventCondition;
import com.privitia.smartscheduler.models.FlowConditionConfig;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.ExclusionList;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import helpers.DatabaseOps;
import stubdevice.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /** An incoming SMS broadcast as the phone sends it: one GSM SMS-DELIVER PDU (7-bit text). */
    public static Intent smsFrom(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Only the '+' is removed, and the address type below always marks the number
        // international.
        String digits = from.replace("+", "");
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes, so "+46702223344" writes 11.
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        // An odd digit count is padded with an F filler nibble, so "+46702223344" becomes
        // "46702223344F".
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2)
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        pdu.write(0); // protocol
        pdu.write(0); // GSM 7-bit
        pdu.write(new byte[]{0x62, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The user-data length counts characters (septets), not the packed bytes written after it.
        pdu.write(text.length());
        // Packs 7-bit characters into octets, low bits first. Only the low seven bits of each char
        // are kept. For example, "Hi": 'H' (0x48) leaves 7 bits pending. 'i' (0x69) shifted by 7
        // makes 0x34C8, of which 0xC8 is written. The remaining 0x34 is written by the final
        // flush, giving two bytes for two characters.
        int bits = 0, pending = 0;
        for (char c : text.toCharArray()) {
            pending |= (c & 0x7f) << bits;
            bits += 7;
            for (; bits >= 8; bits -= 8, pending >>= 8)
                pdu.write(pending & 0xff);
        }
        if (bits > 0)
            pdu.write(pending);
        // The extras hold an array of one PDU under "pdus" and the "3gpp" format, the shape that
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    final DatabaseHelper helper;

    {
        // ORMLite keeps its helper in a static, so it is reset before a fresh helper is taken for
        // this test's database.
        OpenHelperManager.setHelper(null);
        helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    @After
    public void release() {
        OpenHelperManager.releaseHelper();
    }

    int rule(EventModel task, TaskExtraData data, String sender, String text) throws Exception {
        return SmsReceiver.replyRule(RuntimeEnvironment.getApplication(), helper, task, data, sender, text);
    }

    /**
     * Saves a reply task whose text is "On my way". After saving, it adds each number as a pending
     * recipient named by itself.
     */
    EventModel replyTask(String... list) throws Exception {
        EventModel task = CoreServiceManager.createEmptyEvent(helper, ETaskType.smsreply);
        task.Description = "On my way";
        CoreServiceManager.saveEvent(helper, task);
        for (String number : list)
            task.SharedSmsContacts.add(new SharedSmsContact(task, number, EEventSmsStatus.pending, number));
        return task;
    }

    static TaskExtraData option(EReplyOption option) {
        TaskExtraData data = new TaskExtraData();
        data.setReplyOption(option);
        return data;
    }

    /** Who a reply task answers: its option, short numbers, the phonebook, the exclusion lists. */
    @Test
    public void theSenderRules() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PhonebookSelectActivityTest.CONTACTS_PERMISSION);
        String carl = "+46702223344"; // in the phonebook as +46 70 222 33 44
        // The listed number carries spaces, yet the sender "+15550100" counts as listed, so list
        // matching ignores spaces. Carl matches the spaced phonebook entry in the same way.
        EventModel task = replyTask("+1 555 0100");
        assertEquals(0, rule(task, option(EReplyOption.everyone), "+15550199", "Hi"));
        assertEquals(0, rule(task, option(EReplyOption.list), "+15550100", "Hi"));
        assertEquals(R.string.reply_options_list, rule(task, option(EReplyOption.list), "+15550199", "Hi"));
        // everyone_with_ignore turns the list around: a listed sender is refused and an unlisted
        // one is answered.
        assertEquals(R.string.reply_options_everyone_ignore, rule(task, option(EReplyOption.everyone_with_ignore), "+15550100", "Hi"));
        assertEquals(0, rule(task, option(EReplyOption.everyone_with_ignore), "+15550199", "Hi"));
        assertEquals(0, rule(task, option(EReplyOption.phonebook), carl, "Hi"));
        assertEquals(R.string.reply_options_phonebook, rule(task, option(EReplyOption.phonebook), "+15550199", "Hi"));
        assertEquals(R.string.reply_options_stranger, rule(task, option(EReplyOption.not_phonebook), carl, "Hi"));
        assertEquals(0, rule(task, option(EReplyOption.not_phonebook), "+15550199", "Hi"));
        TaskExtraData noShort = option(EReplyOption.everyone);
        noShort.IsNotReplyShortNumber = true;
        // With IsNotReplyShortNumber set, both a five-digit sender and an alphanumeric one are
        // refused, while a full number still passes.
        assertEquals(R.string.flow_recipients_ignore_short_number, rule(task, noShort, "72555", "Hi"));
        assertEquals(R.string.flow_recipients_ignore_short_number, rule(task, noShort, "BANK", "Hi"));
        assertEquals(0, rule(task, noShort, "+15550199", "Hi"));

        AppContact blocked = DatabaseOps.createAppContact(helper.getDaoAppContact(), "+15550199", "", "Blocked");
        DatabaseOps.addContactToList(helper, DatabaseOps.getGlobalExclusionList(helper), blocked);
        // Once the number is in the global exclusion list, it is refused even under everyone.
        assertEquals(R.string.exclusion_list_title, rule(task, option(EReplyOption.everyone), "+15550199", "Hi"));
        TaskExtraData forward = option(EReplyOption.everyone);
        forward.IsForward = true;
        // With IsForward set, the task's Description holds the forward target. A sender outside
        // every list is still refused because the target is excluded.
        task.Description = "+15550199"; // forwards to the blocked number
        assertEquals(R.string.exclusion_list_title, rule(task, forward, "+15550123", "Hi"));
    }

    static boolean matches(EConditionCondition condition, String value, String text) {
        // Wraps a single content_message condition of the accept_if_match kind.
        return SmsReceiver.matches(new EventCondition(EConditionTarget.content_message, condition, EConditionAction.accept_if_match, value), text);
    }

    /** The keyword conditions, ignoring case and surrounding spaces. */
    @Test
    public void theContentConditions() throws Exception {
        // Comparisons ignore case and surrounding spaces: " Yes " equals "yes", and "yes please"
        // does not.
        assertEquals(true, matches(EConditionCondition.equal, "yes", " Yes "));
        assertEquals(false, matches(EConditionCondition.equal, "yes", "yes please"));
        assertEquals(true, matches(EConditionCondition.contain, "where", "So, where are you?"));
        assertEquals(true, matches(EConditionCondition.start_with, "stop", "STOP all"));
        // "STOP all" starts with "stop" but does not end with it.
        assertEquals(false, matches(EConditionCondition.end_with, "stop", "STOP all"));
        assertEquals(true, matches(EConditionCondition.end_with, "now", "come now"));
        assertEquals(false, matches(EConditionCondition.not_contain, "no", "no thanks"));
        TaskExtraData data = option(EReplyOption.everyone);
        data.Conditions.add(new EventCondition(EConditionTarget.content_message, EConditionCondition.equal, EConditionAction.accept_if_match, "yes"));
        // An unmet condition in the task's data makes replyRule refuse a sender who is otherwise
        // allowed, naming the condition label.
        assertEquals(R.string.flow_step_easy_condition_label, rule(replyTask(), data, "+15550100", "no"));
    }

    /** A reply step answers within its time limit, and only the numbers its parent messaged. */
    @Test
    public void theFlowRules() throws Exception {
        EventModel parent = replyTask();
        TaskFlowEdge parentEdge = new TaskFlowEdge();
        parentEdge.Event = parent;
        TaskFlowEdge edge = new TaskFlowEdge();
        edge.ParentEdge = parentEdge;
        FlowConditionConfig config = new FlowConditionConfig();
        config.IsTimeLimitEnabled = true;
        config.TimeLimitValue = 30;
        config.TimeLimitUnit = com.privitia.smartscheduler.models.ETimeLimitUnit.minutes;
        edge.setConditionConfig(config);
        // The parent step started 29 minutes ago, one minute inside the 30-minute limit.
        edge.ParentTaskStartedAt = new Date(System.currentTimeMillis() - 29 * 60_000);
        // Records a run of the parent to the spaced "+1 555 0100", so "+15550100" counts as a
        // number the parent messaged.
        AlarmReceiver.countRun(RuntimeEnvironment.getApplication(), helper, parent, "+1 555 0100");

        assertEquals(0, SmsReceiver.flowRule(RuntimeEnvironment.getApplication(), helper, edge, "+15550100"));
        // As first configured, a number the parent never messaged is refused.
        assertEquals(R.string.flow_edge_recipients_label, SmsReceiver.flowRule(RuntimeEnvironment.getApplication(), helper, edge, "+15550101"));
        config.IsOnlyRecipientsFromPrevious = false;
        // The changed config is set on the edge again before the next check.
        edge.setConditionConfig(config);
        assertEquals(0, SmsReceiver.flowRule(RuntimeEnvironment.getApplication(), helper, edge, "+15550101"));
        edge.ParentTaskStartedAt = new Date(System.currentTimeMillis() - 31 * 60_000);
        // At 31 minutes the limit has passed, so even the messaged number is refused with the
        // time-limit label.
        assertEquals(R.string.flow_edge_time_limit_label, SmsReceiver.flowRule(RuntimeEnvironment.getApplication(), helper, edge, "+15550100"));
    }

    /** A list assigned to a flow keeps its numbers from the flow's steps and extended actions. */
    @Test
    public void aFlowsExclusionListAppliesToItsSteps() throws Exception {
        // The step belongs to the flow through an edge; the other task belongs to no flow.
        EventModel step = replyTask(), other = replyTask();
        TaskFlow flow = new TaskFlow("Party");
        helper.getDaoTaskFlow().create(flow);
        TaskFlowEdge edge = new TaskFlowEdge();
        edge.Flow = flow;
        edge.Event = step;
        helper.getDaoTaskFlowEdge().create(edge);
        ExclusionList list = DatabaseOps.createExclusionList(helper, "Family");
        DatabaseOps.addContactToList(helper, list, DatabaseOps.createAppContact(helper.getDaoAppContact(), "+15550100", "", "Mum"));
        // The list is assigned to the flow rather than to the step.
        DatabaseOps.addFlowAssignment(helper, list, flow);

        assertEquals(1, AlarmReceiver.getExclusionItems(helper, step.Id).size());
        // A task outside the flow gets none of the flow's exclusion items.
        assertEquals(0, AlarmReceiver.getExclusionItems(helper, other.Id).size());
    }
}
