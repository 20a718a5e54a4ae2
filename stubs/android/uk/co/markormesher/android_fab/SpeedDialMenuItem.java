package uk.co.markormesher.android_fab;

import android.content.Context;

/*
 * Stand-in for SpeedDialMenuItem of the android-fab library (uk.co.markormesher), which the Maven
 * registry does not serve. A plain holder written from the app's callers: one speed-dial entry made
 * from a drawable resource and a string resource, which FloatingActionButton shows (the context is
 * only taken, as the library's constructor does).
 */
public class SpeedDialMenuItem {

    final int iconRes;
    final int labelRes;

    public SpeedDialMenuItem(Context context, int iconRes, int labelRes) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }
}
