/* Bus message posted when the sign-in state changes (signed in or out, silently or not). */
package com.privitia.smartscheduler.msgBus;

public class MsgAuthentication {
    public boolean signedIn;
    public boolean isSilentLogin;
    public boolean isNeedSync;
    public boolean isNotifyPurchaseTokenTimeout;
    public boolean oldPurchaseStatus;
}
