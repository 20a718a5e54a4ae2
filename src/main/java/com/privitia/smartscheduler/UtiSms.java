/*
 * SMS helpers: whether the app may read the phone state, the part of the SMS permission checks
 * that covers READ_PHONE_STATE, and sending one text through the host's SmsManager.
 */
package com.privitia.smartscheduler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;

public class UtiSms {
    public static boolean isPhoneStateAccept(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends message to number through SIM subscription subId (below 0: the default one); a text
     * that may not fit one SMS (over 70 characters, the limit for non-Latin text) goes in parts.
     */
    public static void sendSms(int subId, String number, String message) {
        SmsManager sms = subId < 0 ? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(subId);
        if (message.length() > 70)
            sms.sendMultipartTextMessage(number, null, sms.divideMessage(message), null, null);
        else
            sms.sendTextMessage(number, null, message, null, null);
    }
}
