/*
 * Condition settings for one flow transition, with defaults that apply when no JSON is stored.
 * fromJson always returns a non-null config whose PreviousTaskRequirement is set, and it falls
 * back to defaults when parsing fails. getTimeLimitMillis turns the value and unit into a
 * duration.
 */
package com.privitia.smartscheduler.models;

import android.text.format.DateUtils;

import com.privitia.smartscheduler.AppUtils;

/**
 * Condition settings for a flow transition, stored as JSON.
 */
public class FlowConditionConfig extends TaskData {

    public boolean IsOnlyRecipientsFromPrevious = true;
    public boolean IsTimeLimitEnabled = false;
    public int TimeLimitValue = 1;
    public ETimeLimitUnit TimeLimitUnit = ETimeLimitUnit.days;
    public EFlowPreviousTaskRequirement PreviousTaskRequirement = EFlowPreviousTaskRequirement.completed;

    public static FlowConditionConfig fromJson(String json) {
        try {
            FlowConditionConfig config = AppUtils.fromJson(json, FlowConditionConfig.class);
            // Parsing null or empty JSON gives null, and this line turns that into an all-default
            // config.
            if (config == null) return new FlowConditionConfig();
            // Fall back to the default when the JSON left the requirement empty.
            if (config.PreviousTaskRequirement == null) {
                config.PreviousTaskRequirement = EFlowPreviousTaskRequirement.completed;
            }
            return config;
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return new FlowConditionConfig();
        }
    }

    public long getTimeLimitMillis() {
        long multiplier;
        switch (TimeLimitUnit) {
            case minutes: multiplier = DateUtils.MINUTE_IN_MILLIS; break;
            case hours: multiplier = DateUtils.HOUR_IN_MILLIS; break;
            case days:
            // Any unit other than minutes or hours counts as days.
            default: multiplier = DateUtils.DAY_IN_MILLIS; break;
        }
        // The multiply is done in long: 30 days is 30 × 86,400,000 = 2,592,000,000 ms, which is
        // beyond the int range.
        return (long) TimeLimitValue * multiplier;
    }
}
