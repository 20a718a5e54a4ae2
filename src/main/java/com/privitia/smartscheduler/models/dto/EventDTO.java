/*
 * A task as exchanged with the server (SyncEvent, ActiveEvent body and the events of its
 * answer): its server id and active flag, and for a sync the task's content, owner, e-mail shares
 * and SMS recipients. Everything but IsActived may be null and is then left out of the JSON, so
 * an empty one asks the server for its list without storing anything.
 */
package com.privitia.smartscheduler.models.dto;

import com.privitia.smartscheduler.models.ERepeatEveryType;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.SharedSmsContact;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EventDTO {

    public UUID ServerId;
    public boolean IsActived;
    public UUID EventKey;
    public String Title;
    public String Description;
    public Date DoOnDate;
    public Date StopDate;
    public ERepeatType RepeatType;
    public ERepeatEveryType EveryType;
    public Integer EveryTypeValue;
    public String RepeatDaily;
    public ETaskType TaskType;
    public String TaskTypeCommonValue;
    public UUID AppOwnerId;
    public String AppOwnerEmail;
    public List<String> SharedContacts;
    public List<SharedSmsContact> SharedSmsContacts;
}
