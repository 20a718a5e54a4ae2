/*
 * Calls MainActivity's permission, result and accessibility handlers directly. A phone-state
 * permission result is checked through the MsgPageSetting that SettingPage receives on EventBus.
 * Return from the overlay settings is checked through the dialog it leaves. The accessibility
 * check is run against different contents of the enabled-services setting.
 */
package com.privitia.smartscheduler.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.privitia.smartscheduler.msgBus.MsgPageSetting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class SettingPage {
        MsgPageSetting received;

        @Subscribe
        public void on(MsgPageSetting msg) {
            received = msg;
        }
    }

    /**
     * The done flag is set first, so MainActivity stays open rather than handing over to
     * onboarding.
     */
    static MainActivity start() {
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A phone-state grant reports true only when every phone permission of the request is granted. */
    @Test
    public void phoneStateGrantReportsTheWholeRequest() {
        MainActivity main = start();
        SettingPage page = new SettingPage();
        EventBus.getDefault().register(page);
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // Only READ_PHONE_STATE is granted: the message marks a phone-state result but with value
        // false.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(main.MY_PERMISSIONS_REQUEST_PNOE_STATE, asked, answers);
        assertTrue(page.received.aPhoneStatePermission);
        assertFalse(page.received.aPhoneStatePermissionValue);

        // The answers array is unchanged, with READ_CALL_LOG still denied in it, yet the value
        // turns true once these are granted. So the value follows the app's actual grants, not the
        // answers passed in.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALL_LOG);
        main.onRequestPermissionsResult(main.MY_PERMISSIONS_REQUEST_PNOE_STATE, asked, answers);
        assertTrue(page.received.aPhoneStatePermissionValue);
        // The default EventBus is process-wide, so the subscriber is removed to keep later tests
        // from delivering to it.
        EventBus.getDefault().unregister(page);
    }

    /** Back from the overlay settings the check runs again and asks once more while it is off. */
    @Test
    public void overlayIsCheckedAgainOnReturnFromItsSettings() {
        MainActivity main = start();
        // With overlays allowed, returning from their settings shows no dialog; with them off, the
        // asking dialog shows again.
        ShadowSettings.setCanDrawOverlays(true);
        main.onActivityResult(main.MY_ACTION_MANAGE_OVERLAY_PERMISSION, Activity.RESULT_OK, null);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowSettings.setCanDrawOverlays(false);
        main.onActivityResult(main.MY_ACTION_MANAGE_OVERLAY_PERMISSION, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accessibilityServiceCountsOnlyThisAppsServices() {
        MainActivity main = start();
        String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        assertFalse(main.isAccessibilityServiceEnabled());
        // An entry whose package only ends in the app's name does not count, so the whole package
        // before the slash must match.
        Settings.Secure.putString(main.getContentResolver(), key, "x.com.privitia.smartscheduler/.Service");
        assertFalse(main.isAccessibilityServiceEnabled());
        // Entries are separated by ':' and each one is checked, so a match in the second entry is
        // enough.
        Settings.Secure.putString(main.getContentResolver(), key, "a.b/.S:com.privitia.smartscheduler/.Service");
        assertTrue(main.isAccessibilityServiceEnabled());
    }
}
