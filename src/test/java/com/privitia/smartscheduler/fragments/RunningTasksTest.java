/*
 * Drives the app's own screens under Robolectric to build reply tasks, message-app tasks and
 * flows, then runs them the way the device would. It broadcasts incoming SMS to the receiver and
 * fires due alarms from the shadow AlarmManager, draining the main looper after each so the work
 * they post has finished before the asserts. Outgoing SMS are caught by the SentSms shadow in a
 * static list, which every test compares and clearSent empties. The screens are built through
 * helper instances of TaskScreenTest and TaskFlowBuilderFragmentTest, whose setup methods are
 * called by hand. Results are read back through DatabaseOps.
 */
package com.privitia.smartscheduler.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.receivers.AlarmReceiverTest.SentSms;
import com.privitia.smartscheduler.receivers.SmsReceiverTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import helpers.DatabaseOps;

/** Tasks and flows at work: made on their screens, then run by alarms and incoming SMS as the phone delivers them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SentSms.class)
public class RunningTasksTest {
    /**
     * The Robolectric application; every broadcast and system service in these tests comes from
     * it.
     */
    final Context context = RuntimeEnvironment.getApplication();

    {
        // Runs for each test instance before its test and sets the field Robolectric keeps a
        // shadow in, so calls on the default SmsManager land in a new SentSms shadow.
        ReflectionHelpers.setField(SmsManager.getDefault(), "__robo_data__", new SentSms());
    }

    /**
     * SentSms.sent is static, so without this one test's sends would show up in the next test's
     * assertions.
     */
    @After
    public void clearSent() {
        SentSms.sent.clear();
    }

    /**
     * Builds the incoming SMS with SmsReceiverTest.smsFrom and sends it as a broadcast, then idles
     * the main looper so the receiver and anything it posts have run before the caller asserts.
     */
    void receive(String from, String text) {
        context.sendBroadcast(SmsReceiverTest.smsFrom(from, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the due alarms (the delayed sends and the flow's next steps), as the phone does. */
    void fireAlarms() {
        // Makes one pass over the alarms due now and does not idle between firings, so an alarm
        // scheduled during the pass waits for the next call.
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Iterates over a copy because firing an alarm can schedule or cancel others, which
        // changes the shadow's list during the loop.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            // Two seconds of slack count an alarm as due: one set for now+1500 ms fires, one set a
            // minute ahead does not. The contains check skips an alarm that an earlier firing in
            // the same pass cancelled.
            if (alarm.triggerAtTime <= System.currentTimeMillis() + 2000 && shadowOf(alarms).getScheduledAlarms().contains(alarm))
                shadowOf(alarms).fireAlarm(alarm);
        }
        // Lets the receivers that the fired alarms started finish their work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Notifications currently posted, as the shadow NotificationManager records them.
     */
    List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void anIncomingSmsIsAnsweredByAReplyTaskMadeOnTheTaskScreenWhichNotifies() {
        TaskScreenTest screen = new TaskScreenTest();
        screen.laterRun();
        screen.launch();
        // The task sends SMS, so the permissions are granted before the task is made and run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TaskScreenTest.SMS_PERMISSIONS);
        screen.newTask("SMS auto reply");
        screen.type(R.id.txtTaskTitle, "Where");
        screen.type(R.id.txtTaskMessage, "On my way");
        // Index 1 of the condition spinner, so the reply is sent only when the keyword below
        // appears in the message.
        screen.choose(R.id.spnTaskCondition, 1); // contains
        screen.type(R.id.txtTaskKeyword, "where");
        screen.save();

        // "Where are you?" holds the keyword "where" in another case and gets a reply. "Call me"
        // lacks it, and the one-entry list below shows it got none.
        receive("+15550100", "Where are you?");
        receive("+15550101", "Call me");
        // Lets any reply the receiver sends later by alarm go out as well.
        fireAlarms();

        // SentSms records each send as "number: text".
        assertEquals(List.of("+15550100: On my way"), SentSms.sent);
        EventModel task = screen.stored("Where");
        assertEquals("Sent to +15550100", task.EventLogs.iterator().next().Body);
        // The reply's notification is expected to be the first one posted.
        Notification shown = notifications().get(0);
        assertEquals("Where", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sent to +15550100", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aWhatsAppTaskHandsItsTextToWhatsAppForEachRecipient() {
        TaskScreenTest screen = new TaskScreenTest();
        screen.laterRun();
        screen.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TaskScreenTest.SMS_PERMISSIONS);
        screen.newTaskFromMenu("Send WhatsApp");
        screen.type(R.id.txtTaskTitle, "Standup");
        screen.type(R.id.txtTaskMessage, "Standup in 5");
        // One recipient is typed with a plus sign and spaces, to show both are stripped from the
        // number put into the link.
        screen.type(R.id.txtTaskRecipients, "+1 555 0100, +15550101");
        screen.pickDateTime(TaskScreenTest.minutesAhead(1));
        screen.save();
        // Fires only this task's alarm: it is set a minute ahead, beyond the two-second window
        // that fireAlarms allows.
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(TaskScreenTest.alarmOf(screen.stored("Standup")));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> handed = new ArrayList<>();
        // Drains every activity the app started and keeps the data links of those aimed at the
        // com.whatsapp package.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if ("com.whatsapp".equals(started.getPackage()))
                handed.add(started.getData().toString());
        // Sorted because the order in which the recipients are handled is not asserted. The text's
        // space appears in the link as %20.
        handed.sort(null);
        assertEquals(List.of("https://api.whatsapp.com/send?phone=15550100&text=Standup%20in%205",
                "https://api.whatsapp.com/send?phone=15550101&text=Standup%20in%205"), handed);
        // No SMS goes out for this task type.
        assertTrue(SentSms.sent.isEmpty());
    }

    // ---- the flow "SMS to two numbers, then a reply step on 'yes'" ----

    static void idle() {
        // Drains the main looper so posted dialog, fragment and view work has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the n-th coloured word of the open step's sentence and types text into its sheet. */
    static void fillChip(View sheet, int n, String text) {
        // The sheet's sentence carries one ClickableSpan per coloured word; n counts them in text
        // order and must be below their number.
        TextView sentence = sheet.findViewById(R.id.flowStepEasyTxtSentence);
        ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ClickableSpan.class)[n].onClick(sentence);
        // The chip's text dialog is expected to be the dialog opened last.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.bsFlowChipTextInput)).setText(text);
        ((BottomAppBar) input.findViewById(R.id.bsFlowChipTextBottomBar)).getMenu().findItem(R.id.menu_apply).getActionView().performClick();
        // Lets the applied text reach the sentence before the next chip is tapped.
        idle();
    }

    /**
     * Adds a number to the recipients of whichever sheet is open on the builder at the moment.
     */
    static void typeRecipient(TaskFlowBuilderFragment builder, String number) {
        builder.recipientsBinding.flowRecipientsBtnAdd.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0); // enter manually
        idle();
        // The manual-entry item opens this dialog; its positive button adds the typed number.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.flowRecipientTxtPhone)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Finds the sheet fragment the builder opened under that tag; it must already be committed,
     * hence the idle first.
     */
    static View sheet(TaskFlowBuilderFragment builder, String tag, int type) {
        idle();
        View sheet = builder.getChildFragmentManager().findFragmentByTag(tag).requireView();
        ((Spinner) sheet.findViewById(R.id.flowStepEasySpnType)).setSelection(type);
        // Lets the sheet rebuild its sentence and fields for the chosen type before the caller
        // fills them.
        idle();
        return sheet;
    }

    /**
     * Clicks the action view of the full-screen sheet's apply item, not the menu item, and idles
     * so the step reaches the builder.
     */
    static void apply(View sheet) {
        ((BottomAppBar) sheet.findViewById(R.id.flowFullScreenBottomBar)).getMenu().findItem(R.id.menu_apply)
                .getActionView().performClick();
        idle();
    }

    @Test
    public void aFlowStartedFromTheFlowsTabAnswersTheYesRepliesOfItsRecipientsWithinTheLimitAndLogsTheRun() throws Exception {
        TaskFlowBuilderFragmentTest app = new TaskFlowBuilderFragmentTest();
        // Called by hand, since it is the other test class's setup; it fills in app.main and
        // app.db.
        app.paidUser();
        ((BottomNavigationView) app.main.findViewById(R.id.mainNavigation)).setSelectedItemId(R.id.nav_flows);
        idle();
        app.main.findViewById(R.id.flowBtnAdd).performClick();
        // After the add button, the builder fragment is the one shown.
        TaskFlowBuilderFragment builder = (TaskFlowBuilderFragment) TaskFlowListFragmentTest.shown(app.main);
        builder.binding.flowTxtTitle.setText("Party");
        builder.binding.flowBtnSelectRootTask.performClick();
        // The root step SMSes both numbers typed below; they become the only senders whose replies
        // the child step accepts.
        View root = sheet(builder, TaskFlowBuilderFragment.TAG_ROOT_EASY_ADD, 1); // send an SMS
        ((EditText) root.findViewById(R.id.flowStepEasyTitleInput)).setText("Invite");
        fillChip(root, 0, "Party tonight?");
        typeRecipient(builder, "+15550100");
        typeRecipient(builder, "+15550101");
        apply(root);
        builder.binding.flowBtnAddChildToRoot.performClick();
        View step = sheet(builder, TaskFlowBuilderFragment.TAG_EASY_ADD, 0); // reply
        ((EditText) step.findViewById(R.id.flowStepEasyTitleInput)).setText("Welcome");
        ((SwitchCompat) step.findViewById(R.id.flowStepEasyChkCondition)).setChecked(true);
        idle();
        fillChip(step, 1, "yes"); // {matchtype} stays "equals"
        fillChip(step, 2, "See you there");
        ((SwitchCompat) step.findViewById(R.id.flowEdgeChkTimeLimit)).setChecked(true);
        ((EditText) step.findViewById(R.id.flowEdgeTxtTimeLimitValue)).setText("30");
        ((Spinner) step.findViewById(R.id.flowEdgeSpnTimeLimitUnit)).setSelection(0); // minutes
        // The reply step answers only replies that arrive within 30 minutes of the root step's
        // run.
        apply(step);
        // An extra action of the reply step: an SMS to the host each time a reply is sent.
        builder.edgeAdapter.getView(0, null, builder.binding.flowLstEdges).findViewById(R.id.edgeExtendedActionsContainer).performClick();
        idle();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.flowEaBtnAdd).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // send SMS
        idle();
        // The action editor is the fragment added under this tag; its recipients go through the
        // same typeRecipient helper.
        View action = builder.getChildFragmentManager().findFragmentByTag("flowEaSendEditor").requireView();
        ((EditText) action.findViewById(R.id.flowEaTxtMessage)).setText("A guest is coming");
        typeRecipient(builder, "+15550111");
        apply(action);
        actions.dismiss();
        app.menu(R.id.menu_save);

        TaskFlowListFragment flows = (TaskFlowListFragment) TaskFlowListFragmentTest.shown(app.main);
        // Item 1 of the flow row's menu activates the flow, and item 0 then starts it at once
        // after the confirmation.
        TaskFlowListFragmentTest.pickOption(flows.binding.flowLstFlows, 0, 1); // activate
        TaskFlowListFragmentTest.pickOption(flows.binding.flowLstFlows, 0, 0); // start now
        TaskFlowBuilderFragmentTest.confirm();
        // The root step's sends are due at once, so this pass sends both invitations.
        fireAlarms();
        assertEquals(List.of("+15550100: Party tonight?", "+15550101: Party tonight?"), SentSms.sent);

        receive("+15550100", "Yes");
        // The flow never messaged this number, so its reply is skipped and logged as such.
        receive("+15550199", "yes"); // not messaged by the flow
        fireAlarms();
        TaskFlow flow = DatabaseOps.getTaskFlows(app.db).get(0);
        TaskFlowEdge reply = DatabaseOps.getFlowEdges(app.db, flow.Id).get(1);
        // Moves the root step's start back 31 minutes, past the 30-minute limit and clear of the
        // boundary, so the next "yes" arrives too late.
        reply.ParentTaskStartedAt = new Date(reply.ParentTaskStartedAt.getTime() - 31 * 60_000); // half an hour on
        app.db.getDaoTaskFlowEdge().update(reply);
        receive("+15550101", "yes");
        fireAlarms();
        // The asserted order puts the extra action's SMS to the host ahead of the reply to the
        // guest it was triggered by.
        assertEquals(List.of("+15550100: Party tonight?", "+15550101: Party tonight?", "+15550111: A guest is coming",
                "+15550100: See you there"), SentSms.sent);
        assertTrue(notifications().isEmpty()); // flow steps do not notify

        app.open(flow.Id);
        app.menu(R.id.menu_view_logs);
        String log = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The log dialog shows one entry per run or skip, separated by blank lines; five are
        // expected.
        List<String> rows = List.of(log.split("\n\n"));
        assertEquals(5, rows.size());
        // Each pattern is a regular expression, with the plus escaped and .* standing for a line
        // the test does not pin down. Only the accepted "Yes" passes the reply step; the stranger
        // and the late reply are skipped with their reasons.
        for (String row : List.of("Passed\nContact: \\+15550100\n.*", "Passed\nContact: \\+15550101\n.*",
                "Passed\nInvite → Welcome\nContact: \\+15550100\n.*\nYes",
                "Skipped\nInvite → Welcome\nContact: \\+15550199\n.*\nOnly the recipients of the previous step",
                "Skipped\nInvite → Welcome\nContact: \\+15550101\n.*\nTime limit"))
            assertTrue(log, rows.stream().anyMatch(shown -> shown.matches(row)));
    }
}
