/*
 * The JSON kept in EventModel.TaskTypeCommonValue of SMS and reply tasks: forward / WhatsApp /
 * call flags, the reply option and its number rules, the content conditions and the message
 * channel. ReplyTaskData reads the same JSON under its own name. fromJson gives null for empty or
 * unparsable text.
 */
package com.privitia.smartscheduler.models;

import com.privitia.smartscheduler.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskExtraData extends TaskData {

    public boolean IsForward;
    public boolean IsForWhatsApp;
    public boolean IsCall;
    public EReplyOption ReplyOption;
    public boolean IsUseAsExclude;
    public boolean IsNotAllowStrangeNumbers;
    public boolean IsOnlyAllowStrangeNumbers;
    public boolean IsNotReplyShortNumber;
    public List<EventCondition> Conditions;
    public EMsgType MsgType;

    public TaskExtraData() {
        this.Conditions = new ArrayList<>();
    }

    /**
     * Sets a reply task's option with the number flags that follow from it: each is true for
     * exactly one option (everyone_with_ignore, phonebook, not_phonebook), so at most one is set.
     */
    public void setReplyOption(EReplyOption replyOption) {
        ReplyOption = replyOption;
        IsUseAsExclude = replyOption == EReplyOption.everyone_with_ignore;
        IsNotAllowStrangeNumbers = replyOption == EReplyOption.phonebook;
        IsOnlyAllowStrangeNumbers = replyOption == EReplyOption.not_phonebook;
    }

    public static TaskExtraData fromJson(String json) {
        return AppUtils.fromJson(json, TaskExtraData.class);
    }
}
