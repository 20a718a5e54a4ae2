/*
 * A contact the account shares tasks with (item of ContactListDTO). No member of it is read yet.
 */
package com.privitia.smartscheduler.models.dto;

public class ContactCountDTO {
}
