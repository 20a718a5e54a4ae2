/*
 * One log line: when it was written (epoch ms) and its text.
 */
package com.privitia.smartscheduler.models.dto;

public class DtoEventLogItem {

    public long CreatedOn;
    public String Body;
}
