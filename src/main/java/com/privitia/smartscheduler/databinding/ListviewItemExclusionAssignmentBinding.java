/*
 * Gives typed access to one row of the listview_item_exclusion_assignment layout: an unassign
 * MaterialButton, a target-name label and a type-badge label under a LinearLayout root. Each
 * inflate method loads the layout, attaches it on request, and passes the root to bind. bind looks
 * up the three children in a fixed order and throws with the resource name of the first one
 * missing, so a row is never returned with a null field.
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

public final class ListviewItemExclusionAssignmentBinding implements ViewBinding {
  /**
   * Exposed through getRoot; fixed once the binding is built.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnUnassign;

  @NonNull
  public final TextView lblTargetName;

  @NonNull
  public final TextView lblTypeBadge;

  private ListviewItemExclusionAssignmentBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnUnassign, @NonNull TextView lblTargetName,
      @NonNull TextView lblTypeBadge) {
    this.rootView = rootView;
    this.btnUnassign = btnUnassign;
    this.lblTargetName = lblTargetName;
    this.lblTypeBadge = lblTypeBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemExclusionAssignmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout params from a list container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemExclusionAssignmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; it is attached separately below
    // and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.listview_item_exclusion_assignment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemExclusionAssignmentBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Order is button, name, badge. A row lacking both the name and the badge reports
    // lbl_target_name.
    missingId: {
      id = R.id.btn_unassign;
      MaterialButton btnUnassign = ViewBindings.findChildViewById(rootView, id);
      if (btnUnassign == null) {
        break missingId;
      }

      id = R.id.lbl_target_name;
      TextView lblTargetName = ViewBindings.findChildViewById(rootView, id);
      if (lblTargetName == null) {
        break missingId;
      }

      id = R.id.lbl_type_badge;
      TextView lblTypeBadge = ViewBindings.findChildViewById(rootView, id);
      if (lblTypeBadge == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all three lookups succeed; any other root type
      // throws ClassCastException here.
      return new ListviewItemExclusionAssignmentBinding((LinearLayout) rootView, btnUnassign,
          lblTargetName, lblTypeBadge);
    }
    // The id assigned just before the failing lookup is resolved to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
