/*
 * Checks MopubManager as MainActivity's ad manager: a non-paying user gets a banner, and closing a
 * rewarded interstitial records the reward, while a paying user gets neither. openMain(), which
 * SignInTest also uses, builds the main screen and waits for MoPub's init callback to set
 * personalInfoManager; the banner and reward checks rely on that callback having run.
 */
package com.privitia.smartscheduler.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.models.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import t.AppPreferences;

/** The main screen's ad manager (MoPub; its requests fail here, see the pom's argLine). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Opens the main screen and waits until MoPub has run MopubManager's init callback. */
    public static MainActivity openMain() throws InterruptedException {
        // Set before the activity is built, so the run counts as a later one.
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MopubManager manager = (MopubManager) main.adManager;
        // At most 200 rounds of 100 ms looper time and 20 ms real sleep: about 20 s of looper time
        // and 4 s of wall time.
        for (int i = 0; i < 200 && manager.personalInfoManager == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Fails when the init callback never ran within the rounds above.
        assertTrue(manager.personalInfoManager != null);
        return main;
    }

    @Test
    public void unpaidUserGetsBannerAndRewardIsRecordedOnClose() throws Exception {
        MainActivity main = openMain();
        MopubManager manager = (MopubManager) main.adManager;
        LinearLayout container = main.findViewById(R.id.adBanner);
        // The banner held by the manager must be the very view placed first in the container.
        assertSame(manager.banner, container.getChildAt(0));
        assertEquals(MopubManager.BANNER, manager.banner.getAdUnitId());

        // A one-element array lets the lambda set a flag that the test can read afterwards.
        boolean[] done = {false};
        manager.showRW(() -> done[0] = true);
        // The reward is not recorded by showing the ad, only by its dismissal below.
        assertFalse(main.isEarnedReward());
        // Calls the interstitial's listener directly, as the SDK would when the ad closes.
        manager.rewardInter.getInterstitialAdListener().onInterstitialDismissed(manager.rewardInter);
        assertTrue(main.isEarnedReward());
        assertTrue(done[0]);
    }

    @Test
    public void paidUserGetsNoAd() throws Exception {
        // The purchase is stored before the main screen opens, so the manager sees a paid user
        // from its start.
        AppSetting.getInstant(RuntimeEnvironment.getApplication()).setPurchase(1, "pro", 0, 0, null, true);
        MainActivity main = openMain();
        MopubManager manager = (MopubManager) main.adManager;
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.adBanner)).getChildCount());
        assertNull(manager.banner);
        assertFalse(manager.canShowRW());
    }
}
