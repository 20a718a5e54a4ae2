/*
 * One entry of a flow's run log: which edge ran, for which contact, when, with what result and
 * detail. The edge is auto-refreshed three levels deep so the log view can read the titles of
 * the edge's parent and child events.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.privitia.smartscheduler.models.EFlowLogResult;

import java.util.Date;

@DatabaseTable(tableName = "taskFlowLogs")
public class TaskFlowLog {

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(columnName = "flowId")
    public int FlowId;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3, columnName = "flowEdgeId")
    public TaskFlowEdge FlowEdge;
    @DatabaseField(columnName = "result", dataType = DataType.ENUM_TO_STRING)
    public EFlowLogResult Result;
    @DatabaseField(columnName = "contactIdentifier")
    public String ContactIdentifier;
    @DatabaseField(columnName = "triggeredOn")
    public Date TriggeredOn;
    @DatabaseField(columnName = "detail")
    public String Detail;

    public TaskFlowLog() {
        // for ORMLite
    }
}
