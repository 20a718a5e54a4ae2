/*
 * Binds the dlg_convert_business_tasks layout, whose only referenced child is a CheckBox that
 * callers read or set through the public field. The root is a FrameLayout rather than a
 * LinearLayout, so getRoot and the cast in bind use that type.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

public final class DlgConvertBusinessTasksBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Final and non-null once construction succeeds, because bind constructs only after this lookup
   * returns a view.
   */
  @NonNull
  public final CheckBox chkConvertBusinessDoNotShowAgain;

  private DlgConvertBusinessTasksBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox chkConvertBusinessDoNotShowAgain) {
    this.rootView = rootView;
    this.chkConvertBusinessDoNotShowAgain = chkConvertBusinessDoNotShowAgain;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgConvertBusinessTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgConvertBusinessTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the return value as the layout root. A true attachToParent with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.dlg_convert_business_tasks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgConvertBusinessTasksBinding bind(@NonNull View rootView) {
    // Looks up the required child; if missing, it is reported by its resource name.
    int id;
    missingId: {
      id = R.id.chkConvertBusinessDoNotShowAgain;
      CheckBox chkConvertBusinessDoNotShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (chkConvertBusinessDoNotShowAgain == null) {
        break missingId;
      }

      // Throws ClassCastException if the supplied root is not a FrameLayout, even when the
      // CheckBox is present, because the cast happens after the lookup.
      return new DlgConvertBusinessTasksBinding((FrameLayout) rootView,
          chkConvertBusinessDoNotShowAgain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
