/*
 * The app's preferences store: one SharedPreferences file, reached without a Context through
 * AppPreferences.PreferencesHolder.INSTANCE (it takes the application context that
 * AppApplication.onCreate publishes). AppSetting reads and writes the same file, so each value
 * (session, account, purchase) has one store. Models are kept as JSON under their class name.
 */
package t;

import android.content.Context;
import android.content.SharedPreferences;

import com.privitia.smartscheduler.AppApplication;

public class AppPreferences {
    public static final String FILE_NAME = "app_preferences";
    static final String KEY_LEGACY_VALUE = "LEGACY_VALUE";
    static final String KEY_ONBOARDING_DONE = "ONBOARDING_DONE";

    public static class PreferencesHolder {
        public static final AppPreferences INSTANCE = new AppPreferences();
    }

    /** What start-up needs from the store: the application context it belongs to. */
    public static class StartupSettings {
        public final Context context;

        StartupSettings(Context context) {
            this.context = context;
        }
    }

    /** Resolved on each call, so a new application context (a new process or test) is followed. */
    SharedPreferences prefs() {
        return AppApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void setLegacyValue(String value) {
        prefs().edit().putString(KEY_LEGACY_VALUE, value).apply();
    }

    public StartupSettings getStartupSettings() {
        return new StartupSettings(AppApplication.appContext);
    }

    public void setOnboardingDone(boolean done) {
        prefs().edit().putBoolean(KEY_ONBOARDING_DONE, done).apply();
    }

    public boolean isOnboardingDone() {
        return prefs().getBoolean(KEY_ONBOARDING_DONE, false);
    }

    /** The JSON stored for a model class, or null. */
    public String read(Class<?> key) {
        return prefs().getString(key.getName(), null);
    }

    public void write(Class<?> key, String json) {
        prefs().edit().putString(key.getName(), json).apply();
    }
}
