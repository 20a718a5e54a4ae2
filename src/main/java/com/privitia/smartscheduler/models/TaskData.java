/*
 * Base of the settings models kept as JSON in a text column (FlowConditionConfig,
 * TaskExtraData): toJson writes the object, with Gson's default naming, through AppUtils. It
 * declares no fields, so subclasses own every JSON key.
 */
package com.privitia.smartscheduler.models;

import com.privitia.smartscheduler.AppUtils;

public class TaskData {

    public String toJson() {
        return AppUtils.toJson(this);
    }
}
