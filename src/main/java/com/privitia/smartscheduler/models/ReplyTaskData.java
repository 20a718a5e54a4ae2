/*
 * The reply-task view of EventModel.TaskTypeCommonValue. It is the same JSON as TaskExtraData
 * (one set of keys), so it adds nothing but its own fromJson; null for empty or unparsable text.
 */
package com.privitia.smartscheduler.models;

import com.privitia.smartscheduler.AppUtils;

public class ReplyTaskData extends TaskExtraData {

    public static ReplyTaskData fromJson(String json) {
        return AppUtils.fromJson(json, ReplyTaskData.class);
    }
}
