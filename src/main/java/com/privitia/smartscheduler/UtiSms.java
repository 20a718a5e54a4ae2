/*
 * SMS helpers: whether the app may read the phone state, the part of the SMS permission checks
 * that covers READ_PHONE_STATE.
 */
package com.privitia.smartscheduler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class UtiSms {
    public static boolean isPhoneStateAccept(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
