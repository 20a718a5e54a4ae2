/*
 * Serves Facebook Audience Network ads for MainActivity: a 50-pixel-high banner placed in the
 * given container, and an interstitial held in the field rewarded that acts as the rewarded ad.
 * Init must run before the other methods. When the stored purchase record says the app was bought,
 * Init creates neither ad and both fields stay null, so canShowRW returns false and showRW shows
 * nothing. The interstitial listener keeps the inherited isAdRewardError flag in step with load
 * results. On dismissal it reloads the ad, records the reward and runs the action saved by the
 * last showRW call.
 */
package com.privitia.smartscheduler.ads;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.UtiAd;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.models.AppSetting;

public class FacebookManager extends BaseAdManager {

    private static final String TAG = "FacebookManager";
    MainActivity activity;
    LinearLayout bannerContainer;

    InterstitialAd rewarded;
    AdView banner;

    /**
     * Saved by showRW(action) and run when the interstitial is dismissed; nothing clears it, so it
     * stays in place for later dismissals until the next showRW call replaces it.
     */
    UtiAd.AdRequestAction action;

    public FacebookManager(MainActivity activity, LinearLayout bannerContainer) {
        this.activity = activity;
        this.bannerContainer = bannerContainer;
    }

    @Override
    public void Init() {
        try {
            AudienceNetworkInitializeHelper.initialize(activity);
            // Both ads are created only for users without a purchase, so purchasers never get a
            // banner and rewarded stays null.
            if (!AppSetting.getInstant(activity).getPurchase().IsPurchased) {
                String unit = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
                banner = new AdView(activity, unit, AdSize.BANNER_HEIGHT_50);
                bannerContainer.addView(banner);

                AdListener adListener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed banner load hides the whole container, so the empty banner
                        // takes no layout space.
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                banner.loadAd(banner.buildLoadAdConfig().withAdListener(adListener).build());


                String unitInter = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
                rewarded = new InterstitialAd(activity, unitInter);
                InterstitialAdListener interstitialListener = new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Marks the rewarded path unusable after a load failure; the next
                        // successful load in onAdLoaded clears it again.
                        isAdRewardError = true;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        isAdRewardError = false;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // The next interstitial is requested at once so one can be ready for the
                        // following showRW; a failure here is only logged and does not stop the
                        // reward step below.
                        try {
                            rewarded.loadAd();
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        try {
                            // The reward is granted on any dismissal; nothing here checks how long
                            // the ad was on screen.
                            UtiAd.setEarnedReward(activity);
                            if (action != null) {
                                action.onCompleted();
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                    }
                };
                // This first load is the one that attaches the listener; until it reports back,
                // isAdRewardError keeps whatever value it inherited.
                rewarded.loadAd(rewarded.buildLoadAdConfig()
                        .withAdListener(interstitialListener)
                        .build());

            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public boolean isSupportRWCallback() {
        return true;
    }

    @Override
    public boolean canShowRW() {
        // An exception from the SDK is logged and counts as not ready.
        try {
            if (rewarded != null && rewarded.isAdLoaded()) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    @Override
    public void showRW() {

    }

    @Override
    public void showRW(UtiAd.AdRequestAction action) {
        try {
            // The action is stored before the load check, so it is replaced even when no ad is
            // ready and nothing is shown.
            this.action = action;
            if (rewarded != null && rewarded.isAdLoaded()) {
                rewarded.show();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            // Each ad is destroyed and its field nulled, so a second destroy call does nothing and
            // canShowRW then returns false.
            if (rewarded != null) {
                rewarded.destroy();
                rewarded = null;
            }
            if (banner != null) {
                banner.destroy();
                banner = null;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
