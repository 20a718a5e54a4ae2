/*
 * The server's answer to GetPendingEvents: {"Events": [...]}.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.List;

public class PendingEventListDTO {

    public List<PendingEventDTO> Events;
}
