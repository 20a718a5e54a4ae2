/*
 * An SMS recipient of an event: number, display name and delivery state. Lives in the event's
 * eager collection "sharedSmsContacts"; the builder also holds unsaved ones (Event null) until the
 * step is stored.
 */
package com.privitia.smartscheduler.models.db;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.privitia.smartscheduler.models.EEventSmsStatus;

import java.util.Locale;

@DatabaseTable(tableName = "sharedSmsContacts")
public class SharedSmsContact {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(foreign = true, columnName = "eventId")
    public EventModel Event;
    @DatabaseField(columnName = "phoneNumber")
    public String PhoneNumber;
    @DatabaseField(columnName = "friendlyName")
    public String FriendlyName;
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_TO_STRING)
    public EEventSmsStatus Status;

    public SharedSmsContact() {
        // for ORMLite
    }

    public SharedSmsContact(EventModel event, String phoneNumber, EEventSmsStatus status, String friendlyName) {
        this.Event = event;
        this.PhoneNumber = phoneNumber;
        this.Status = status;
        this.FriendlyName = friendlyName;
    }

    /** A recipient taken from a stored app contact: its number and name are copied. */
    public SharedSmsContact(EventModel event, EEventSmsStatus status, AppContact contact) {
        this(event, contact.PhoneNumber, status, contact.FriendlyName);
    }

    public String GetPhoneNumber() {
        return PhoneNumber;
    }

    /** The number formatted for the user's country, or as stored when it cannot be formatted. */
    public String GetDisplayPhoneNumber() {
        if (TextUtils.isEmpty(PhoneNumber))
            return PhoneNumber;
        String formatted = PhoneNumberUtils.formatNumber(PhoneNumber, Locale.getDefault().getCountry());
        return formatted != null ? formatted : PhoneNumber;
    }

    public String GetFriendlyName() {
        return FriendlyName;
    }
}
