/*
 * Body and answer of the server's TransferLogs call; the answer counts only when IsValid.
 */
package com.privitia.smartscheduler.models.dto;

public class DtoEventLog {

    public boolean IsValid;
}
