/*
 * The launcher and the host of every screen. On a first run it hands over to onboarding;
 * otherwise it shows the toolbar, the message bar that sign-in and the screens write to, and the
 * screen container that the navigator fills. Its ad manager (MoPub, which mediates the other
 * networks) fills the banner at the bottom for users who have not bought and gets the lifecycle.
 */
package com.privitia.smartscheduler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privitia.smartscheduler.MessageCenter;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.ads.BaseAdManager;
import com.privitia.smartscheduler.ads.MopubManager;

import t.AppPreferences;

public class MainActivity extends AuthActivity {
    public ScreenNavigator screenNavigator;
    MessageCenter messageCenter;
    public BaseAdManager adManager;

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
        // true: the rewarded slot is a rewarded interstitial, whose dismissal records the reward
        adManager = new MopubManager(this, (LinearLayout) findViewById(R.id.adBanner), true);
        adManager.Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (adManager != null) {
            adManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (adManager != null) {
            adManager.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public MessageCenter getMessageCenter() {
        return messageCenter;
    }
}
