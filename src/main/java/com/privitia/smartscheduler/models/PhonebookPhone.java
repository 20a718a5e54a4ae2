/*
 * One phone number of a device contact with its type label (e.g. "Mobile"); Serializable
 * because PhonebookContact carries it between screens.
 */
package com.privitia.smartscheduler.models;

import java.io.Serializable;

public class PhonebookPhone implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Number;
    public String TypeLabel;
}
