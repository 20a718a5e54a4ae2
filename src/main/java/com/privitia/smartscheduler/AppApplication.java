/*
 * Sets up process-wide state when the process starts: onCreate registers the icon font module,
 * puts a crash handler in front of whatever default handler was already installed, publishes the
 * application context through a static field, applies startup settings from preferences and then
 * runs the stored-version migration. Each step has its own try block, so a failure in one is
 * logged and the later steps still run.
 */
package com.privitia.smartscheduler;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import t.AppPreferences;
import t.StartupHelper;

public class AppApplication extends Application {
    /**
     * Assigned only in onCreate, so anything that reads it before Application.onCreate gets null.
     */
    public static Context appContext;
    public static Context getAppContext() {
        try {
            return appContext;
        } catch (Exception e) {
            try { AppUtils.logException(e); } catch (Exception ignored) { }
            return null;
        }
    }

    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Reports the crash first and swallows any error from the reporter, so the reporter cannot
     * hide the original exception. It then passes the crash to the previous handler or, if there
     * was none, ends the process with status 1.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        try { CrashReporter.report(this, thread, e); } catch (Throwable ignored) { }

        if (this.defaultExceptionHandler != null) {
            this.defaultExceptionHandler.uncaughtException(thread, e);
        } else {
            System.exit(1);
        }
    }

    /** Detect and handle app updates so preferences/state can be migrated safely. */
    public void updateAppVersion() {
        final String logTag = "AppApplication";

        Log.i(logTag, "updateNewVersion");

        try {
            AppPreferences prefs = AppPreferences.PreferencesHolder.INSTANCE;

            // Returns 0 when the key is absent, which is how a fresh install is recognised.
            int currentVersionOnPrefs = prefs.getInt("APP_VERSION", 0);

            if (currentVersionOnPrefs == 0) {
                Log.i(logTag, "new install");
            }

            // The check is cumulative, not an exact match: any stored version below 519, including
            // 0, resets the legacy value, so both fresh installs and older upgrades go through it.
            if (currentVersionOnPrefs < 519) {
                Log.i(logTag, "action for 519");

                prefs.setLegacyValue("");
            }

            Log.i(logTag, "upgrade to current:12119");

            // Written last, so an exception in an earlier step leaves the old version stored and
            // the migration runs again on the next start.
            prefs.setInt("APP_VERSION", 12119);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("", "STARTED APP");

        Iconify.with(new FontAwesomeModule());

        /** initialize defaultExceptionHandler */
        this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Must come after the previous handler is captured; otherwise the field would hold this
        // handler and delegation would call itself.
        Thread.setDefaultUncaughtExceptionHandler(this::handleUncaughtException);

        /** set application context */
        try {
            appContext = getApplicationContext();
        } catch (Exception e) {
            try { AppUtils.logException(e); } catch (Exception ignored) { }
        }

        /** initialize startup settings */
        try {
            StartupHelper.initialize(AppPreferences.PreferencesHolder.INSTANCE.getStartupSettings());
        } catch (Exception e) {
            try { AppUtils.logException(e); } catch (Exception ignored) { }
        }

        /** upgrade version number on preferences when there are newer versions */
        this.updateAppVersion();
    }
}
