/*
 * One task (SMS, reply, e-mail, alarm or volume change) as a row of the events table. Column
 * names are the lowerCamel strings the queries use; enum columns hold the enum's int code
 * (ENUM_TO_STRING stores toString(), which is the code). Shares, SMS recipients and logs hang
 * off it in eager collections, so updateAll() works on them and they stay readable after the
 * helper is released. The SourceType / EditedInDetail flags tell flow-owned steps apart from
 * normal tasks.
 */
package com.privitia.smartscheduler.models.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.privitia.smartscheduler.models.EEventEmailStatus;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.EEventStatus;
import com.privitia.smartscheduler.models.EMsgType;
import com.privitia.smartscheduler.models.ERepeatEveryType;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.TaskExtraData;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "events")
public class EventModel {

    /** SourceType of an event created or taken over by a task flow (the builder writes 1). */
    public static final int SOURCE_TYPE_FLOW = 1;

    @DatabaseField(generatedId = true, columnName = "id")
    public int Id;
    @DatabaseField(columnName = "eventKey")
    public UUID EventKey;
    @DatabaseField(columnName = "title")
    public String Title;
    @DatabaseField(columnName = "description")
    public String Description;
    @DatabaseField(columnName = "doOnDate")
    public Date DoOnDate;
    @DatabaseField(columnName = "untilDate")
    public Date UntilDate;
    @DatabaseField(columnName = "isImportant")
    public boolean IsImportant;
    @DatabaseField(columnName = "repeatType", dataType = DataType.ENUM_TO_STRING)
    public ERepeatType RepeatType;
    @DatabaseField(columnName = "everyType", dataType = DataType.ENUM_TO_STRING)
    public ERepeatEveryType EveryType;
    @DatabaseField(columnName = "everyTypeValue")
    public int EveryTypeValue;
    @DatabaseField(columnName = "everyTypeValue2")
    public int EveryTypeValue2;
    @DatabaseField(columnName = "everyTypeNext")
    public Date EveryTypeNext;
    /** Weekday codes of a daily repeat (read by Uti.CheckDayOfWeek); "" when none. */
    @DatabaseField(columnName = "repeatDaily")
    public String RepeatDaily;
    @DatabaseField(columnName = "remind")
    public int Remind;
    @DatabaseField(columnName = "isNeedRemind")
    public boolean IsNeedRemind;
    @DatabaseField(columnName = "lastExecute")
    public Date LastExecute;
    @DatabaseField(columnName = "nextExecute")
    public Date NextExecute;
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_TO_STRING)
    public EEventStatus Status;
    @DatabaseField(columnName = "isActived")
    public boolean IsActived;
    @DatabaseField(columnName = "serverId")
    public UUID ServerId;
    @DatabaseField(columnName = "appOwnerId")
    public UUID AppOwnerId;
    @DatabaseField(columnName = "appOwnerEmail")
    public String AppOwnerEmail;
    @DatabaseField(columnName = "appOwnerAvatar")
    public String AppOwnerAvatar;
    @DatabaseField(columnName = "isCloud")
    public boolean IsCloud;
    @DatabaseField(columnName = "isNeedToSync")
    public boolean IsNeedToSync;
    @DatabaseField(columnName = "lastSync")
    public Date LastSync;
    @DatabaseField(columnName = "sharedStatus", dataType = DataType.ENUM_TO_STRING)
    public EEventEmailStatus SharedStatus;
    @DatabaseField(columnName = "smsStatus", dataType = DataType.ENUM_TO_STRING)
    public EEventSmsStatus SmsStatus;
    @DatabaseField(columnName = "taskType", dataType = DataType.ENUM_TO_STRING)
    public ETaskType TaskType;
    /** JSON of TaskExtraData / ReplyTaskData, or "1"/"0" for a volume task. */
    @DatabaseField(columnName = "taskTypeCommonValue")
    public String TaskTypeCommonValue;
    @DatabaseField(columnName = "stopDate")
    public Date StopDate;
    @DatabaseField(columnName = "editedInDetail")
    public boolean EditedInDetail;
    @DatabaseField(columnName = "sourceType")
    public int SourceType;
    @DatabaseField(columnName = "isDisabledNotify")
    public boolean IsDisabledNotify;
    @DatabaseField(columnName = "isBusiness")
    public boolean IsBusiness;

    @ForeignCollectionField(eager = true, columnName = "sharedContacts")
    public ForeignCollection<SharedContact> SharedContacts;
    @ForeignCollectionField(eager = true, columnName = "sharedSmsContacts")
    public ForeignCollection<SharedSmsContact> SharedSmsContacts;
    @ForeignCollectionField(eager = true, columnName = "eventLogs")
    public ForeignCollection<EventLog> EventLogs;

    public EventModel() {
        // for ORMLite
    }

    /**
     * A new, unsaved, active one-time task starting now, with a fresh EventKey; the caller
     * attaches the empty collections (CoreServiceManager.createEmptyEvent).
     */
    public EventModel(ETaskType taskType) {
        this.TaskType = taskType;
        this.EventKey = UUID.randomUUID();
        this.Status = EEventStatus.init;
        this.IsActived = true;
        this.DoOnDate = new Date();
        this.RepeatType = ERepeatType.no;
        this.EveryType = ERepeatEveryType.day;
        this.EveryTypeValue = 1;
        this.RepeatDaily = "";
    }

    /** False once StopDate has passed; no stop date means always valid. */
    public boolean isValidStopDate() {
        return StopDate == null || StopDate.getTime() > System.currentTimeMillis();
    }

    /** A step the flow builder created or took over. */
    public boolean isFlowManagedTask() {
        return SourceType == SOURCE_TYPE_FLOW;
    }

    /** A task edited as a whole in the task screen: any task not owned by a flow, or a flow step edited in detail. */
    public boolean isFlowNormalTask() {
        return SourceType != SOURCE_TYPE_FLOW || EditedInDetail;
    }

    /** An SMS step sent through WhatsApp (business send): IsBusiness or MsgType WA in its extra data. */
    public boolean isWhatsAppTaskForSend() {
        if (TaskType != ETaskType.sms)
            return false;
        if (IsBusiness)
            return true;
        TaskExtraData extra = TaskExtraData.fromJson(TaskTypeCommonValue);
        return extra != null && extra.MsgType == EMsgType.WA;
    }

    public boolean isEmailTask() {
        return TaskType == ETaskType.email;
    }
}
