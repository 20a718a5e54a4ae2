/*
 * A saved group of phone numbers (IsNumber) or e-mail addresses, with its members in the eager
 * collection "groupItems" so deleteGroup / createGroup can clear and updateAll them.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "contactGroups")
public class ContactGroup {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(columnName = "groupName")
    public String GroupName;
    @DatabaseField(columnName = "isNumber")
    public boolean IsNumber;

    @ForeignCollectionField(eager = true, columnName = "groupItems")
    public ForeignCollection<ContactGroupItem> Items;

    public ContactGroup() {
        // for ORMLite
    }
}
