/*
 * Tests AlarmServiceManager.setEveryAlarm on tasks that repeat every N days, months or years,
 * built in memory by every() with a fixed Id and both the original and the next date. One test
 * checks that month and year steps keep the day of the original DoOnDate and stop at the first
 * date not in the past. The other checks that a step of zero or less returns a failed result and
 * leaves NextExecute unset.
 */
package com.privitia.smartscheduler.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.privitia.smartscheduler.models.ERepeatEveryType;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceManagerTest {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Calendar months are zero-based, and 9:30 is fixed so that only the date part differs between
     * compared values.
     */
    static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month, day, 9, 30).getTime();
    }

    static EventModel every(ERepeatEveryType unit, int step, Date doOn, Date next) {
        EventModel event = new EventModel(ETaskType.sms);
        event.Id = 7;
        event.RepeatType = ERepeatType.every;
        event.EveryType = unit;
        event.EveryTypeValue = step;
        event.DoOnDate = doOn;
        event.EveryTypeNext = next;
        return event;
    }

    /** The next occurrence after one fired, and the first one not before now. */
    @Test
    public void everyStepKeepsTheDayOfMonthAndEndsAtTheFirstTimeNotPast() {
        // Two years ahead keeps every date in this test in the future, whatever today is.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        // The previous step landed on 28 February; the next one returns to the 31st in March
        // rather than keeping the 28th.
        EventModel monthly = every(ERepeatEveryType.month, 1, date(year, Calendar.JANUARY, 31), date(year, Calendar.FEBRUARY, 28));
        assertTrue(AlarmServiceManager.setEveryAlarm(context, monthly, true, false).IsResult);
        assertEquals(date(year, Calendar.MARCH, 31), monthly.NextExecute);

        int leap = year;
        // Finds the first leap year from that year onward.
        while (!new GregorianCalendar().isLeapYear(leap))
            leap++;
        // Starting from 28 February three years after a leap day, the next yearly step falls in
        // year leap+4, where the 29th is expected again.
        EventModel yearly = every(ERepeatEveryType.year, 1, date(leap, Calendar.FEBRUARY, 29), date(leap + 3, Calendar.FEBRUARY, 28));
        AlarmServiceManager.setEveryAlarm(context, yearly, true, false);
        assertEquals(date(leap + 4, Calendar.FEBRUARY, 29), yearly.EveryTypeNext);
    }

    /**
     * The timeout turns a step that never advances past today into a failure instead of an endless
     * run.
     */
    @Test(timeout = 10000)
    public void aStepOfZeroOrLessFromAPastDateSetsNoAlarm() {
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        for (int step : new int[]{0, -1}) {
            EventModel event = every(ERepeatEveryType.day, step, yesterday, null);
            assertFalse(AlarmServiceManager.setEveryAlarm(context, event, true, false).IsResult);
            assertEquals(null, event.NextExecute);
        }
    }
}
