/* Bus message to the event screens: the result of the SMS permission request. */
package com.privitia.smartscheduler.msgBus;

public class MsgPageEventList {
    public boolean aSMSPermission;
    public boolean aSMSPermissionValue;
}
