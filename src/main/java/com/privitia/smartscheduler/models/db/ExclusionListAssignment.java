/*
 * Assigns an ExclusionList to one task (AssignmentType 0, Event) or one flow (AssignmentType 1,
 * Flow). Id stays null until stored; the event and flow are auto-refreshed for their labels.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "exclusionListAssignments")
public class ExclusionListAssignment {

    @DatabaseField(generatedId = true, columnName = "id")
    public Integer Id;
    @DatabaseField(foreign = true, columnName = "exclusionListId")
    public ExclusionList ExclusionList;
    @DatabaseField(columnName = "assignmentType")
    public int AssignmentType;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "eventId")
    public EventModel Event;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "flowId")
    public TaskFlow Flow;

    public ExclusionListAssignment() {
        // for ORMLite
    }

    public ExclusionListAssignment(ExclusionList exclusionList, EventModel event) {
        this.ExclusionList = exclusionList;
        this.Event = event;
        this.AssignmentType = 0;
    }

    public ExclusionListAssignment(ExclusionList exclusionList, TaskFlow flow) {
        this.ExclusionList = exclusionList;
        this.Flow = flow;
        this.AssignmentType = 1;
    }
}
