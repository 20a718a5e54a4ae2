/*
 * Runs MoPub as a mediation layer for MainActivity, with the Facebook, Google Play Services and
 * ironSource adapters registered. It serves a 50-pixel banner plus a rewarded ad in one of two
 * forms chosen by the constructor flag: a rewarded-interstitial unit or MoPub rewarded video. Init
 * starts the SDK asynchronously, and consent handling and all ad loading happen only in the
 * completion callback, so the ad fields stay null until it fires. canShowRW and showRW branch on
 * the same flag, while the listeners keep the inherited isAdRewardError flag current and reload
 * after each close. The constructor and lifecycle methods forward to MoPub's activity hooks, and
 * destroy releases the banner and the interstitial.
 */
package com.privitia.smartscheduler.ads;

import android.view.View;
import android.widget.LinearLayout;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.UtiAd;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.models.AppSetting;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.DefaultBannerAdListener;
import com.mopub.mobileads.FacebookAdapterConfiguration;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.IronSourceAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import java.util.Set;

public class MopubManager extends BaseAdManager {
   private static final String TAG = "MopubManager";
   static final String REWARD = "YOUR_MOPUB_REWARDED_AD_UNIT_ID";
   static final String INTER_TEST = "24534e1901884e398f1253216226017e";
   static final String INTER = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
   static final String RECTANGLE_TEST = "252412d5e9364a05ab77d9396346d73d";
   static final String RECTANGLE = "YOUR_MOPUB_RECTANGLE_AD_UNIT_ID";
   static final String BANNER_TEST = "b195f8dd8ded45fe847ad89ed1d016da";
   static final String BANNER = "YOUR_MOPUB_BANNER_AD_UNIT_ID";

   static final String REWARD_TEST = "920b6145fb1546cf8b5cf2ac34638bb7";
   static final String REWARD_INTER = "YOUR_MOPUB_REWARDED_INTERSTITIAL_AD_UNIT_ID";
   /**
    * Fixed in the constructor; it chooses between the rewarded-interstitial path and the
    * rewarded-video path in Init, canShowRW and showRW.
    */
   boolean isUseRewardedInter = false;

   /**
    * Set by showRW(action) and run after the rewarded ad closes, in either path.
    */
   UtiAd.AdRequestAction action;

   MainActivity activity;
   LinearLayout bannerContainer;

   MoPubView banner;
   MoPubInterstitial rewardInter;

   /**
    * Kept in a field because the consent listener and the dialog callback use it after the init
    * callback has returned.
    */
   PersonalInfoManager personalInfoManager;

   public MopubManager(MainActivity activity, LinearLayout bannerContainer, boolean isUseRewardedInter) {
      this.activity = activity;
      this.bannerContainer = bannerContainer;
      this.isUseRewardedInter = isUseRewardedInter;
      try {
         // Starts MoPub's activity lifecycle, which onPause, onStop and onResume below continue;
         // errors are logged, so construction itself does not fail.
         MoPub.onCreate(activity);
      } catch (Exception ex) {
         AppUtils.logException(ex);
      }
   }

