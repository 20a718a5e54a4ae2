/*
 * A task as exchanged with the server (SyncEvent, ActiveEvent body): its server id and active
 * flag.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.UUID;

public class EventDTO {

    public UUID ServerId;
    public boolean IsActived;
}
