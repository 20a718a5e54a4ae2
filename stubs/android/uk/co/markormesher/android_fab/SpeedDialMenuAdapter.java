package uk.co.markormesher.android_fab;

import android.content.Context;

/*
 * Stand-in for SpeedDialMenuAdapter of the android-fab library (uk.co.markormesher), which the Maven
 * registry does not serve. A plain class written from the app's callers: a subclass says how many
 * speed-dial items there are, builds each one, handles a click on one and says how far the main
 * button turns while the menu is open. No view of the library is used by the app, so nothing here
 * draws a menu.
 */
public abstract class SpeedDialMenuAdapter {

    /** Number of items in the menu. */
    public abstract int getCount();

    /** The item shown at the given position. */
    public abstract SpeedDialMenuItem getMenuItem(Context context, int position);

    /** Called when the item at the given position is clicked; true closes the menu. */
    public boolean onMenuItemClick(int position) {
        return true;
    }

    /** Degrees the main button turns while the menu is open. */
    public float fabRotationDegrees() {
        return 0f;
    }
}
