/*
 * The server's answer to GetContacts: {"Contacts": [...]}.
 */
package com.privitia.smartscheduler.models.dto;

import java.util.List;

public class ContactListDTO {

    public List<ContactCountDTO> Contacts;
}
