/*
 * Wraps the spinner_dropdown_item_flow layout, whose top element is itself a TextView, so getRoot
 * and text1 return the same object. inflate creates that view, and bind only checks and casts it
 * without searching any children.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.privitia.smartscheduler.R;

public final class SpinnerDropdownItemFlowBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private SpinnerDropdownItemFlowBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownItemFlowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownItemFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching. If attachToParent is true, parent must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.spinner_dropdown_item_flow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownItemFlowBinding bind(@NonNull View rootView) {
    // A null cast would pass silently and leave both fields null. This check makes a null root
    // fail at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup by id is needed, because the root is the text view. A layout whose top element is
    // not a TextView fails here with ClassCastException.
    TextView text1 = (TextView) rootView;

    return new SpinnerDropdownItemFlowBinding((TextView) rootView, text1);
  }
}
