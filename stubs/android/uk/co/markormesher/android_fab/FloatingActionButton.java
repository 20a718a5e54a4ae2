package uk.co.markormesher.android_fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/*
 * Stand-in for FloatingActionButton of the android-fab library (uk.co.markormesher), which the
 * Maven registry does not serve. A plain view written from the app's callers: a round "add"
 * button that, when tapped, opens a column of the adapter's items above it (each its icon and
 * label) and turns by the adapter's degrees; a tapped item goes to the adapter's onMenuItemClick,
 * and true closes the column again.
 */
public class FloatingActionButton extends LinearLayout {

    private final LinearLayout menu;
    private final ImageButton button;
    private SpeedDialMenuAdapter adapter;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        menu = new LinearLayout(context);
        menu.setOrientation(VERTICAL);
        menu.setGravity(Gravity.END);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button = new ImageButton(context);
        button.setImageResource(android.R.drawable.ic_input_add);
        button.setBackground(null);
        button.setPadding(24, 24, 24, 24);
        button.setOnClickListener(v -> setMenuOpen(menu.getVisibility() != VISIBLE));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSpeedDialMenuAdapter(SpeedDialMenuAdapter adapter) {
        this.adapter = adapter;
    }

    private void setMenuOpen(boolean open) {
        menu.removeAllViews();
        if (open && adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                SpeedDialMenuItem item = adapter.getMenuItem(getContext(), i);
                Button entry = new Button(getContext());
                entry.setText(item.labelRes);
                entry.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                final int position = i;
                entry.setOnClickListener(v -> {
                    if (adapter.onMenuItemClick(position))
                        setMenuOpen(false);
                });
                menu.addView(entry);
            }
        }
        menu.setVisibility(open ? VISIBLE : GONE);
        button.setRotation(open && adapter != null ? adapter.fabRotationDegrees() : 0);
    }
}
