/*
 * An e-mail share of an event: the address, the server's user id once known, and the share
 * state. Lives in the event's eager collection "sharedContacts"; eventId holds the event's id.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.privitia.smartscheduler.models.EEventEmailStatus;

import java.util.UUID;

@DatabaseTable(tableName = "sharedContacts")
public class SharedContact {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(foreign = true, columnName = "eventId")
    public EventModel Event;
    @DatabaseField(columnName = "email")
    public String Email;
    @DatabaseField(columnName = "userId")
    public UUID UserId;
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_TO_STRING)
    public EEventEmailStatus Status;

    public SharedContact() {
        // for ORMLite
    }

    public SharedContact(EventModel event, String email, EEventEmailStatus status) {
        this.Event = event;
        this.Email = email;
        this.Status = status;
    }
}
