/*
 * The server's answer to SyncEvent: the uploaded task as the server stored it (with its ServerId)
 * and every task the account owns or accepted.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.List;

public class EventListDTO {

    public EventDTO Event;
    public List<EventDTO> Events;
}
