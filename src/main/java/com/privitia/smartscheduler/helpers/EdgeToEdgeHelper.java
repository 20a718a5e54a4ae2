/*
 * Lets an activity draw behind the system bars, then turns system-bar and keyboard inset sizes
 * into padding or margins on chosen views so content is not hidden under them. Each apply method
 * installs the view's one window-insets listener through ViewCompat, so calling two of them on the
 * same view leaves only the last one active. Every listener returns CONSUMED, so the insets are
 * not passed on to child views. Some variants capture the view's current padding when they are
 * called and put it back on the sides they do not change.
 */
package com.privitia.smartscheduler.helpers;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class EdgeToEdgeHelper {

    public static void apply(ComponentActivity activity) {
        // Once content draws under the status and navigation bars, the padding and margin helpers
        // below are what keep it visible.
        EdgeToEdge.enable(activity);
    }

    public static void applyNavigationBarPadding(View view) {
        // The original padding is read once, outside the listener, so each inset pass reapplies
        // the same base instead of adding to it. Bottom padding becomes the navigation bar height:
        // a 48px bar gives bottom padding 48, whatever bottom padding the layout declared.
        int paddingTop = view.getPaddingTop();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(paddingLeft, paddingTop, paddingRight, navBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static void applySystemBarsAndImePadding(View view) {
        // The bottom padding here also makes room for the on-screen keyboard; see
        // applyInsetsWithImePadding.
        ViewCompat.setOnApplyWindowInsetsListener(view, EdgeToEdgeHelper::applyInsetsWithImePadding);
    }

    public static void applySystemBarsMargin(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, EdgeToEdgeHelper::applyInsetsAsMargin);
    }

    public static void applySystemBarsVerticalPadding(View view) {
        // Left and right padding from the layout are kept, while top and bottom are fully replaced
        // by the system bar sizes.
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(paddingLeft, systemBars.top, paddingRight, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static void applySystemBarsPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, EdgeToEdgeHelper::applyInsetsAsPadding);
    }

    public static void applyStatusBarPadding(View view) {
        // Only the top side changes, to the status bar height; the other three keep the padding
        // captured here.
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(paddingLeft, statusBars.top, paddingRight, paddingBottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static WindowInsetsCompat applyInsetsAsMargin(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The view's layout params must be MarginLayoutParams, or this cast throws. All four
        // margins are overwritten, so margins set in the layout are lost. Calling setLayoutParams
        // makes the new margins take effect in the next layout pass.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = systemBars.left;
        params.topMargin = systemBars.top;
        params.rightMargin = systemBars.right;
        params.bottomMargin = systemBars.bottom;
        view.setLayoutParams(params);
        return WindowInsetsCompat.CONSUMED;
    }

    public static WindowInsetsCompat applyInsetsWithImePadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());

        // Both values are measured up from the bottom of the window, so they overlap rather than
        // add. With a 48px nav bar and an 800px keyboard the padding is 800. When the keyboard is
        // hidden its inset is 0, and the padding falls back to 48.
        int bottomPadding = Math.max(systemBars.bottom, ime.bottom);

        view.setPadding(systemBars.left, systemBars.top, systemBars.right, bottomPadding);
        return WindowInsetsCompat.CONSUMED;
    }

    public static WindowInsetsCompat applyInsetsAsPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // All four sides are replaced, so any padding declared in the layout is discarded.
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
