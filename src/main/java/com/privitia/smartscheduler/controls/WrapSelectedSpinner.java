/*
 * Sizes a spinner under an at-most width to fit only its selected item. onMeasure builds that
 * item's view through the adapter and measures it with no width limit. It then adds the
 * background's horizontal padding, caps the result at the space offered and passes it to the
 * superclass as an exact width. Both setSelection overloads request a new layout so the width
 * follows the selection, and any error while measuring is logged before the default measurement
 * runs.
 */
package com.privitia.smartscheduler.controls;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.privitia.smartscheduler.AppUtils;

public class WrapSelectedSpinner extends AppCompatSpinner {

    public WrapSelectedSpinner(Context context) {
        super(context);
    }

    public WrapSelectedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapSelectedSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WrapSelectedSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public WrapSelectedSpinner(Context context, int mode) {
        super(context, mode);
    }

    /**
     * Only the at-most mode, as sent for a wrap-content width, is changed; exact or unspecified
     * specs, a null or empty adapter, or a null item view all fall through to the default
     * measurement at the end.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                Adapter adapter = getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    int pos = getSelectedItemPosition();
                    if (pos < 0 || pos >= adapter.getCount()) {
                        // With no selection the position is -1, and that or any out-of-range value
                        // falls back to the first item so the width still comes from real content.
                        pos = 0;
                    }

                    View selectedView = adapter.getView(pos, null, this);
                    if (selectedView != null) {
                        // Ensure view has LayoutParams
                        ViewGroup.LayoutParams lp = selectedView.getLayoutParams();
                        if (lp == null) {
                            lp = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            selectedView.setLayoutParams(lp);
                        }

                        final int availW = MeasureSpec.getSize(widthMeasureSpec);
                        // Unspecified mode stops the item being squeezed into the offered space,
                        // so its natural width is read and the cap is applied only afterwards.
                        final int childW = MeasureSpec.makeMeasureSpec(availW, MeasureSpec.UNSPECIFIED);
                        final int childH = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                        selectedView.measure(childW, childH);
                        int measuredWidth = selectedView.getMeasuredWidth();

                        // Add spinner background padding if any
                        Drawable bg = getBackground();
                        if (bg != null) {
                            Rect padding = new Rect();
                            bg.getPadding(padding);
                            measuredWidth += padding.left + padding.right;
                        }

                        // Constrain to available width
                        int finalWidth = Math.min(measuredWidth, availW);
                        // Example: an item 250 wide with background padding 16 left and 24 right
                        // gives 290, and min(290, 400) keeps 290 when 400 is available, while an
                        // item needing 460 is held at 400; height keeps its original spec.
                        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Trigger relayout when selection changes
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // The measured width depends on which item is selected, so without this the old width
        // would stay until some other change forced a layout.
        requestLayout();
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);
        requestLayout();
    }
}
