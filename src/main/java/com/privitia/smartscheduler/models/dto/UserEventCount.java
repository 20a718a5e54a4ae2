/*
 * The server's answer to CountPrivateEvent; it counts only when IsValid.
 */
package com.privitia.smartscheduler.models.dto;

public class UserEventCount {

    public boolean IsValid;
}
