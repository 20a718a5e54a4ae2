/*
 * The main screen's navigator: opens each named screen in the host's container with its
 * arguments (open keeps the current screen on the back stack, switchTo starts afresh at a
 * top-level screen) and goes back. Each screen names its fragment and its options menu.
 */
package com.privitia.smartscheduler;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.privitia.smartscheduler.fragments.CloudFragment;
import com.privitia.smartscheduler.fragments.TextListFragment;

public class ScreenNavigator {
    public enum Screen {
        Cloud(CloudFragment.class, 0),
        TextList(TextListFragment.class, 0);

        final Class<? extends Fragment> fragment;
        final int menuRes;

        Screen(Class<? extends Fragment> fragment, int menuRes) {
            this.fragment = fragment;
            this.menuRes = menuRes;
        }

        /** The options menu of the screen that fragment shows, or 0. */
        public static int menuOf(Fragment fragment) {
            for (Screen screen : values()) {
                if (screen.fragment == fragment.getClass()) {
                    return screen.menuRes;
                }
            }
            return 0;
        }
    }

    final FragmentActivity activity;
    final int containerId;

    public ScreenNavigator(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void open(Screen screen, Bundle args) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, screen.fragment, args)
                .addToBackStack(screen.name())
                .commit();
    }

    public void switchTo(Screen screen) {
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(containerId, screen.fragment, null).commit();
    }

    public void navigateBack() {
        activity.getSupportFragmentManager().popBackStack();
    }
}
