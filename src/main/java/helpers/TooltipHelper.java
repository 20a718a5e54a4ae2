/*
 * Help tooltips: showTooltip shows a text in a small popup under the view that was tapped; a tap
 * on it or outside closes it.
 */
package helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privitia.smartscheduler.R;

public class TooltipHelper {

    public static void showTooltip(View anchor, String text) {
        TextView view = new TextView(anchor.getContext());
        view.setText(text);
        int padding = (int) (12 * anchor.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(ContextCompat.getColor(anchor.getContext(), R.color.colorLookWhite));
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setElevation(8 * anchor.getResources().getDisplayMetrics().density);
        view.setOnClickListener(v -> popup.dismiss());
        popup.showAsDropDown(anchor);
    }
}
