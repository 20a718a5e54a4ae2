/*
 * Outcome of saving a task from the editor and scheduling it: whether the row was saved and
 * whether its alarm was set.
 */
package com.privitia.smartscheduler.models;

public class FullSaveResult {

    public boolean SaveResult;
    public boolean SetAlarmResult;

    public FullSaveResult(boolean saveResult, boolean setAlarmResult) {
        this.SaveResult = saveResult;
        this.SetAlarmResult = setAlarmResult;
    }
}
