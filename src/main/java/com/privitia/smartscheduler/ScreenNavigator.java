/*
 * The main screen's navigator: opens each named screen in the host's container with its
 * arguments (open keeps the current screen on the back stack, switchTo starts afresh at a
 * top-level screen) and goes back. Each screen names its fragment, its options menu and, for a
 * top-level screen, the item of the main screen's bottom navigation that switches to it.
 */
package com.privitia.smartscheduler;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.privitia.smartscheduler.fragments.CloudFragment;
import com.privitia.smartscheduler.fragments.DashboardFragment;
import com.privitia.smartscheduler.fragments.ExclusionListDetailFragment;
import com.privitia.smartscheduler.fragments.ExclusionListFragment;
import com.privitia.smartscheduler.fragments.TaskDetailFragment;
import com.privitia.smartscheduler.fragments.TaskFlowBuilderFragment;
import com.privitia.smartscheduler.fragments.TaskFlowListFragment;

public class ScreenNavigator {
    public enum Screen {
        Dashboard(DashboardFragment.class, 0, R.id.nav_tasks),
        TaskDetail(TaskDetailFragment.class, 0),
        Cloud(CloudFragment.class, 0, R.id.nav_cloud),
        ExclusionList(ExclusionListFragment.class, R.menu.menu_exclusion_list, R.id.nav_exclusion_lists),
        ExclusionListDetail(ExclusionListDetailFragment.class, R.menu.menu_exclusion_list_detail),
        TaskFlowList(TaskFlowListFragment.class, R.menu.menu_flow_list, R.id.nav_flows),
        FlowBuilder(TaskFlowBuilderFragment.class, R.menu.menu_flow_builder);

        final Class<? extends Fragment> fragment;
        final int menuRes;
        /** The bottom-navigation item (res/menu/menu_main_navigation.xml) of a top-level screen, or 0. */
        public final int navItem;

        Screen(Class<? extends Fragment> fragment, int menuRes) {
            this(fragment, menuRes, 0);
        }

        Screen(Class<? extends Fragment> fragment, int menuRes, int navItem) {
            this.fragment = fragment;
            this.menuRes = menuRes;
            this.navItem = navItem;
        }

        /** The screen that fragment shows, or null. */
        public static Screen of(Fragment fragment) {
            for (Screen screen : values()) {
                if (screen.fragment == fragment.getClass()) {
                    return screen;
                }
            }
            return null;
        }

        /** The options menu of the screen that fragment shows, or 0. */
        public static int menuOf(Fragment fragment) {
            Screen screen = of(fragment);
            return screen == null ? 0 : screen.menuRes;
        }

        /** The top-level screen a bottom-navigation item switches to, or null. */
        public static Screen ofNavItem(int itemId) {
            for (Screen screen : values()) {
                if (screen.navItem == itemId) {
                    return screen;
                }
            }
            return null;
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
