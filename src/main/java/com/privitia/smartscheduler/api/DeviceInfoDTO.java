/*
 * Body of the server's RegNH call: the device's push registration (NHRegId, always sent empty)
 * and its FCM token.
 */
package com.privitia.smartscheduler.api;

public class DeviceInfoDTO {

    public String NHRegId;
    public String FcmToken;
}
