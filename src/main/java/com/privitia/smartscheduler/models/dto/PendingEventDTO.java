/*
 * A task another user shared with this account and not yet accepted (item of
 * PendingEventListDTO): its ServerId is what AcceptEvent and RejectEvent take.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.UUID;

public class PendingEventDTO {

    public UUID ServerId;
}
