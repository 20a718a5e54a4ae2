/*
 * Drives a first launch from the manifest's launcher activity through OnboardingActivity and
 * checks both ways out. One way clicks each page's button in turn; the other confirms the close
 * button's dialog. Both must end with onboarding finishing, the done flag set, and a MainActivity
 * that stays open on DashboardFragment.
 */
package com.privitia.smartscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager2.widget.ViewPager2;

import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.activities.OnboardingActivity;
import com.privitia.smartscheduler.fragments.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** The manifest's launcher on a first run hands over to onboarding. */
    static OnboardingActivity startFirstRun() {
        // The intent is the one the package manager resolves for the launcher, so the manifest's
        // launcher entry is exercised too.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privitia.smartscheduler");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // On a first run MainActivity finishes itself and starts OnboardingActivity, whose intent
        // is taken from the shadow's started-activity queue.
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        // Idling lets the pager attach its first page fragment before the tests look it up.
        shadowOf(Looper.getMainLooper()).idle();
        return onboarding;
    }

    static void assertOpensMain(OnboardingActivity onboarding) {
        assertTrue(onboarding.isFinishing());
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.PreferencesHolder.INSTANCE.isOnboardingDone());
        // Since the done flag is now set, this MainActivity must stay open instead of handing over
        // to onboarding again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof DashboardFragment);
    }

    @Test
    public void firstRunWalksEveryPageToTheMainScreen() {
        OnboardingActivity onboarding = startFirstRun();
        ViewPager2 pager = onboarding.binding.viewPagerOnboarding;
        // Page 0 uses btnGetStarted and the rest use btnContinue. The array must have at least
        // PAGE_COUNT entries.
        int[] buttons = {R.id.btnGetStarted, R.id.btnContinue, R.id.btnContinue, R.id.btnContinue, R.id.btnContinue};
        for (int page = 0; page < OnboardingActivity.PAGE_COUNT; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertFalse(onboarding.isFinishing());
            // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which by
            // default is the position.
            Fragment shown = onboarding.getSupportFragmentManager().findFragmentByTag("f" + page);
            View button = shown.requireView().findViewById(buttons[page]);
            button.performClick();
            // One second of looper time lets the page change settle, so the next round sees the
            // following page as current.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertOpensMain(onboarding);
    }

    @Test
    public void skipAsksThenOpensTheMainScreen() {
        OnboardingActivity onboarding = startFirstRun();
        // Close only asks first: the dialog shows and the activity keeps running until its
        // positive button is pressed.
        onboarding.binding.btnOnboardingClose.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(onboarding.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensMain(onboarding);
    }
}
