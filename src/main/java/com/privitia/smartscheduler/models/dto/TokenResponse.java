/*
 * The server's answer to the Google id-token check (ApiService.PostVerifyIdToken): validity,
 * whether the stored login and purchase must be replaced, the app user id and token, and the
 * purchase: plan type, product, expiry (epoch ms, or null), task and share limits, paid flag.
 */
package com.privitia.smartscheduler.models.dto;

public class TokenResponse {

    public boolean IsValid;
    public boolean IsNeedUpdateLoginInfo;
    public String UserId;
    public String AppToken;
    public Long ExpiredOn;
    public int Type;
    public String ProductId;
    public int TaskNumber;
    public int SharedNumber;
    public boolean IsPurchased;
}