   @Override
   public void destroy() {
      try {
         if (banner != null) {
            banner.destroy();
            banner = null;
         }
         if (rewardInter != null) {
            rewardInter.destroy();
            rewardInter = null;
         }
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   @Override
   public void onPause() {
      try {
         super.onPause();
         MoPub.onPause(activity);
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   @Override
   public void onStop() {
      try {
         super.onStop();
         MoPub.onStop(activity);
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   @Override
   public void onResume() {
      try {
         super.onResume();
         MoPub.onResume(activity);
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   @Override
   public void Init() {
      try {
         // The SDK configuration builder takes one of the app's ad unit ids, and the banner unit
         // is the one given here.
         final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(BANNER);
         // Adapters are registered by their class names so that mediation can start the other
         // networks.
         configBuilder.withAdditionalNetwork(FacebookAdapterConfiguration.class.getName());
         configBuilder.withAdditionalNetwork(GooglePlayServicesAdapterConfiguration.class.getName());
         configBuilder.withAdditionalNetwork(IronSourceAdapterConfiguration.class.getName());

         // Everything in this lambda runs only after the SDK reports that initialization is
         // complete, so a call to canShowRW or showRW before then finds banner and rewardInter
         // still null.
         MoPub.initializeSdk(activity, configBuilder.build(), () -> {
            try {
               personalInfoManager = MoPub.getPersonalInformationManager();
               // The consent dialog is loaded only when the SDK says one should be shown;
               // otherwise consent is left as it is.
               if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog()) {
                  personalInfoManager.subscribeConsentStatusChangeListener((oldConsentStatus, newConsentStatus, canCollectPersonalInformation) -> {
                     try {
                        // An explicit yes or no is passed back to the manager as granted or
                        // revoked consent; any other status changes nothing.
                        if (newConsentStatus == ConsentStatus.EXPLICIT_YES) {
                           personalInfoManager.grantConsent();
                        }
                        if (newConsentStatus == ConsentStatus.EXPLICIT_NO) {
                           personalInfoManager.revokeConsent();
                        }
                     } catch (Exception e) {
                        AppUtils.logException(e);
                     }
                  });
                  personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                     @Override
                     public void onConsentDialogLoaded() {
                        try {
                           if (personalInfoManager != null) {
                              // The dialog is shown only once it has loaded; a failed load is
                              // ignored and consent stays unchanged.
                              personalInfoManager.showConsentDialog();
                           }
                        } catch (Exception e) {
                           AppUtils.logException(e);
                        }
                     }

                     @Override
                     public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {

                     }
                  });
               }
            } catch (Exception e) {
               AppUtils.logException(e);
            }
            // Ad loading sits in its own try block, so an exception in the consent step above
            // cannot stop the banner and rewarded setup.
            try {
               // Purchasers get no banner, and no rewarded ad is set up or loaded for them.
               if (!AppSetting.getInstant(activity).getPurchase().IsPurchased) {
                  banner = new MoPubView(activity);
                  banner.setAdUnitId(BANNER);
                  banner.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
                  bannerContainer.addView(banner);
                  banner.setBannerAdListener(new DefaultBannerAdListener() {
                     @Override
                     public void onBannerLoaded(MoPubView banner) {
                        super.onBannerLoaded(banner);
                     }

                     @Override
                     public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        super.onBannerFailed(banner, errorCode);
                        // A failed banner load hides the whole container.
                        bannerContainer.setVisibility(View.GONE);
                     }
                  });
                  banner.loadAd();

                  // With the flag set, the rewarded-interstitial unit is loaded, and the return
                  // skips the rewarded-video setup below entirely.
                  if (isUseRewardedInter) {
                     rewardInter = new MoPubInterstitial(activity, REWARD_INTER);
                     rewardInter.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                           try {
                              // A load success clears the error flag and a failure sets it, so the
                              // flag tracks the latest load.
                              isAdRewardError = false;
                           } catch (Exception e) {
                              AppUtils.logException(e);
                           }
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                           try {
                              isAdRewardError = true;
                           } catch (Exception e) {
                              AppUtils.logException(e);
                           }
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {

                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {

                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                           try {
                              // The ad is reloaded at once so the next showRW can find one ready;
                              // the reward and the action are in a separate try, so a reload
                              // failure does not cost the reward.
                              rewardInter.load();
                           } catch (Exception ex) {
                              AppUtils.logException(ex);
                           }
                           try {
                              UtiAd.setEarnedReward(activity);
                              if (action != null) {
                                 action.onCompleted();
                              }
                           } catch (Exception ex) {
                              AppUtils.logException(ex);
                           }
                        }
                     });
                     rewardInter.load();
                     return;
                  }

                  // In the rewarded-video path, the reward and the action are split between two
                  // callbacks: completion records the reward and close runs the action.
                  MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                     @Override
                     public void onRewardedVideoLoadSuccess(String adUnitId) {
                        isAdRewardError = false;
                     }

                     @Override
                     public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                        isAdRewardError = true;
                     }

                     @Override
                     public void onRewardedVideoStarted(String adUnitId) {

                     }

                     @Override
                     public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                        // A playback error also marks the path unusable until the next successful
                        // load.
                        isAdRewardError = true;
                     }

                     @Override
                     public void onRewardedVideoClosed(String adUnitId) {
                        try {
                           // The next video is requested before the action runs, so a later showRW
                           // has one loading; the action runs on every close.
                           MoPubRewardedVideos.loadRewardedVideo(REWARD);
                           if (action != null) {
                              action.onCompleted();
                           }
                        } catch (Exception ex) {
                           AppUtils.logException(ex);
                        }
                     }

                     @Override
                     public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                        // The reward is recorded only when MoPub marks it successful; the close
                        // callback above does not depend on this.
                        if (reward.isSuccessful()) {
                           try {
                              UtiAd.setEarnedReward(activity);
                           } catch (Exception ex) {
                              AppUtils.logException(ex);
                           }
                        }
                     }

                     @Override
                     public void onRewardedVideoClicked(String adUnitId) {

                     }
                  });

                  MoPubRewardedVideos.loadRewardedVideo(REWARD);
               }
            } catch (Exception e) {
               AppUtils.logException(e);
            }
         });
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   @Override
   public boolean canShowRW() {
      try {
         if (isUseRewardedInter) {
            // In the interstitial path, readiness needs both a created interstitial and a finished
            // load; before the init callback or for purchasers, rewardInter is null and the result
            // is false.
            if (rewardInter != null && rewardInter.isReady()) {
               return true;
            }
            return false;
         }
         // Rewarded-video readiness is asked from MoPub by unit id; any exception falls through to
         // false.
         return MoPubRewardedVideos.hasRewardedVideo(REWARD);
      } catch (Exception e) {
         AppUtils.logException(e);
      }
      return false;
   }

   @Override
   public void showRW() {

   }

   @Override
   public boolean isSupportRWCallback() {
      return true;
   }

   @Override
   public void showRW(UtiAd.AdRequestAction action) {
      try {
         // The action is replaced even when no ad is ready; the rewarded-video path calls show
         // without a readiness check.
         this.action = action;
         if (isUseRewardedInter) {
            if (rewardInter != null && rewardInter.isReady()) {
               rewardInter.show();
            }
            return;
         }
         MoPubRewardedVideos.showRewardedVideo(REWARD);
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }
}
