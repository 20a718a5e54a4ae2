// TEMP until issue 8/9 merges
/* Minimal stand-in for the toolbar and screen-state helpers issue 8/9 writes. */
package helpers;

import android.content.Context;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.MainActivity;

public class ContactStoreFactory {
    public static Toolbar getToolbar(Context context) {
        return ((MainActivity) context).findViewById(R.id.toolbar);
    }

    public static void init(Context context) {
    }

    public static void forceShowIcons(PopupMenu popup) {
    }

    public static void applyExclusionListState(Context context) {
    }

    public static void applyFlowListState(Context context) {
    }
}
