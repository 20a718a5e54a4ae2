package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

/*
 * Stand-in for the ironSource mediation SDK's IronSourceBannerLayout, which the Maven registry does
 * not serve. A plain FrameLayout the app adds to its banner container; no ad is ever placed in it,
 * so it stays empty (the size is not used).
 */
public class IronSourceBannerLayout extends FrameLayout {

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }
}
