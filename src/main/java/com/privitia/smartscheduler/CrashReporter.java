/*
 * Reports an uncaught exception before the process's previous handler sees it. The app has no
 * crash service, so the report goes to the log with the name of the thread that crashed.
 */
package com.privitia.smartscheduler;

import android.content.Context;
import android.util.Log;

public class CrashReporter {
    public static void report(Context context, Thread thread, Throwable e) {
        try {
            Log.e("CrashReporter", "uncaught exception in thread " + (thread == null ? "?" : thread.getName()), e);
        } catch (Exception ignored) {
        }
    }
}
