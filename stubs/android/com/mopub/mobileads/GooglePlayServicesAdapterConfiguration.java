package com.mopub.mobileads;

/*
 * Stand-in for MoPub's Google (AdMob) mediation adapter. The registry serves the adapter but not
 * the Google mobile ads SDK it calls, without which it fails when MoPub starts it. MopubManager
 * only names this class when it configures MoPub, which skips a class that is no adapter.
 */
public class GooglePlayServicesAdapterConfiguration {
}
