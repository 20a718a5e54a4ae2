/*
 * Holds typed references to the three text labels of one inflated list row whose root is a
 * RelativeLayout. inflate builds the tree and hands it to bind, and bind alone can also wrap a row
 * inflated elsewhere. Each label is found once, before construction, so a returned binding never
 * carries a null field.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

public final class ListviewItemExclusionListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblAssignmentCount;

  @NonNull
  public final TextView lblItemCount;

  @NonNull
  public final TextView lblListName;

  private ListviewItemExclusionListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lblAssignmentCount, @NonNull TextView lblItemCount,
      @NonNull TextView lblListName) {
    this.rootView = rootView;
    this.lblAssignmentCount = lblAssignmentCount;
    this.lblItemCount = lblItemCount;
    this.lblListName = lblListName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemExclusionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemExclusionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listview_item_exclusion_list, parent, false);
    // The parent is only dereferenced here, so attachToParent true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemExclusionListBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so a break out of this block leaves id holding the
    // first missing view's ID; getResourceName then turns it into a readable resource name for the
    // exception.
    missingId: {
      id = R.id.lbl_assignment_count;
      TextView lblAssignmentCount = ViewBindings.findChildViewById(rootView, id);
      if (lblAssignmentCount == null) {
        break missingId;
      }

      id = R.id.lbl_item_count;
      TextView lblItemCount = ViewBindings.findChildViewById(rootView, id);
      if (lblItemCount == null) {
        break missingId;
      }

      id = R.id.lbl_list_name;
      TextView lblListName = ViewBindings.findChildViewById(rootView, id);
      if (lblListName == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a RelativeLayout.
      return new ListviewItemExclusionListBinding((RelativeLayout) rootView, lblAssignmentCount,
          lblItemCount, lblListName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
