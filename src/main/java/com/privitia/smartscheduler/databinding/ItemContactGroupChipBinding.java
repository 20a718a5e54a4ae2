/*
 * Gives typed access to the two children of the item_contact_group_chip layout: a group-name
 * TextView and a remove ImageView inside a LinearLayout root. inflate loads the layout, optionally
 * attaches it, and passes the root to bind. bind looks up both children and throws with the
 * missing one's resource name if either is absent.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

public final class ItemContactGroupChipBinding implements ViewBinding {
  /**
   * Exposed through getRoot; each binding keeps the one root it was built from.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnRemoveGroup;

  @NonNull
  public final TextView txtGroupName;

  private ItemContactGroupChipBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnRemoveGroup, @NonNull TextView txtGroupName) {
    this.rootView = rootView;
    this.btnRemoveGroup = btnRemoveGroup;
    this.txtGroupName = txtGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactGroupChipBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactGroupChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; adding to it happens separately below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_contact_group_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactGroupChipBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // The remove button is checked before the name label, so when both are missing the error names
    // btn_remove_group.
    missingId: {
      id = R.id.btn_remove_group;
      ImageView btnRemoveGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveGroup == null) {
        break missingId;
      }

      id = R.id.txt_group_name;
      TextView txtGroupName = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both children have
      // been found.
      return new ItemContactGroupChipBinding((LinearLayout) rootView, btnRemoveGroup, txtGroupName);
    }
    // The id saved before the break identifies which child was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
