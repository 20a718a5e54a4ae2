package com.ironsource.mediationsdk;

/*
 * Stand-in for the ironSource mediation SDK's ISBannerSize, which the Maven registry does not serve.
 * Only the SMART size the app asks for.
 */
public class ISBannerSize {

    public static final ISBannerSize SMART = new ISBannerSize();

    private ISBannerSize() {
    }
}
