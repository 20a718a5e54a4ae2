/*
 * A task another user shared with this account and not yet accepted (item of
 * PendingEventListDTO): the server sends the shared event's JSON with its server id and owner.
 * The pending-events screen shows the title and the owner's e-mail and answers by server id.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.UUID;

public class PendingEventDTO {

    public UUID ServerId;
    public String Title;
    public String AppOwnerEmail;
}
