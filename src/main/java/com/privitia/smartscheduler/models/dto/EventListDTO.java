/*
 * The server's answer to SyncEvent: the uploaded event as stored (Event, null when nothing was
 * uploaded) and every event the user owns or accepted (Events).
 */
package com.privitia.smartscheduler.models.dto;

import java.util.List;

public class EventListDTO {

    public EventDTO Event;
    public List<EventDTO> Events;
}
