/*
 * The server's answer to SyncEvent. No member of it is read yet.
 */
package com.privitia.smartscheduler.models.dto;

public class EventListDTO {
}
