/*
 * A task another user shared with this account and not yet accepted (item of
 * PendingEventListDTO). No member of it is read yet.
 */
package com.privitia.smartscheduler.models.dto;

public class PendingEventDTO {
}
