// TEMP until issue 8/9 merges
/* Minimal stand-in for the help popups issue 8/9 writes: shows the text as a toast. */
package helpers;

import android.view.View;
import android.widget.Toast;

public class FlowStepFactory {
    public static void showTooltip(View anchor, String text) {
        Toast.makeText(anchor.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
