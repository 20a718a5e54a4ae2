/*
 * Wraps the dlg_flow_ea_manager layout so callers reach its add button, container, empty text and
 * timing hint as typed, non-null fields. Either inflate overload builds the view tree and hands it
 * to bind. bind resolves every child in a fixed order and only then runs the private constructor,
 * so a binding exists only when all four views were found.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;
import com.joanzapata.iconify.widget.IconTextView;

public final class DlgFlowEaManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton flowEaBtnAdd;

  @NonNull
  public final LinearLayout flowEaContainer;

  @NonNull
  public final TextView flowEaEmpty;

  @NonNull
  public final IconTextView flowEaTimingHint;

  /**
   * Private, so bind is the only way to get an instance, and every field has passed its null check
   * first.
   */
  private DlgFlowEaManagerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton flowEaBtnAdd, @NonNull LinearLayout flowEaContainer,
      @NonNull TextView flowEaEmpty, @NonNull IconTextView flowEaTimingHint) {
    this.rootView = rootView;
    this.flowEaBtnAdd = flowEaBtnAdd;
    this.flowEaContainer = flowEaContainer;
    this.flowEaEmpty = flowEaEmpty;
    this.flowEaTimingHint = flowEaTimingHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgFlowEaManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgFlowEaManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets a non-null parent supply layout params while attaching stays under the
    // flag below. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dlg_flow_ea_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgFlowEaManagerBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.flowEaBtnAdd;
      MaterialButton flowEaBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (flowEaBtnAdd == null) {
        break missingId;
      }

      id = R.id.flowEaContainer;
      LinearLayout flowEaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flowEaContainer == null) {
        break missingId;
      }

      id = R.id.flowEaEmpty;
      TextView flowEaEmpty = ViewBindings.findChildViewById(rootView, id);
      if (flowEaEmpty == null) {
        break missingId;
      }

      id = R.id.flowEaTimingHint;
      IconTextView flowEaTimingHint = ViewBindings.findChildViewById(rootView, id);
      if (flowEaTimingHint == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here instead of returning a binding.
      return new DlgFlowEaManagerBinding((LinearLayout) rootView, flowEaBtnAdd, flowEaContainer,
          flowEaEmpty, flowEaTimingHint);
    }
    // Reached only through a break, so id still holds the first lookup that came back null. For
    // example, if flowEaEmpty is absent, the two earlier lookups succeed and the message names
    // flowEaEmpty's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
