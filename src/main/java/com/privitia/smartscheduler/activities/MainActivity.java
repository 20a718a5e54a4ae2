/*
 * The launcher and the host of every screen. On a first run it hands over to onboarding;
 * otherwise it shows the toolbar, the message bar that sign-in and the screens write to, the
 * screen container that the navigator fills (the task list first) and the bottom navigation
 * between the top-level screens, which keeps the shown screen's item checked.
 */
package com.privitia.smartscheduler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.privitia.smartscheduler.MessageCenter;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;

import t.AppPreferences;

public class MainActivity extends AuthActivity {
    public ScreenNavigator screenNavigator;
    MessageCenter messageCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppPreferences.PreferencesHolder.INSTANCE.isOnboardingDone()) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        messageCenter = new MessageCenter((TextView) findViewById(R.id.txtMessageBar));
        screenNavigator = new ScreenNavigator(this, R.id.mainContainer);

        BottomNavigationView navigation = findViewById(R.id.mainNavigation);
        navigation.setOnItemSelectedListener(item -> {
            screenNavigator.switchTo(ScreenNavigator.Screen.ofNavItem(item.getItemId()));
            return true;
        });
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                ScreenNavigator.Screen screen = ScreenNavigator.Screen.of(f);
                if (screen != null && screen.navItem != 0) {
                    navigation.getMenu().findItem(screen.navItem).setChecked(true);
                }
            }
        }, false);
        // After a re-creation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            screenNavigator.switchTo(ScreenNavigator.Screen.Dashboard);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        screenNavigator.navigateBack();
        return true;
    }

    @Override
    public MessageCenter getMessageCenter() {
        return messageCenter;
    }
}
