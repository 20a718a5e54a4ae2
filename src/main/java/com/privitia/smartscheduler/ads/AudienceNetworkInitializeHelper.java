/*
 * Starts the Audience Network SDK once for the app; FacebookManager calls it before it loads its
 * banner and interstitial. The SDK's answer is only logged.
 */
package com.privitia.smartscheduler.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public class AudienceNetworkInitializeHelper {

    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(result -> Log.d(AudienceNetworkAds.TAG, result.getMessage()))
                    .initialize();
        }
    }
}
