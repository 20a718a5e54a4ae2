/*
 * Runs whole task-screen journeys through MainActivity under Robolectric: it opens the new-task
 * menu, types into the fields, sets the date and time through the real picker dialogs, and saves.
 * Each helper goes through screen(), which idles the main looper first, so it always acts on
 * whichever fragment is current. Results are read back three ways: from the database through
 * DatabaseOps, from the shadow AlarmManager by the "model" extra of each alarm, and from the task
 * list's rows. One test also signs in, syncs an e-mail task to a ReplacementServer and checks the
 * mails it sends.
 */
package com.privitia.smartscheduler.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.activities.SignInTest;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.receivers.EventSyncReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import helpers.DatabaseOps;
import stubserver.ReplacementServer;
import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {
    /**
     * Most tests grant these before saving so that save raises no permission dialog. The refusal
     * test leaves them ungranted and passes this same array back as the request result, so order
     * and length matter there.
     */
    static final String[] SMS_PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALL_LOG};
    MainActivity main;

    /** A later run on a fresh database. */
    @Before
    public void laterRun() {
        // Sets up the same state as a returning user: onboarding done, and a new database helper
        // for each test.
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        OpenHelperManager.setHelper(null);
    }

    /** The launcher. */
    void launch() {
        // Uses the launch intent from the package manager, so MainActivity starts exactly as the
        // launcher would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privitia.smartscheduler");
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    View screen() {
        shadowOf(Looper.getMainLooper()).idle();
        // requireView throws if the current fragment has no view, so a helper called after
        // navigating away fails loudly.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).requireView();
    }

    /** Taps the task list's new-task button, then the item of that label in its menu. */
    void newTask(String label) {
        newTaskFromMenu(label);
        screen();
        // The action bar title must equal the menu label, which proves the editor for that task
        // type opened.
        assertEquals(label, main.getSupportActionBar().getTitle().toString());
    }

    /**
     * The new-task FAB is a group whose child 1 is the toggle button and whose child 0 holds the
     * menu buttons. The loop does not stop at the first match, so every button with that exact
     * label is clicked.
     */
    void newTaskFromMenu(String label) {
        ViewGroup fab = screen().findViewById(R.id.fabNewTask);
        fab.getChildAt(1).performClick();
        ViewGroup menu = (ViewGroup) fab.getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((Button) menu.getChildAt(i)).getText().toString().equals(label))
                menu.getChildAt(i).performClick();
        }
    }

    void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    void choose(int spinnerId, int position) {
        ((Spinner) screen().findViewById(spinnerId)).setSelection(position);
    }

    /** Sets the date and time through the screen's date and time dialogs. */
    void pickDateTime(Calendar at) {
        // The date dialog is confirmed before the time label is tapped, so the chosen day is in
        // place when the time is set.
        screen().findViewById(R.id.lblTaskDate).performClick();
        // latestDialog idles the looper first, so the dialog opened by the click has been shown.
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen().findViewById(R.id.lblTaskTime).performClick();
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static android.app.Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    void save() {
        // Idles after the tap so that saving, scheduling and any navigation back to the list all
        // finish before assertions run.
        screen().findViewById(R.id.btnTaskSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS task for two numbers, due at "due" and repeating on its weekday and the next. */
    void makeSmsTask(Calendar due) {
        newTask("Send SMS");
        type(R.id.txtTaskTitle, "Standup");
        type(R.id.txtTaskMessage, "Standup in 5");
        type(R.id.txtTaskRecipients, "+15550100, +15550101");
        pickDateTime(due);
        // Repeat position 1 is the daily type, as the first test checks through ERepeatType.daily.
        choose(R.id.spnTaskRepeat, 1);
        ViewGroup days = screen().findViewById(R.id.layTaskDays);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, while the day checkboxes are indexed from 0. For
        // a Saturday due date (7), day - 1 = 6 ticks Saturday and 7 % 7 = 0 ticks Sunday, which is
        // the next day.
        int day = due.get(Calendar.DAY_OF_WEEK);
        ((CheckBox) days.getChildAt(day - 1)).setChecked(true);
        ((CheckBox) days.getChildAt(day % 7)).setChecked(true);
        save();
    }

    /**
     * Seconds and milliseconds are zeroed because the pickers set only hour and minute, so alarm
     * times can be compared exactly.
     */
    static Calendar minutesAhead(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /**
     * Returns the first stored event with that title, or null when none is stored; the refusal
     * tests rely on the null.
     */
    EventModel stored(String title) {
        for (EventModel event : DatabaseOps.getAllEvents(main.getHelper()))
            if (event.Title.equals(title))
                return event;
        return null;
    }

    /**
     * Finds the alarm whose PendingIntent carries the event's Id in the "model" extra. Alarms
     * without that extra read as -1 and never match, and null means no alarm is scheduled.
     */
    static ShadowAlarmManager.ScheduledAlarm alarmOf(EventModel event) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("model", -1) == event.Id)
                return alarm;
        }
        return null;
    }

    /**
     * Builds a fresh view for the row and joins its two text lines with " | ", so an empty second
     * line leaves a trailing "| ".
     */
    String row(int position) {
        ListView list = screen().findViewById(R.id.lstTasks);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void aUserMakesAnSmsTaskOnTwoWeekdaysAndAnAlarmEveryTwoDaysBothListedAndScheduled() {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SMS_PERMISSIONS);
        Calendar due = minutesAhead(2);
        makeSmsTask(due);
        newTask("Alarm");
        type(R.id.txtTaskTitle, "Water plants");
        // Repeat position 2 with every "2" and unit position 1 makes the alarm repeat every two
        // days, as the trigger checks below show.
        choose(R.id.spnTaskRepeat, 2);
        type(R.id.txtTaskEvery, "2");
        choose(R.id.spnTaskEveryType, 1);
        // Taken just before saving, to the minute, as the base time for the alarm's expected
        // trigger.
        Calendar start = minutesAhead(0);
        save();

        EventModel sms = stored("Standup");
        assertEquals(2, sms.SharedSmsContacts.size());
        assertEquals(ERepeatType.daily, sms.RepeatType);
        assertEquals(due.getTimeInMillis(), alarmOf(sms).triggerAtTime);
        EventModel alarm = stored("Water plants");
        // The first trigger is two days after the start time, not the start itself.
        start.add(Calendar.DAY_OF_YEAR, 2);
        assertEquals(start.getTimeInMillis(), alarmOf(alarm).triggerAtTime);
        assertEquals(2, ((ListView) screen().findViewById(R.id.lstTasks)).getAdapter().getCount());
        // Row 0 is the SMS task; its second line shows the next run in the app's date-time format.
        assertEquals("Standup | Next run: " + com.privitia.smartscheduler.Uti.GetDateTimeString(due.getTime()), row(0));

        // The alarm goes off: the receiver moves it two days on and the list shows the new run.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).fireAlarm(alarmOf(alarm));
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the alarm two days on from its earlier trigger gives start plus four days in all.
        start.add(Calendar.DAY_OF_YEAR, 2);
        assertEquals("Water plants | Next run: " + com.privitia.smartscheduler.Uti.GetDateTimeString(start.getTime()), row(1));
    }

    @Test
    public void anEditedTaskShowsItsChangeAndMovesItsAlarm() {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SMS_PERMISSIONS);
        makeSmsTask(minutesAhead(2));
        ((ListView) screen().findViewById(R.id.lstTasks)).performItemClick(null, 0, 0);
        assertEquals("+15550100, +15550101", ((EditText) screen().findViewById(R.id.txtTaskRecipients)).getText().toString());
        type(R.id.txtTaskTitle, "Standup moved");
        Calendar later = minutesAhead(10);
        pickDateTime(later);
        save();

        assertTrue(row(0).startsWith("Standup moved | "));
        // The alarm found by the same event Id now fires at the new time, so editing replaced the
        // old schedule.
        assertEquals(later.getTimeInMillis(), alarmOf(stored("Standup moved")).triggerAtTime);
    }

    @Test
    public void aMistypedNumberIsRefusedWithTheBuildersMessage() {
        launch();
        newTask("Send SMS");
        type(R.id.txtTaskTitle, "Standup");
        // The second entry is not a valid number, so saving must fail as a whole.
        type(R.id.txtTaskRecipients, "+15550100, 555-O1O1");
        save();
        assertEquals(main.getString(R.string.flow_recipients_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(stored("Standup"));
        // The save button is still found, which means the editor stayed open after the refusal.
        assertNotNull(screen().findViewById(R.id.btnTaskSave));
    }

    /** Saving asks for the SMS permissions; refused, the task list says what that means. */
    @Test
    public void refusedSmsPermissionsAreToldOnTheTaskList() {
        launch();
        // No permissions are granted here, so the save stores the task and then asks for them.
        makeSmsTask(minutesAhead(2));
        assertNotNull(stored("Standup"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int[] refused = new int[SMS_PERMISSIONS.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Feeds back a result that refuses every permission, as the system would after the user
        // declines.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, SMS_PERMISSIONS, refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.msg_sms_permission_refused), ShadowToast.getTextOfLatestToast());
    }

    /** A reply task keeps its option, list and condition as the builder keeps a reply step's. */
    @Test
    public void replyAndForwardTasksKeepTheirRules() {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SMS_PERMISSIONS);
        newTask("SMS auto reply");
        // Reply tasks hide the schedule section and, as checked below, get no alarm and an empty
        // second row line.
        assertEquals(View.GONE, screen().findViewById(R.id.layTaskSchedule).getVisibility());
        type(R.id.txtTaskTitle, "Where");
        type(R.id.txtTaskMessage, "On my way");
        // Spinner position 0 maps to EReplyOption.list, and condition position 1 maps to contain.
        choose(R.id.spnTaskReplyOption, 0);
        type(R.id.txtTaskRecipients, "+15550100");
        choose(R.id.spnTaskCondition, 1);
        type(R.id.txtTaskKeyword, "where");
        save();
        EventModel reply = stored("Where");
        // The reply rules are kept as JSON in TaskTypeCommonValue and read back through
        // TaskExtraData.
        TaskExtraData data = TaskExtraData.fromJson(reply.TaskTypeCommonValue);
        assertEquals(EReplyOption.list, data.ReplyOption);
        assertEquals(EConditionCondition.contain, data.Conditions.get(0).Condition);
        assertEquals("where", data.Conditions.get(0).Value);
        assertEquals("+15550100", reply.SharedSmsContacts.iterator().next().PhoneNumber);
        assertNull(alarmOf(reply));
        assertEquals("Where | ", row(0));

        newTask("Forward SMS");
        type(R.id.txtTaskTitle, "Fwd");
        // A forward target that is not a phone number is refused with a toast; the editor stays
        // open, so the next save uses the same screen.
        type(R.id.txtTaskMessage, "my boss");
        save();
        assertEquals(main.getString(R.string.msg_valid_forward_to_new), ShadowToast.getTextOfLatestToast());
        type(R.id.txtTaskMessage, "+15550199");
        save();
        assertTrue(TaskExtraData.fromJson(stored("Fwd").TaskTypeCommonValue).IsForward);
    }

    /** Signed in, an e-mail task goes up with the sync and the server sends it when it is due. */
    @Test
    public void anEmailTaskIsSyncedAndTheServerMailsItsTwoAddressesWhenDue() throws Exception {
        ReplacementServer server = new ReplacementServer();
        // Listens on the port of the configured server end point, so the app's requests reach this
        // server.
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_end_point)).getPort());
        try {
            // Writes a signed-in account before launch; the wait below confirms that the activity
            // picks it up.
            RuntimeEnvironment.getApplication().getSharedPreferences("signin_standin", 0).edit()
                    .putString("account", "ann@example.com").putBoolean("signed_in", true).commit();
            launch();
            SignInTest.waitFor(main::getIsSignedIn);
            newTaskFromMenu("Send e-mail");
            ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The server is to send as the user: Google's sign-in asks for the send-mail grant.
            Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
            String session = AppSetting.getInstant(main).getAppToken();
            shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            // A new app token shows that the sign-in result was handled; the old token is kept
            // only for this comparison.
            SignInTest.waitFor(() -> !AppSetting.getInstant(main).getAppToken().equals(session));
            assertTrue(AppSetting.getInstant(main).getIsCheckedSendEmail());

            type(R.id.txtTaskTitle, "Report");
            type(R.id.txtTaskMessage, "See the attached report");
            type(R.id.txtTaskRecipients, "bob@example.com, cy@example.com");
            Calendar due = minutesAhead(1);
            pickDateTime(due);
            save();
            EventModel task = stored("Report");
            // A task for a signed-in user is marked for the cloud and waits for a sync.
            assertTrue(task.IsCloud && task.IsNeedToSync);
            AlarmManager alarms = main.getSystemService(AlarmManager.class);
            // Fires only the alarms aimed at EventSyncReceiver, so the task's own alarm stays
            // pending until later.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
                if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(EventSyncReceiver.class.getName()))
                    shadowOf(alarms).fireAlarm(alarm);
            // The sync clears IsNeedToSync once the server has the task.
            SignInTest.waitFor(() -> !stored("Report").IsNeedToSync);

            // One second before the due time nothing is sent; at the due time there is one mail
            // per recipient, in the order they were typed.
            server.sendDueMails(due.getTimeInMillis() - 1000);
            assertTrue(server.mails().isEmpty());
            server.sendDueMails(due.getTimeInMillis());
            List<JsonObject> mails = server.mails();
            assertEquals(2, mails.size());
            assertEquals("ann@example.com", mails.get(0).get("from").getAsString());
            assertEquals("bob@example.com", mails.get(0).get("to").getAsString());
            assertEquals("cy@example.com", mails.get(1).get("to").getAsString());
            assertEquals("See the attached report", mails.get(1).get("body").getAsString());
            // The phone's own alarm for it says the server sends it.
            shadowOf(alarms).fireAlarm(alarmOf(task));
            shadowOf(Looper.getMainLooper()).idle();
            // The notification is posted under the task's Id, and its text says the server sends
            // the mail.
            assertEquals(main.getString(R.string.event_log_email_by_server), shadowOf(main.getSystemService(NotificationManager.class))
                    .getNotification(task.Id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            // The server is stopped even if an assertion fails, which frees the port for the next
            // test.
            server.stop();
        }
    }

    @Test
    public void signedOutAnEmailTaskAsksToSignIn() {
        launch();
        newTaskFromMenu("Send e-mail");
        // Signed out, choosing the e-mail task shows a sign-in-required dialog instead of the
        // editor.
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.msg_need_login_required),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The FAB is still on screen, so the task list stayed in place.
        assertTrue(screen().findViewById(R.id.fabNewTask) != null);
    }
}
