/*
 * A contact the app keeps itself (used by exclusion lists and as SMS recipients): number as
 * shown, raw number, e-mail and name, keyed by a UUID that ORMLite generates on insert.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "appContacts")
public class AppContact {

    @DatabaseField(generatedId = true, columnName = "id")
    public UUID Id;
    @DatabaseField(columnName = "phoneNumber")
    public String PhoneNumber;
    @DatabaseField(columnName = "rawPhoneNumber")
    public String RawPhoneNumber;
    @DatabaseField(columnName = "email")
    public String Email;
    @DatabaseField(columnName = "friendlyName")
    public String FriendlyName;

    public AppContact() {
        // for ORMLite
    }
}
