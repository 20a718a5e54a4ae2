/*
 * Wraps a layout whose root is itself a single IconTextView and exposes it as text1; inflate
 * builds it, and bind wraps an existing one with no child lookups.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.privitia.smartscheduler.R;
import com.joanzapata.iconify.widget.IconTextView;

public final class ListviewItemIconTextBinding implements ViewBinding {
  @NonNull
  private final IconTextView rootView;

  @NonNull
  public final IconTextView text1;

  /**
   * rootView and text1 receive the same object from bind.
   */
  private ListviewItemIconTextBinding(@NonNull IconTextView rootView, @NonNull IconTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public IconTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemIconTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemIconTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listview_item_icon_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemIconTextBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is the only null guard, and it throws
    // before the casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an IconTextView throws ClassCastException here.
    IconTextView text1 = (IconTextView) rootView;

    return new ListviewItemIconTextBinding((IconTextView) rootView, text1);
  }
}
