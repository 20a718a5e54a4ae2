package android.support.v4.view;

import android.view.View;

/*
 * Stand-in for the support library's android.support.v4.view.ViewCompat, which the Maven registry
 * does not serve. Only the two static methods android-iconify 2.2.2's widgets call, each handed to
 * the View's own method (present on every API level the app runs on).
 */
public class ViewCompat {

    private ViewCompat() {
    }

    /** Runs the action on the next animation frame. */
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }

    /** Whether the view is attached to a window. */
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
