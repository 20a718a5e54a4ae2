/*
 * Outcome of setting an alarm: whether it was set (IsResult) and the time it was set for, or
 * the past time that was refused.
 */
package com.privitia.smartscheduler.models;

import java.util.Calendar;

public class AlarmResult {

    public boolean IsResult;
    public Calendar Time;

    public static AlarmResult createInstant(boolean isResult, Calendar time) {
        AlarmResult result = new AlarmResult();
        result.IsResult = isResult;
        result.Time = time;
        return result;
    }
}
