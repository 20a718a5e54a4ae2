/*
 * Wraps the ironSource mediation SDK for MainActivity: a smart-sized banner inserted at the front
 * of the container, and rewarded video shown from the REWARD placement. The SDK holds rewarded
 * state itself, so canShowRW and showRW query IronSource directly. The listener set in Init
 * mirrors availability into the inherited isAdRewardError flag, and on close it records the reward
 * and runs the action saved by the last showRW(action). Init must run before anything is shown.
 * onResume and onPause forward the activity lifecycle to the SDK, and destroy tears down the
 * banner.
 */
package com.privitia.smartscheduler.ads;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.UtiAd;
import com.privitia.smartscheduler.activities.MainActivity;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceManger extends BaseAdManager {
   static final String REWARD = "DefaultRewardedVideo";
   static final String INTER = "DefaultInterstitial";
   static final String BANNER = "DefaultBanner";

   MainActivity activity;
   ViewGroup bannerContainer;

   /**
    * Saved by showRW(action) and run from onRewardedVideoAdClosed.
    */
   UtiAd.AdRequestAction action;

   IronSourceBannerLayout banner;

   public IronSourceManger(MainActivity activity, ViewGroup bannerContainer) {
      this.activity = activity;
      this.bannerContainer = bannerContainer;
      // Starts as an error, so the rewarded path counts as unavailable until the SDK first reports
      // a video as available.
      isAdRewardError = true;
   }

   @Override
   public void Init() {
      // Consent is set before init, so the SDK starts with it already given.
      IronSource.setConsent(true);

      IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY");
      IronSource.setRewardedVideoListener(new RewardedVideoListener() {
         @Override
         public void onRewardedVideoAdOpened() {

         }

         @Override
         public void onRewardedVideoAdClosed() {
            try {
               // The reward is granted on close; onRewardedVideoAdRewarded is left empty, so the
               // placement reward is not consulted.
               UtiAd.setEarnedReward(activity);
               if (action != null) {
                  action.onCompleted();
               }
            } catch (Exception ex) {
               AppUtils.logException(ex);
            }
         }

         @Override
         public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Availability drives the flag both ways: available clears the error and unavailable
            // sets it.
            isAdRewardError = !available;
         }

         @Override
         public void onRewardedVideoAdStarted() {

         }

         @Override
         public void onRewardedVideoAdEnded() {

         }

         @Override
         public void onRewardedVideoAdRewarded(Placement placement) {

         }

         @Override
         public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            isAdRewardError = true;
         }

         @Override
         public void onRewardedVideoAdClicked(Placement placement) {

         }
      });

      banner = IronSource.createBanner(activity, ISBannerSize.SMART);
      // Full width with content height; index 0 places the banner before any children the
      // container already has.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      bannerContainer.addView(banner, 0, params);

      IronSource.loadBanner(banner);
   }

   @Override
   public boolean isSupportRWCallback() {
      return true;
   }

   @Override
   public boolean canShowRW() {
      return IronSource.isRewardedVideoAvailable();
   }

   @Override
   public void showRW() {
      IronSource.showRewardedVideo(REWARD);
   }

   @Override
   public void showRW(UtiAd.AdRequestAction action) {
      try {
         // The action is stored even when no video is available; in that case nothing is shown.
         this.action = action;
         if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(REWARD);
         }
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   @Override
   public void destroy() {
      try {
         if (banner != null) {
            // The SDK destroys the banner and its view leaves the container.
            IronSource.destroyBanner(banner);
            bannerContainer.removeView(banner);
            // Clearing the field makes a repeated destroy do nothing.
            banner = null;
         }
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   @Override
   public void onResume() {
      try {
         // The base class handles the event first, then the SDK is told; an exception from either
         // is logged rather than thrown into the activity.
         super.onResume();

         IronSource.onResume(activity);
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   @Override
   public void onPause() {
      try {
         super.onPause();

         IronSource.onPause(activity);
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }
}
