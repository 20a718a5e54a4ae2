/*
 * Robolectric tests that drive AlarmReceiver end to end. An SMS event is saved and scheduled
 * through CoreServiceManager, and its alarm is fired through the AlarmManager shadow. Idling the
 * main looper then runs the receiver. The outcome is read from the texts recorded by SentSms and
 * from the event stored afterwards. The database helper comes from ORMLite's static
 * OpenHelperManager, reset for each test. The cases cover a due send that meets exclusion lists, a
 * delayed one-off text, and re-arming after a reboot.
 */
package com.privitia.smartscheduler.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.ExclusionList;
import com.privitia.smartscheduler.models.db.ExclusionListAssignment;
import com.privitia.smartscheduler.models.db.ExclusionListItem;
import com.privitia.smartscheduler.models.db.SharedSmsContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers SentSms as the SmsManager shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmReceiverTest.SentSms.class)
public class AlarmReceiverTest {

    /** The host's SmsManager keeping every text sent, not only the last. */
    @Implements(SmsManager.class)
    public static class SentSms extends ShadowSmsManager {
        /**
         * Static, so it outlives any one shadow instance. release clears it after each test so
         * that one test's texts never show up in the next.
         */
        public static final List<String> sent = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent, PendingIntent delivered) {
            // Records "number: text" instead of sending. The intents are never fired, so no sent
            // or delivery callbacks happen.
            sent.add(to + ": " + text);
        }
    }

    final Context context = RuntimeEnvironment.getApplication();
    final DatabaseHelper helper;

    {
        // ORMLite keeps its helper in a static: one left by an earlier test holds that test's database.
        OpenHelperManager.setHelper(null);
        // Each getHelper here is matched by the releaseHelper call after the test, which keeps
        // ORMLite's usage count balanced.
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        // SmsManager keeps one default instance per process, bound to the shadow of the test that
        // made it: give it this test's recording shadow.
        ReflectionHelpers.setField(SmsManager.getDefault(), "__robo_data__", new SentSms());
    }

    @After
    public void release() {
        OpenHelperManager.releaseHelper();
        SentSms.sent.clear();
    }

    /**
     * Saves an SMS event repeating on the weekdays given as a string of DAY_OF_WEEK digits. After
     * saving, it adds each number through SharedSmsContacts as a pending recipient named by its
     * own number.
     */
    EventModel saveSmsEvent(Date doOn, String repeatDaily, boolean active, String... numbers) throws Exception {
        EventModel event = CoreServiceManager.createEmptyEvent(helper, ETaskType.sms);
        event.Description = "Meeting at 5";
        event.DoOnDate = doOn;
        event.RepeatType = ERepeatType.daily;
        event.RepeatDaily = repeatDaily;
        event.IsActived = active;
        CoreServiceManager.saveEvent(helper, event);
        for (String number : numbers)
            event.SharedSmsContacts.add(new SharedSmsContact(event, number, EEventSmsStatus.pending, number));
        return event;
    }

    /**
     * Puts one number into a new exclusion list, global or not, and assigns the list to the event
     * when one is given. A null event leaves the list assigned to nothing.
     */
    void exclude(String number, boolean global, EventModel assignedTo) throws Exception {
        AppContact contact = new AppContact();
        contact.PhoneNumber = number;
        helper.getDaoAppContact().create(contact);
        ExclusionList list = new ExclusionList();
        list.IsGlobalSystem = global;
        helper.getDaoExclusionList().create(list);
        helper.getDaoExclusionListItem().create(new ExclusionListItem(list, contact));
        if (assignedTo != null)
            helper.getDaoExclusionListAssignment().create(new ExclusionListAssignment(list, assignedTo));
    }

    /**
     * Finds the alarm whose PendingIntent targets AlarmReceiver with this event's id in the
     * "model" extra, or returns null when none is armed.
     */
    ShadowAlarmManager.ScheduledAlarm alarmOf(int eventId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(AlarmReceiver.class.getName()) && intent.getIntExtra("model", -1) == eventId)
                return alarm;
        }
        return null;
    }

    @Test
    public void smsEventDueNowSendsToItsRecipientsButNotExcludedOnesLogsAndMovesToItsNextWeekday() throws Exception {
        // Due one minute from now, with the next run two days later. The weekdays string joins
        // both DAY_OF_WEEK digits: Monday (2) and Wednesday (4), for example, give "24".
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MINUTE, 1);
        Calendar next = (Calendar) due.clone();
        next.add(Calendar.DAY_OF_YEAR, 2);
        String weekdays = "" + due.get(Calendar.DAY_OF_WEEK) + next.get(Calendar.DAY_OF_WEEK);
        EventModel event = saveSmsEvent(due.getTime(), weekdays, true, "+15550001", "+15550002", "+15550003", "+15550004");
        // 0003 is written with spaces and sits in a list assigned to the event, so matching must
        // ignore the spaces. 0004 sits in the global list. 0001's list is assigned to nothing, so
        // 0001 is still sent, which gives two sent and two skipped.
        exclude("+1 555 0003", false, event);
        exclude("+15550004", true, null);
        exclude("+15550001", false, null); // a list not assigned to the event
        CoreServiceManager.handleSchedule(context, helper, event);

        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(event.Id);
        assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);
        // Firing only broadcasts the PendingIntent; idling the main looper is what runs the
        // receiver and the work it posts.
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("+15550001: Meeting at 5", "+15550002: Meeting at 5"), SentSms.sent);
        EventModel fired = CoreServiceManager.getEvent(helper, event.Id);
        assertEquals("Sent to 2 recipients, 2 skipped (exclusion list)", fired.EventLogs.iterator().next().Body);
        assertNotNull(fired.LastExecute);
        // After the run, the event moves to the other listed weekday, two days on at the same
        // time, and a new alarm is armed for that moment.
        assertEquals(next.getTime(), fired.NextExecute);
        assertEquals(next.getTimeInMillis(), alarmOf(event.Id).triggerAtTime);
    }

    @Test
    public void delayedSendSendsItsOneTextAndLogsIt() throws Exception {
        // The event has no recipients and no weekdays. The delayed text carries its own number,
        // and the 30 and -1 arguments are passed as they stand.
        EventModel event = saveSmsEvent(new Date(), "", true);
        CoreServiceManager.delaySendSchedule(context, event, 30, -1, "Running late", "+15550009");
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Saving alone arms no alarm (the reboot test checks this), so the next pending alarm is
        // the delayed send's.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("+15550009: Running late"), SentSms.sent);
        // The log lands on the event that was passed in and names only the one number.
        assertEquals("Sent to +15550009", CoreServiceManager.getEvent(helper, event.Id).EventLogs.iterator().next().Body);
    }

    @Test
    public void rebootReArmsTheActiveEventsOnly() throws Exception {
        Calendar due = Calendar.getInstance();
        // Three hours ahead. The weekday is read from that moment, so it stays right even if the
        // time crosses midnight.
        due.add(Calendar.HOUR, 3);
        String weekday = "" + due.get(Calendar.DAY_OF_WEEK);
        EventModel active = saveSmsEvent(due.getTime(), weekday, true, "+15550001");
        EventModel inactive = saveSmsEvent(due.getTime(), weekday, false, "+15550001");
        // Saving arms nothing, so the alarm found after the broadcast was set by the boot
        // handling.
        assertNull(alarmOf(active.Id));

        // Delivered to the receivers declared for BOOT_COMPLETED; the idle call lets them run.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(due.getTimeInMillis(), alarmOf(active.Id).triggerAtTime);
        assertNull(alarmOf(inactive.Id));
    }
}
