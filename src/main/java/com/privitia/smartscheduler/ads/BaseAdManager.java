/*
 * The common base of the ad managers (Audience Network, ironSource, MoPub): the rewarded-ad calls
 * a host makes, the flag a manager sets while no rewarded ad can load, and the activity lifecycle
 * calls the host forwards (a manager whose SDK needs them adds its own calls).
 */
package com.privitia.smartscheduler.ads;

import com.privitia.smartscheduler.UtiAd;

public abstract class BaseAdManager {
    protected boolean isAdRewardError;

    public abstract void Init();

    public abstract boolean isSupportRWCallback();

    public abstract boolean canShowRW();

    public abstract void showRW();

    public abstract void showRW(UtiAd.AdRequestAction action);

    public abstract void destroy();

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
