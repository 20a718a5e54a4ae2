/*
 * An extra action (an event run on completion or after each reply sent) attached to one edge of
 * a flow, ordered by Order. Its key is a String the object makes itself (a random UUID), since
 * ORMLite cannot generate String ids; the builder keeps that Id to update the same row later.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.privitia.smartscheduler.models.ETaskFlowEaTiming;

import java.util.UUID;

@DatabaseTable(tableName = "taskFlowExtendedActions")
public class TaskFlowExtendedAction {

    @DatabaseField(id = true, columnName = "id")
    public String Id;
    @DatabaseField(columnName = "flowId")
    public int FlowId;
    @DatabaseField(columnName = "edgeId")
    public int EdgeId;
    @DatabaseField(columnName = "eventId")
    public int EventId;
    @DatabaseField(columnName = "timing", dataType = DataType.ENUM_TO_STRING)
    public ETaskFlowEaTiming Timing;
    @DatabaseField(columnName = "order")
    public int Order;

    public TaskFlowExtendedAction() {
        this.Id = UUID.randomUUID().toString();
    }
}
