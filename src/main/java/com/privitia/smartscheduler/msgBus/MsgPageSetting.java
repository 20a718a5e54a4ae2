/* Bus message to the settings screens: the result of the phone-state or storage permission request. */
package com.privitia.smartscheduler.msgBus;

public class MsgPageSetting {
    public boolean aPhoneStatePermission;
    public boolean aPhoneStatePermissionValue;
    public boolean storagePermission;
}
