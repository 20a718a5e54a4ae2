/*
 * App-wide static helpers: the one place exceptions are logged, the JSON helpers every model uses
 * (Gson, default naming, so JSON keys are the Java field names) and the small callbacks and
 * lookups that several screens share.
 */
package com.privitia.smartscheduler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.SimpleItemModel;

import java.util.List;
import java.util.Objects;

public class AppUtils {
    private static final String TAG = "SmartScheduler";
    private static final Gson gson = new Gson();

    /** A no-argument completion callback. */
    public interface CompletionCallback {
        void onCompleted();
    }

    /**
     * True while a user is signed in with the app's server (a session token is stored). The one
     * caller asks for no prompt and shows its own message.
     */
    public static boolean ensureLoggedIn(Context context, boolean showPrompt, boolean requireSession) {
        return !TextUtils.isEmpty(AppSetting.getInstant(context).getAppToken());
    }

    /** The first item holding value, or null. */
    public static <T> SimpleItemModel<T> findByValue(List<SimpleItemModel<T>> items, T value) {
        for (SimpleItemModel<T> item : items) {
            if (Objects.equals(item.Value, value))
                return item;
        }
        return null;
    }

    public static void logException(Throwable e) {
        if (e != null) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    /** Parses JSON into type; null for null, empty or unparsable text. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
