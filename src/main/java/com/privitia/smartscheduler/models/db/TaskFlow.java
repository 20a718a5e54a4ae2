/*
 * A task flow: a titled tree of steps (TaskFlowEdge rows point at it) that runs only while
 * IsActived. A new flow starts switched off; the flow list turns it on.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "taskFlows")
public class TaskFlow {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(columnName = "title")
    public String Title;
    @DatabaseField(columnName = "description")
    public String Description;
    @DatabaseField(columnName = "isActived")
    public boolean IsActived;
    @DatabaseField(columnName = "updatedOn")
    public Date UpdatedOn;

    public TaskFlow() {
        // for ORMLite
    }

    public TaskFlow(String title) {
        this.Title = title;
        this.UpdatedOn = new Date();
    }
}
