/*
 * The host screen's chrome for the list and editor screens: the MainActivity's toolbar (the
 * support action bar, R.id.toolbar), its up arrow and title per screen, and popup menus that show
 * their items' icons. All static; a context that is not the host gives a null toolbar and no
 * change.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.PopupMenu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;

public class ToolbarHelper {

    /** The host's toolbar, or null. */
    public static Toolbar getToolbar(Context context) {
        return context instanceof Activity ? ((Activity) context).findViewById(R.id.toolbar) : null;
    }

    static ActionBar actionBar(Context context) {
        return context instanceof AppCompatActivity ? ((AppCompatActivity) context).getSupportActionBar() : null;
    }

    /** An editor screen: the toolbar shows the up arrow (the screen sets what it does). */
    public static void init(Context context) {
        ActionBar bar = actionBar(context);
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
    }

    /** A top-level list screen: its title and no up arrow. */
    static void applyListState(Context context, int titleRes) {
        ActionBar bar = actionBar(context);
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setTitle(titleRes);
        }
    }

    public static void applyExclusionListState(Context context) {
        applyListState(context, R.string.exclusion_list_title);
    }

    public static void applyFlowListState(Context context) {
        applyListState(context, R.string.flow_list_title);
    }

    /** Popup menus hide item icons by default; this shows them. */
    public static void forceShowIcons(PopupMenu popup) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popup.setForceShowIcon(true);
                return;
            }
            // Before API 29 the switch is on the menu's internal helper.
            java.lang.reflect.Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object helper = field.get(popup);
            helper.getClass().getMethod("setForceShowIcon", boolean.class).invoke(helper, true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
