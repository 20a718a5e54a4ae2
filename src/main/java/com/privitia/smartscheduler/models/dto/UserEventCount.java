/*
 * The server's answer to CountPrivateEvent: the number of the account's tasks shared with nobody;
 * it counts only when IsValid.
 */
package com.privitia.smartscheduler.models.dto;

public class UserEventCount {

    public boolean IsValid;
    public int Count;
}
