/*
 * Holds typed references to the remove button and the two text labels of one inflated list row, so
 * callers look them up once instead of on every use. Instances come only from inflate, which
 * builds the view tree and passes it to bind, or from bind on a row that already exists, such as a
 * recycled one. bind resolves every child before construction, so a returned binding never has a
 * null field.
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

public final class ListviewItemExclusionContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRemove;

  @NonNull
  public final TextView lblContactInfo;

  @NonNull
  public final TextView lblContactName;

  private ListviewItemExclusionContactBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnRemove, @NonNull TextView lblContactInfo,
      @NonNull TextView lblContactName) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.lblContactInfo = lblContactInfo;
    this.lblContactName = lblContactName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemExclusionContactBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row's root layout attributes have nothing to be resolved against, and
    // the row is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemExclusionContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so this returns the row's own root, which bind needs; the
    // parent, if given, only supplies layout params, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.listview_item_exclusion_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemExclusionContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_remove;
      MaterialButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.lbl_contact_info;
      TextView lblContactInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblContactInfo == null) {
        break missingId;
      }

      id = R.id.lbl_contact_name;
      TextView lblContactName = ViewBindings.findChildViewById(rootView, id);
      if (lblContactName == null) {
        break missingId;
      }

      return new ListviewItemExclusionContactBinding((LinearLayout) rootView, btnRemove,
          lblContactInfo, lblContactName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
