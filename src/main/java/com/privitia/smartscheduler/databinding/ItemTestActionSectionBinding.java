/*
 * Binds the item_test_action_section layout, whose root is a single TextView. Because the root is
 * the title view itself, bind does no id lookup; it only checks for null and casts. rootView and
 * testActionSectionTitle therefore always refer to the same object.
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

public final class ItemTestActionSectionBinding implements ViewBinding {
  /**
   * Same instance as testActionSectionTitle.
   */
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView testActionSectionTitle;

  private ItemTestActionSectionBinding(@NonNull TextView rootView,
      @NonNull TextView testActionSectionTitle) {
    this.rootView = rootView;
    this.testActionSectionTitle = testActionSectionTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTestActionSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone, with no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTestActionSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to the parent only when attachToParent is true, and that requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_test_action_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTestActionSectionBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected here before
    // the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TextView throws ClassCastException here.
    TextView testActionSectionTitle = (TextView) rootView;

    return new ItemTestActionSectionBinding((TextView) rootView, testActionSectionTitle);
  }
}
