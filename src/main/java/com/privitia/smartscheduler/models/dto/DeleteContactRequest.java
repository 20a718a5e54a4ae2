/*
 * Body of the server's DeleteContact call: the contact's id and e-mail.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.UUID;

public class DeleteContactRequest {

    public UUID ContactId;
    public String Email;
}
