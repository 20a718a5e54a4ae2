/*
 * Checks AppApplication.updateAppVersion against the preferences file named by
 * AppPreferences.FILE_NAME. The test seeds APP_VERSION and LEGACY_VALUE, runs the migration, then
 * reads both keys back, once on each side of the 519 threshold.
 */
package com.privitia.smartscheduler;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    /** Versions below 519 (0 = a fresh install) reset the legacy value; every run stores 12119. */
    @Test
    public void versionMigrationResetsLegacyValueOnlyBelow519() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(AppPreferences.FILE_NAME, Context.MODE_PRIVATE);

        // commit writes synchronously, so the seeded values are in place before updateAppVersion
        // reads them. 519 is the lowest version that keeps the value.
        prefs.edit().putInt("APP_VERSION", 519).putString("LEGACY_VALUE", "kept").commit();
        app.updateAppVersion();
        assertEquals("kept", prefs.getString("LEGACY_VALUE", null));
        assertEquals(12119, prefs.getInt("APP_VERSION", 0));

        prefs.edit().putInt("APP_VERSION", 518).putString("LEGACY_VALUE", "old").commit();
        app.updateAppVersion();
        // The reset value is an empty string, not a removed key: a removed key would return the
        // default null here.
        assertEquals("", prefs.getString("LEGACY_VALUE", null));
        assertEquals(12119, prefs.getInt("APP_VERSION", 0));
    }
}
