/*
 * Wraps the spinner_item_default layout, whose only view is a TextView, so itemSpnLabel and
 * getRoot refer to one object. inflate produces the view and bind validates and casts it, without
 * any lookup by id.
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

public final class SpinnerItemDefaultBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView itemSpnLabel;

  private SpinnerItemDefaultBinding(@NonNull TextView rootView, @NonNull TextView itemSpnLabel) {
    this.rootView = rootView;
    this.itemSpnLabel = itemSpnLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. attachToParent true adds the view with addView, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.spinner_item_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemDefaultBinding bind(@NonNull View rootView) {
    // Casting null would succeed and build a binding with null fields. The explicit check fails
    // fast with the message rootView instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the label, so a root that is not a TextView throws ClassCastException
    // here rather than a missing-view error.
    TextView itemSpnLabel = (TextView) rootView;

    return new SpinnerItemDefaultBinding((TextView) rootView, itemSpnLabel);
  }
}
