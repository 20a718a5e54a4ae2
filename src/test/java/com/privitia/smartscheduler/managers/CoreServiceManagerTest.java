/*
 * Robolectric tests of the static CoreServiceManager calls, run against a real DatabaseHelper.
 * They cover saving an event with email and SMS recipients and saving it again, and working out
 * the next run for one-time, weekday and every-N events. They also cover the live list that
 * switches off events past their StopDate, and the reminder search. Each test builds events
 * through createEmptyEvent and saveEvent, then changes fields on the in-memory object. Each reads
 * the row back by id with getEvent, so the assertions see what was stored rather than what was
 * set. The scheduling checks also look at the alarms recorded by the AlarmManager shadow.
 */
package com.privitia.smartscheduler.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.models.EEventEmailStatus;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.EEventStatus;
import com.privitia.smartscheduler.models.ERepeatEveryType;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.FilterModel;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceManagerTest {

    /**
     * JUnit makes a new instance for each test, so every test opens its own helper, and close
     * releases it afterwards.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(context);

    @After
    public void close() {
        db.close();
    }

    /**
     * The event and the status are left null here, and the read-back check expects saving to mark
     * each recipient pending.
     */
    private static SharedSmsContact sms(String number, String name) {
        return new SharedSmsContact(null, number, null, name);
    }

    /**
     * Maps number to name in a TreeMap so that toString lists the recipients sorted by number,
     * which gives a fixed string to compare. It also fails the test if any recipient is not
     * pending. Duplicate numbers would collapse to the last name seen.
     */
    private Map<String, String> recipients(EventModel event) {
        Map<String, String> byNumber = new TreeMap<>();
        for (SharedSmsContact c : event.SharedSmsContacts) {
            assertEquals(EEventSmsStatus.pending, c.Status);
            byNumber.put(c.PhoneNumber, c.FriendlyName);
        }
        return byNumber;
    }

    /** Every table is created; an event saved with its shares and recipients reads back whole. */
    @Test
    public void eventWithSharedContactsReadsBackWhole() throws Exception {
        // Counting each DAO's rows proves that its table exists and starts empty, since countOf on
        // a missing table throws and fails the test.
        for (Dao<?, ?> dao : Arrays.<Dao<?, ?>>asList(db.getDaoEvent(), db.getDaoSharedContact(), db.getDaoSharedSmsContact(),
                db.getDaoEventLog(), db.getDaoTaskExeCount(), db.getDaoContactGroup(), db.getDaoContactGroupItem(),
                db.getDaoTaskFlow(), db.getDaoTaskFlowEdge(), db.getDaoTaskFlowExtendedAction(), db.getDaoTaskFlowLog(),
                db.getDaoAppContact(), db.getDaoExclusionList(), db.getDaoExclusionListItem(), db.getDaoExclusionListAssignment()))
            assertEquals(0, dao.countOf());

        EventModel event = CoreServiceManager.createEmptyEvent(db, ETaskType.sms);
        event.Title = "Rent";
        event.RepeatType = ERepeatType.every;
        event.EveryType = ERepeatEveryType.week;
        event.EveryTypeValue = 2;
        assertTrue(CoreServiceManager.saveEvent(db, event, Collections.singletonList("ann@example.org"),
                new ArrayList<>(Arrays.asList(sms("+15550100", "Ann"), sms("+15550101", "Bob")))));

        // Read back from the database by id rather than taken from the in-memory event, so each
        // assertion below checks a stored value.
        EventModel back = CoreServiceManager.getEvent(db, event.Id);
        assertEquals("Rent", back.Title);
        assertEquals(event.EventKey, back.EventKey);
        assertEquals(ETaskType.sms, back.TaskType);
        assertEquals(ERepeatEveryType.week, back.EveryType);
        // A saved event that was never scheduled stays in init.
        assertEquals(EEventStatus.init, back.Status);
        assertEquals(1, back.SharedContacts.size());
        assertEquals("ann@example.org", back.SharedContacts.iterator().next().Email);
        assertEquals(EEventEmailStatus.init, back.SharedContacts.iterator().next().Status);
        assertEquals("{+15550100=Ann, +15550101=Bob}", recipients(back).toString());

        // Saved again: a kept number takes its new name, a dropped one goes, a new one comes.
        CoreServiceManager.saveEvent(db, back, null, new ArrayList<>(Arrays.asList(sms("+15550100", "Annie"), sms("+15550102", "Cy"))));
        assertEquals("{+15550100=Annie, +15550102=Cy}", recipients(CoreServiceManager.getEvent(db, event.Id)).toString());
        // Two rows in the whole table show that the dropped recipient was deleted and the kept one
        // was updated in place rather than added again.
        assertEquals(2, db.getDaoSharedSmsContact().countOf());
    }

    /**
     * Saves an alarm-type event with no recipients. Fields set on the returned object afterwards
     * are not stored by this call: the scheduling tests hand them to handleSchedule in memory, and
     * the other tests store them with updateEventOnly.
     */
    private EventModel saved(ERepeatType repeat, Date doOn) throws Exception {
        EventModel event = CoreServiceManager.createEmptyEvent(db, ETaskType.alarm);
        event.RepeatType = repeat;
        event.DoOnDate = doOn;
        CoreServiceManager.saveEvent(db, event);
        return event;
    }

    /**
     * Calendar.add in the default time zone, so a day step keeps the wall-clock time and carries
     * past month and year ends.
     */
    private static Date shift(Date from, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(field, amount);
        return c.getTime();
    }

    /** Schedules the event and checks the stored next run, its started state and the alarm. */
    private void assertNext(EventModel event, Date expected) throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertTrue(CoreServiceManager.handleSchedule(context, db, event));
        EventModel back = CoreServiceManager.getEvent(db, event.Id);
        assertEquals(expected, back.NextExecute);
        assertEquals(EEventStatus.started, back.Status);
        // Any alarm at the expected millisecond counts, because alarms armed earlier in the same
        // test stay in the shadow's list.
        assertTrue(Shadows.shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == expected.getTime()));
    }

    /** One-time: at DoOnDate when it is ahead, refused when past. */
    @Test
    public void oneTimeEventRunsAtItsDateUnlessPast() throws Exception {
        Date now = new Date();
        // One hour in the past: scheduling is refused, and the event stays in init instead of
        // becoming started.
        EventModel past = saved(ERepeatType.no, shift(now, Calendar.HOUR, -1));
        assertFalse(CoreServiceManager.handleSchedule(context, db, past));
        assertEquals(EEventStatus.init, CoreServiceManager.getEvent(db, past.Id).Status);

        EventModel ahead = saved(ERepeatType.no, shift(now, Calendar.HOUR, 1));
        // One hour ahead: the next run is DoOnDate itself, to the millisecond.
        assertNext(ahead, ahead.DoOnDate);
    }

    /** Weekdays: the first listed weekday from now at DoOnDate's time, then a week later. */
    @Test
    public void weekdayEventRunsOnTheNextListedDay() throws Exception {
        // The start is three days back and the expected run is two days ahead (the start plus
        // five), both at the same time of day. DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday. So if today is a Wednesday, the start falls on a Sunday, the expected day is a
        // Friday, and RepeatDaily becomes "6".
        Date start = shift(new Date(), Calendar.DAY_OF_YEAR, -3);
        Date expected = shift(start, Calendar.DAY_OF_YEAR, 5);
        Calendar day = Calendar.getInstance();
        day.setTime(expected);
        EventModel event = saved(ERepeatType.daily, start);
        event.RepeatDaily = String.valueOf(day.get(Calendar.DAY_OF_WEEK));
        assertNext(event, expected);

        // Only one weekday is listed, so moving on from that run lands exactly seven days later at
        // the same time.
        CoreServiceManager.processNextEventDailyType(context, db, event);
        assertEquals(shift(expected, Calendar.DAY_OF_YEAR, 7), CoreServiceManager.getEvent(db, event.Id).NextExecute);
    }

    /** Every N units: the first step from DoOnDate not before now, then one step on. */
    @Test
    public void everyNEventStepsFromItsStart() throws Exception {
        Date now = new Date();
        // DoOnDate is ten days back plus one hour, repeating every 3 days. The steps at +3, +6 and
        // +9 days are past (+9 is one day back plus one hour). The first step not before now is
        // +12, two days and an hour ahead, and the step after it is +15.
        EventModel days = saved(ERepeatType.every, shift(shift(now, Calendar.DAY_OF_YEAR, -10), Calendar.HOUR, 1));
        days.EveryType = ERepeatEveryType.day;
        days.EveryTypeValue = 3;
        assertNext(days, shift(days.DoOnDate, Calendar.DAY_OF_YEAR, 12));
        CoreServiceManager.processNextEventRepeatType(context, db, days);
        assertEquals(shift(days.DoOnDate, Calendar.DAY_OF_YEAR, 15), CoreServiceManager.getEvent(db, days.Id).NextExecute);

        // Fifty minutes back, repeating every 15 minutes: +45 is five minutes ago, so the run
        // falls at +60, ten minutes ahead.
        EventModel minutes = saved(ERepeatType.every, shift(now, Calendar.MINUTE, -50));
        minutes.EveryType = ERepeatEveryType.minute;
        minutes.EveryTypeValue = 15;
        assertNext(minutes, shift(minutes.DoOnDate, Calendar.MINUTE, 60));
    }

    /** Live lists leave out events past their StopDate, which are switched off (cloud ones flagged for sync). */
    @Test
    public void eventsPastStopDateAreSwitchedOffAndLeftOut() throws Exception {
        Date now = new Date();
        // There are four events due now with no repeat: one past its StopDate and marked cloud,
        // one with StopDate tomorrow, one switched off and one archived. Only the second may be
        // live.
        EventModel stale = saved(ERepeatType.no, now);
        stale.StopDate = shift(now, Calendar.DAY_OF_YEAR, -1);
        stale.IsCloud = true;
        CoreServiceManager.updateEventOnly(db, stale);
        EventModel live = saved(ERepeatType.no, now);
        live.StopDate = shift(now, Calendar.DAY_OF_YEAR, 1);
        CoreServiceManager.updateEventOnly(db, live);
        EventModel off = saved(ERepeatType.no, now);
        off.IsActived = false;
        CoreServiceManager.updateEventOnly(db, off);
        EventModel archived = saved(ERepeatType.no, now);
        archived.Status = EEventStatus.archived;
        CoreServiceManager.updateEventOnly(db, archived);

        // Reading the live list also writes: the expired event is stored switched off and, being a
        // cloud event, flagged for sync, as the read-back below checks.
        List<EventModel> events = CoreServiceManager.getEventsLive(context, db);
        assertEquals(1, events.size());
        assertEquals(live.Id, events.get(0).Id);
        EventModel back = CoreServiceManager.getEvent(db, stale.Id);
        assertFalse(back.IsActived);
        assertTrue(back.IsNeedToSync);
        // Asked for by id, the expired event is not live either.
        assertNull(CoreServiceManager.getEventLive(context, db, stale.Id));
    }

    /** The reminder search matches typed text as it is, quotes included. */
    @Test
    public void reminderSearchTakesTextWithQuotes() throws Exception {
        EventModel call = saved(ERepeatType.no, new Date());
        call.Title = "Bob's call";
        CoreServiceManager.updateEventOnly(db, call);
        // A second event with no title set here, so exactly one hit shows that the apostrophe in
        // the search text was matched as plain text.
        saved(ERepeatType.no, new Date());
        FilterModel filter = new FilterModel();
        filter.Search = "Bob's";
        List<EventModel> found = CoreServiceManager.GetRemindersForNow(context, db, filter);
        assertEquals(1, found.size());
        assertEquals(call.Id, found.get(0).Id);
    }
}
