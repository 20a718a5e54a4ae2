/*
 * A share-state change from the server: which task (ServerId), which e-mail share, the user id
 * behind that e-mail and the new state as an EEventEmailStatus constant name.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.UUID;

public class SharedEventRequest {

    public UUID ServerId;
    public String Email;
    public UUID UserId;
    public String Status;
}
