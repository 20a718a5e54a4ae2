/*
 * A contact the account shares tasks with (item of ContactListDTO): its id and e-mail (what
 * DeleteContact takes) and the number of tasks shared with it.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.UUID;

public class ContactCountDTO {

    public UUID ContactId;
    public String Email;
    public int Count;
}
