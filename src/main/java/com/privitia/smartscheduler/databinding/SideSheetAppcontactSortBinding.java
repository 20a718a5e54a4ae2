/*
 * Turns the side_sheet_appcontact_sort layout into one object with typed fields for its reset
 * button, five radio buttons and two radio groups. Both inflate overloads build the view tree and
 * pass it to bind. bind finds each required view by id and hands them all to the private
 * constructor, so every field of a returned instance is non-null. The instance only holds
 * references into that one view tree, and getRoot returns the tree's top LinearLayout.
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

public final class SideSheetAppcontactSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnResetSort;

  @NonNull
  public final RadioButton rbOrderAsc;

  @NonNull
  public final RadioButton rbOrderDesc;

  @NonNull
  public final RadioButton rbSortEmail;

  @NonNull
  public final RadioButton rbSortName;

  @NonNull
  public final RadioButton rbSortPhoneNumber;

  @NonNull
  public final RadioGroup rgSortBy;

  @NonNull
  public final RadioGroup rgSortOrder;

  private SideSheetAppcontactSortBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnResetSort, @NonNull RadioButton rbOrderAsc,
      @NonNull RadioButton rbOrderDesc, @NonNull RadioButton rbSortEmail,
      @NonNull RadioButton rbSortName, @NonNull RadioButton rbSortPhoneNumber,
      @NonNull RadioGroup rgSortBy, @NonNull RadioGroup rgSortOrder) {
    this.rootView = rootView;
    this.btnResetSort = btnResetSort;
    this.rbOrderAsc = rbOrderAsc;
    this.rbOrderDesc = rbOrderDesc;
    this.rbSortEmail = rbSortEmail;
    this.rbSortName = rbSortName;
    this.rbSortPhoneNumber = rbSortPhoneNumber;
    this.rgSortBy = rgSortBy;
    this.rgSortOrder = rgSortOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideSheetAppcontactSortBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_* attributes get no parent to supply LayoutParams, and
    // the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SideSheetAppcontactSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params here.
    // Attaching is left to addView below, which means attachToParent true needs a non-null parent
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.side_sheet_appcontact_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is added, so a missing id throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static SideSheetAppcontactSortBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id before searching, so after any break the variable id names exactly
    // the view that was not found. Reaching the return means all eight lookups succeeded.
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

      id = R.id.rb_sort_email;
      RadioButton rbSortEmail = ViewBindings.findChildViewById(rootView, id);
      if (rbSortEmail == null) {
        break missingId;
      }

      id = R.id.rb_sort_name;
      RadioButton rbSortName = ViewBindings.findChildViewById(rootView, id);
      if (rbSortName == null) {
        break missingId;
      }

      id = R.id.rb_sort_phone_number;
      RadioButton rbSortPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (rbSortPhoneNumber == null) {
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

      // The cast assumes the layout's top element is a LinearLayout. Any other root type fails
      // here with ClassCastException.
      return new SideSheetAppcontactSortBinding((LinearLayout) rootView, btnResetSort, rbOrderAsc,
          rbOrderDesc, rbSortEmail, rbSortName, rbSortPhoneNumber, rgSortBy, rgSortOrder);
    }
    // Reached only through a break. For example, if rb_sort_email is absent, the first three
    // lookups succeed and id holds R.id.rb_sort_email. getResourceName then gives the full name
    // ending in id/rb_sort_email, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
