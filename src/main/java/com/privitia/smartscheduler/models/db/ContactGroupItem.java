/*
 * One member of a ContactGroup. It keeps a reference to the group object, so items added before
 * the group row exists get the group's id when the collection's updateAll() runs.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "contactGroupItems")
public class ContactGroupItem {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(foreign = true, columnName = "groupId")
    public ContactGroup Group;
    @DatabaseField(columnName = "phoneNumber")
    public String PhoneNumber;
    @DatabaseField(columnName = "friendlyName")
    public String FriendlyName;

    public ContactGroupItem() {
        // for ORMLite
    }

    public ContactGroupItem(ContactGroup group, String phoneNumber, String friendlyName) {
        this.Group = group;
        this.PhoneNumber = phoneNumber;
        this.FriendlyName = friendlyName;
    }
}
