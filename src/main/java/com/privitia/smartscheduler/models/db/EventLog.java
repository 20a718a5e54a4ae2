/*
 * A log entry of one event, in the event's eager collection "eventLogs": when it was written and
 * what happened (Body, e.g. how many recipients got the SMS); emptyEventLog prunes the entries
 * created before a cut-off.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "eventLogs")
public class EventLog {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(foreign = true, columnName = "eventId")
    public EventModel Event;
    @DatabaseField(columnName = "createdOn")
    public Date CreatedOn;
    @DatabaseField(columnName = "body")
    public String Body;

    public EventLog() {
        // for ORMLite
    }
}
