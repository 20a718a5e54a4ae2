/*
 * Membership of one AppContact in one ExclusionList. Id stays null until the row is stored; the
 * contact is auto-refreshed so its number, e-mail and name can be shown and searched.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "exclusionListItems")
public class ExclusionListItem {

    @DatabaseField(generatedId = true, columnName = "id")
    public Integer Id;
    @DatabaseField(foreign = true, columnName = "exclusionListId")
    public ExclusionList ExclusionList;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "appContactId")
    public AppContact AppContact;

    public ExclusionListItem() {
        // for ORMLite
    }

    public ExclusionListItem(ExclusionList exclusionList, AppContact appContact) {
        this.ExclusionList = exclusionList;
        this.AppContact = appContact;
    }
}
