package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/*
 * Stand-in for the ironSource mediation SDK's IronSource entry point, which the Maven registry does
 * not serve. Only the static calls the app's IronSourceManger makes. Ad services are not rebuilt
 * here: nothing is loaded, no rewarded video is ever available, and the banner stays empty.
 */
public class IronSource {

    private IronSource() {
    }

    /** Takes the user's consent; nothing is sent anywhere. */
    public static void setConsent(boolean consent) {
    }

    /** Starts the SDK for the given app key; nothing is started. */
    public static void init(Activity activity, String appKey) {
    }

    /** Takes the rewarded-video listener; with no video ever available it is never called. */
    public static void setRewardedVideoListener(RewardedVideoListener listener) {
    }

    /** A new, empty banner view of the given size. */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Loads an ad into the banner; nothing is loaded, so the banner stays empty. */
    public static void loadBanner(IronSourceBannerLayout banner) {
    }

    /** Destroys the banner; it never held an ad, so there is nothing to release. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
    }

    /** Always false: no ad is served. */
    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    /** Shows the rewarded video of the placement; there is none, so nothing is shown. */
    public static void showRewardedVideo(String placementName) {
    }

    /** Activity resume forwarded by the app; nothing to do. */
    public static void onResume(Activity activity) {
    }

    /** Activity pause forwarded by the app; nothing to do. */
    public static void onPause(Activity activity) {
    }
}
