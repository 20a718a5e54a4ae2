package com.mopub.mobileads;

/*
 * Stand-in for MoPub's ironSource mediation adapter, which the registry does not serve.
 * MopubManager only names this class when it configures MoPub, which skips a class that is no
 * adapter.
 */
public class IronSourceAdapterConfiguration {
}
