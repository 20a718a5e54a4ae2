/*
 * The UI-thread helper: a Handler on the main looper, a post to it, and runOnUI, which runs at
 * once when already on the main thread and posts otherwise.
 */
package com.privitia.smartscheduler;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable action) {
        handler.post(action);
    }

    public static void runOnUI(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }
}
