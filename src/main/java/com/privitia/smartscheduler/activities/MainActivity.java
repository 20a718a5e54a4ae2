/*
 * The launcher and the host of every screen. On a first run it hands over to onboarding;
 * otherwise it shows the toolbar, the message bar that sign-in and the screens write to, and the
 * screen container that the navigator fills.
 */
package com.privitia.smartscheduler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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
    }

    @Override
    public MessageCenter getMessageCenter() {
        return messageCenter;
    }
}
