/*
 * A purchase: the body sent to the server's Purchase call (product / order id, type, store
 * token, description, pending flag) and its answer (IsValid), and the purchase record the app
 * keeps (IsPurchased with its limits and expiry). A new record is unpaid.
 */
package com.privitia.smartscheduler.models.dto;

public class PurchaseInfo {

    public String ProductId;
    public int Type;
    public String Token;
    public String Desc;
    public boolean IsPending;
    public boolean IsValid;
    public boolean IsPurchased;
    public int TaskNumber;
    public int SharedNumber;
    /** Expiry in epoch milliseconds, or null. */
    public Long ExpiredOn;
}
