/*
 * Turns the side_sheet_sort layout into one object with typed fields for its reset button, seven
 * radio buttons and two radio groups. inflate builds the views and hands them to bind. bind
 * fetches ten children by id and constructs the binding only if every one exists, so callers can
 * use each field without null checks. getRoot returns the top LinearLayout of that same tree, and
 * nothing else is stored.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

public final class SideSheetSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnResetSort;

  @NonNull
  public final RadioButton rbOrderAsc;

  @NonNull
  public final RadioButton rbOrderDesc;

  @NonNull
  public final RadioButton rbSortDoOnDate;

  @NonNull
  public final RadioButton rbSortId;

  @NonNull
  public final RadioButton rbSortPosition;

  @NonNull
  public final RadioButton rbSortStatus;

  @NonNull
  public final RadioButton rbSortTitle;

  @NonNull
  public final RadioGroup rgSortBy;

  @NonNull
  public final RadioGroup rgSortOrder;

  private SideSheetSortBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnResetSort, @NonNull RadioButton rbOrderAsc,
      @NonNull RadioButton rbOrderDesc, @NonNull RadioButton rbSortDoOnDate,
      @NonNull RadioButton rbSortId, @NonNull RadioButton rbSortPosition,
      @NonNull RadioButton rbSortStatus, @NonNull RadioButton rbSortTitle,
      @NonNull RadioGroup rgSortBy, @NonNull RadioGroup rgSortOrder) {
    this.rootView = rootView;
    this.btnResetSort = btnResetSort;
    this.rbOrderAsc = rbOrderAsc;
    this.rbOrderDesc = rbOrderDesc;
    this.rbSortDoOnDate = rbSortDoOnDate;
    this.rbSortId = rbSortId;
    this.rbSortPosition = rbSortPosition;
    this.rbSortStatus = rbSortStatus;
    this.rbSortTitle = rbSortTitle;
    this.rgSortBy = rgSortBy;
    this.rgSortOrder = rgSortOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideSheetSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the result is a standalone view with no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SideSheetSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching. When attachToParent is true, the root is added
    // afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.side_sheet_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is called after any addView, so a lookup failure leaves the root already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static SideSheetSortBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Before each search the id is written to id, so a break always leaves the id of the first
    // missing view. The return at the end is reached only when all ten are found.
    missingId: {
      id = R.id.btn_reset_sort;
      MaterialButton btnResetSort = ViewBindings.findChildViewById(rootView, id);
      if (btnResetSort == null) {
        break missingId;
      }

      id = R.id.rb_order_asc;
      RadioButton rbOrderAsc = ViewBindings.findChildViewById(rootView, id);
      if (rbOrderAsc == null) {
        break missingId;
      }

      id = R.id.rb_order_desc;
      RadioButton rbOrderDesc = ViewBindings.findChildViewById(rootView, id);
      if (rbOrderDesc == null) {
        break missingId;
      }

      id = R.id.rb_sort_do_on_date;
      RadioButton rbSortDoOnDate = ViewBindings.findChildViewById(rootView, id);
      if (rbSortDoOnDate == null) {
        break missingId;
      }

      id = R.id.rb_sort_id;
      RadioButton rbSortId = ViewBindings.findChildViewById(rootView, id);
      if (rbSortId == null) {
        break missingId;
      }

      id = R.id.rb_sort_position;
      RadioButton rbSortPosition = ViewBindings.findChildViewById(rootView, id);
      if (rbSortPosition == null) {
        break missingId;
      }

      id = R.id.rb_sort_status;
      RadioButton rbSortStatus = ViewBindings.findChildViewById(rootView, id);
      if (rbSortStatus == null) {
        break missingId;
      }

      id = R.id.rb_sort_title;
      RadioButton rbSortTitle = ViewBindings.findChildViewById(rootView, id);
      if (rbSortTitle == null) {
        break missingId;
      }

      id = R.id.rg_sort_by;
      RadioGroup rgSortBy = ViewBindings.findChildViewById(rootView, id);
      if (rgSortBy == null) {
        break missingId;
      }

      id = R.id.rg_sort_order;
      RadioGroup rgSortOrder = ViewBindings.findChildViewById(rootView, id);
      if (rgSortOrder == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root class throws
      // ClassCastException here.
      return new SideSheetSortBinding((LinearLayout) rootView, btnResetSort, rbOrderAsc,
          rbOrderDesc, rbSortDoOnDate, rbSortId, rbSortPosition, rbSortStatus, rbSortTitle,
          rgSortBy, rgSortOrder);
    }
    // Only the breaks lead here. For example, if rb_sort_position is absent, the five lookups
    // before it succeed and id holds R.id.rb_sort_position. The message then ends with the full
    // resource name ending in id/rb_sort_position.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
