/*
 * A named list of contacts that tasks and flows must not message. One list is the global system
 * list (IsGlobalSystem), which applies everywhere and cannot be renamed, assigned or deleted.
 * The cached counts are filled by the list screen and not stored.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "exclusionLists")
public class ExclusionList {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(columnName = "listName")
    public String ListName;
    @DatabaseField(columnName = "isGlobalSystem")
    public boolean IsGlobalSystem;

    public int cachedItemCount;
    public int cachedAssignmentCount;

    public ExclusionList() {
        // for ORMLite
    }

    public boolean isGlobalSystem() {
        return IsGlobalSystem;
    }
}
