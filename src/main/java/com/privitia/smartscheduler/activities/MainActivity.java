/*
 * The launcher and the host of every screen. On a first run it hands over to onboarding;
 * otherwise it shows the toolbar, the message bar that sign-in and the screens write to, the
 * screen container that the navigator fills (the task list first) and the bottom navigation
 * between the top-level screens, which keeps the shown screen's item checked. Its ad manager
 * (MoPub, which mediates the other networks) fills the banner above the navigation for users who
 * have not bought (ended when sign-in reports a purchase) and gets the lifecycle.
 */
package com.privitia.smartscheduler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.privitia.smartscheduler.MessageCenter;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.msgBus.MsgAuthentication;
import com.privitia.smartscheduler.msgBus.MsgMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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
        setSupportActionBar(findViewById(R.id.toolbar));
        messageCenter = new MessageCenter(findViewById(R.id.txtMessageBar));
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
                    // the app's name unless the screen sets its own title when resumed
                    getSupportActionBar().setTitle(R.string.app_name);
                }
            }
        }, false);
        // After a re-creation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            screenNavigator.switchTo(ScreenNavigator.Screen.Dashboard);
        }
        // true: the rewarded slot is a rewarded interstitial, whose dismissal records the reward
        adManager = new MopubManager(this, findViewById(R.id.adBanner), true);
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

    /** Sign-in and sign-out (AuthActivity) in the options menu while no screen shows its own menu. */
    static final int MENU_SIGN_IN = Menu.FIRST, MENU_SIGN_OUT = Menu.FIRST + 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SIGN_IN, Menu.NONE, R.string.dlg_btn_sign_in);
        menu.add(Menu.NONE, MENU_SIGN_OUT, Menu.NONE, R.string.dlg_title_sign_out);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean screenMenu = menu.size() > 2;
        menu.findItem(MENU_SIGN_IN).setVisible(!screenMenu && !getIsSignedIn());
        menu.findItem(MENU_SIGN_OUT).setVisible(!screenMenu && getIsSignedIn());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SIGN_IN) {
            signIn();
        } else if (item.getItemId() == MENU_SIGN_OUT) {
            signOut();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignChanged(MsgAuthentication msg) {
        invalidateOptionsMenu();
        if (!msg.signedIn) {
            messageCenter.setHardMessage(getString(R.string.bar_signed_out));
        } else if (AppSetting.getInstant(this).getPurchase().IsPurchased && adManager != null) {
            // Init checked the purchase before sign-in answered: a buyer sees no more ads.
            adManager.destroy();
            ((LinearLayout) findViewById(R.id.adBanner)).removeAllViews();
        }
    }

    /** A pushed message (FcmNotificationHandler) shows in the message bar for a while. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushedMessage(MsgMessage msg) {
        messageCenter.setMessageLongTime(msg.body);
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
