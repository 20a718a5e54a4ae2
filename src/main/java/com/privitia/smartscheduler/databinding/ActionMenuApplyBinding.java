/*
 * Wraps a layout whose root is a single Material button and gives typed access to it. Both inflate
 * overloads create the layout detached, add it to the parent only on request and pass the root to
 * bind, which casts it to the button type.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

public final class ActionMenuApplyBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  private ActionMenuApplyBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionMenuApplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionMenuApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_menu_apply, parent, false);
    // Attaching needs a non-null parent; the one-argument overload passes null with the flag
    // false, so it never reaches addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionMenuApplyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialButton throws ClassCastException at this cast.
    return new ActionMenuApplyBinding((MaterialButton) rootView);
  }
}
