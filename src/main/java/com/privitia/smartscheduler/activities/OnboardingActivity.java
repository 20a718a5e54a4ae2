/*
 * Full-screen onboarding flow shown as a five-page ViewPager2. Swiping is disabled, so pages move
 * only through goToNextPage. Back presses and the close button both open a confirmation dialog.
 * Confirming, reaching the end, or any setup failure all go through finishOnboarding, which
 * records completion and opens MainActivity. Errors are logged and most error paths end onboarding
 * rather than leave a broken screen.
 */
package com.privitia.smartscheduler.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.databinding.ActivityOnboardingBinding;

import t.AppPreferences;

import w.OnboardingPageFactory;
import w.OnboardingFallbackFragment;
import w.OnboardingWelcomeFragment;

import com.privitia.smartscheduler.managers.DialogManager;

public class OnboardingActivity extends AppCompatActivity {
    /**
     * Pager positions run 0 to 4, and the last index is what goToNextPage treats as the end.
     */
    public static final int PAGE_COUNT = 5;
    public ActivityOnboardingBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Completion is recorded before any view setup, so the flag stays set even if setup
            // fails or the user leaves early.
            AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        } catch (Exception ignored) {
        }

        try {
            EdgeToEdge.enable(this);

            final WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            // Hides both system bars; with the transient behavior, a swipe from the screen edge
            // shows them only briefly.
            insetsController.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

            this.binding = ActivityOnboardingBinding.inflate(getLayoutInflater());
            setContentView(this.binding.getRoot());

            // The pager, back callback and close button all read the binding, so it must be
            // inflated first. Any exception here ends onboarding.
            this.setupPager();
            this.registerBackCallback();
            this.setupCloseButton();
        } catch (Exception e) {
            AppUtils.logException(e);
            finishOnboarding(this);
        }
    }

    /** Attach the back handler so the skip dialog appears before exiting onboarding. */
    public final void registerBackCallback() {
        try {
            // Registered with this activity as lifecycle owner, so it is removed when the activity
            // is destroyed. Because it is enabled, it replaces the default back action of
            // finishing the activity.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    requestSkip(OnboardingActivity.this);
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /** Wire the close button to the same skip confirmation flow. */
    public final void setupCloseButton() {
        try {
            this.binding.btnOnboardingClose.setOnClickListener(v -> this.confirmSkip());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /** Populate the pager with the onboarding fragments; swiping between them is disabled. */
    public final void setupPager() {
        try {
            ViewPager2 pager = this.binding.viewPagerOnboarding;
            pager.setUserInputEnabled(false);
            pager.setAdapter(new FragmentStateAdapter(this) {
                @NonNull
                @Override
                public Fragment createFragment(int position) {
                    try {
                        // Position 0 is the welcome page, positions 1 to 3 map to factory pages 0
                        // to 2, and 4 or any higher index gets the last page. For example,
                        // position 2 builds factory page 1.
                        switch (position) {
                            case 0:
                                // Welcome page
                                return new OnboardingWelcomeFragment();
                            case 1:
                                // Onboarding page 01
                                return OnboardingPageFactory.createPage(0, OnboardingActivity.this);
                            case 2:
                                // Onboarding page 02
                                return OnboardingPageFactory.createPage(1, OnboardingActivity.this);
                            case 3:
                                // Onboarding page 03
                                return OnboardingPageFactory.createPage(2, OnboardingActivity.this);
                            default:
                                // Last page
                                return new OnboardingFallbackFragment();
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        // A page that fails to build ends onboarding, but a fallback fragment is
                        // still returned because createFragment is declared non-null.
                        finishOnboarding(OnboardingActivity.this);
                        return new OnboardingFallbackFragment();
                    }
                }

                @Override
                public int getItemCount() {
                    return PAGE_COUNT;
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
            finishOnboarding(this);
        }
    }

    /** Move to the next onboarding page until the last step marks completion and launches the app. */
    public void goToNextPage() {
        try {
            final ViewPager2 pager = this.binding.viewPagerOnboarding;
            final int current = pager.getCurrentItem();

            // With PAGE_COUNT 5, pages 0 to 3 advance by one with animation; on page 4 the next
            // step finishes onboarding instead.
            if (current < PAGE_COUNT - 1) {
                pager.setCurrentItem(current + 1, true);
            } else {
                finishOnboarding(this);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            finishOnboarding(this);
        }
    }

    /** Confirm before skipping the onboarding. */
    public final void confirmSkip() {
        try {
            // A dialog cannot be shown on an activity that is finishing or already destroyed, so
            // the request is dropped.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            DialogManager.showConfirm(
                    this,
                    R.string.onboarding_skip_title,
                    R.string.onboarding_skip_message,
                    R.string.onboarding_skip_confirm,
                    () -> finishOnboarding(OnboardingActivity.this),
                    0,
                    null);
        } catch (Exception e) {
            AppUtils.logException(e);
            finishOnboarding(this);
        }
    }

    /** Show the skip confirmation for the given activity. */
    public static void requestSkip(OnboardingActivity activity) {
        activity.confirmSkip();
    }

    /** Persist onboarding completion and open the main screen. */
    public static void finishOnboarding(Activity activity) {
        try {
            // Written again so the flag is set on every path that reaches this method, including
            // when the write in onCreate threw.
            AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);

            activity.startActivity(new Intent(activity, MainActivity.class));
            // Finishing removes onboarding from the back stack, so pressing back in MainActivity
            // does not return here.
            activity.finish();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
