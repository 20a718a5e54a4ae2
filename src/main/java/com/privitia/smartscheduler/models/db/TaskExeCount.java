/*
 * How many times an event has run for one recipient number (eventId + phoneNumber).
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "taskExeCounts")
public class TaskExeCount {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(columnName = "eventId")
    public int EventId;
    @DatabaseField(columnName = "phoneNumber")
    public String PhoneNumber;
    @DatabaseField(columnName = "count")
    public int Count;

    public TaskExeCount() {
        // for ORMLite
    }

    public TaskExeCount(int eventId, String phoneNumber, int count) {
        this.EventId = eventId;
        this.PhoneNumber = phoneNumber;
        this.Count = count;
    }
}
