/*
 * One step of a task flow: the step's event, the edge it hangs under (null for the root edge,
 * Position 0), its place among its siblings and the JSON of its FlowConditionConfig. The parent
 * edge and the event are auto-refreshed so getParentEvent() works on loaded rows.
 * ParentTaskSucceeded / ParentTaskStartedAt record the parent's run and are null until it runs.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.privitia.smartscheduler.models.FlowConditionConfig;

import java.util.Date;

@DatabaseTable(tableName = "taskFlowEdges")
public class TaskFlowEdge {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "parentEdgeId")
    public TaskFlowEdge ParentEdge;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "eventId")
    public EventModel Event;
    @DatabaseField(foreign = true, columnName = "flowId")
    public TaskFlow Flow;
    @DatabaseField(columnName = "position")
    public int Position;
    @DatabaseField(columnName = "isEndpoint")
    public boolean IsEndpoint;
    @DatabaseField(columnName = "isRecipientEndpoint")
    public boolean IsRecipientEndpoint;
    @DatabaseField(columnName = "flowConditionData")
    public String FlowConditionData;
    @DatabaseField(columnName = "parentTaskSucceeded")
    public Boolean ParentTaskSucceeded;
    @DatabaseField(columnName = "parentTaskStartedAt")
    public Date ParentTaskStartedAt;

    /** Depth in the builder's tree view; not stored. */
    public int depth;

    public TaskFlowEdge() {
        // for ORMLite
    }

    /** The event of the parent edge, or null for the root edge. */
    public EventModel getParentEvent() {
        return ParentEdge != null ? ParentEdge.Event : null;
    }

    public EventModel getChildEvent() {
        return Event;
    }

    /** The stored condition settings, or the defaults; never null. */
    public FlowConditionConfig getConditionConfig() {
        return FlowConditionConfig.fromJson(FlowConditionData);
    }

    public void setConditionConfig(FlowConditionConfig config) {
        this.FlowConditionData = config != null ? config.toJson() : null;
    }
}
