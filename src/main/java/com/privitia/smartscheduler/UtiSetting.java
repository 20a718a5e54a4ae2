package com.privitia.smartscheduler;

import android.content.Context;

/*
 * Settings read from resources. getServerEndPoint gives the base URL of the app's server
 * (string resource server_end_point in res/values/settings.xml, an absolute URL ending in "/").
 */
public class UtiSetting {

    /**
     * No caller passes dev = true; both read the same setting.
     */
    public static String getServerEndPoint(Context context, boolean dev) {
        return context.getString(R.string.server_end_point);
    }
}
