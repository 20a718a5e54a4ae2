/*
 * The main screen's message bar. A hard message (the connection state) stays until replaced; a
 * long-time message shows for a while and then gives way to the hard message again.
 */
package com.privitia.smartscheduler;

import android.widget.TextView;

public class MessageCenter {
    static final long LONG_TIME_MILLIS = 10000;

    final TextView bar;
    String hardMessage = "";
    final Runnable restoreHardMessage = () -> show(hardMessage);

    public MessageCenter(TextView bar) {
        this.bar = bar;
    }

    public void setHardMessage(String message) {
        hardMessage = message;
        MainThread.runOnUI(() -> {
            MainThread.handler.removeCallbacks(restoreHardMessage);
            show(message);
        });
    }

    public void setMessageLongTime(String message) {
        MainThread.runOnUI(() -> {
            MainThread.handler.removeCallbacks(restoreHardMessage);
            show(message);
            MainThread.handler.postDelayed(restoreHardMessage, LONG_TIME_MILLIS);
        });
    }

    void show(String message) {
        bar.setText(message);
    }
}
