/*
 * Gives an activity the context it attaches with. The app has no in-app language choice, so the
 * context keeps the device's locale and is returned as it is.
 */
package com.privitia.smartscheduler;

import android.content.Context;

public class LocaleHelper {
    public static Context onAttach(Context context) {
        return context;
    }
}
