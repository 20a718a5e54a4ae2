/*
 * Holds typed references to a panel with a search text field, a clear button and two checkboxes
 * inside a LinearLayout root. inflate builds the panel and passes its root to bind, which finds
 * each control once and returns a binding only when all four exist. A caller reads the controls
 * through these final fields for as long as the panel's view tree lives.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.privitia.smartscheduler.R;

public final class SideSheetAppcontactFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText advTxtSearch;

  @NonNull
  public final MaterialButton btnClearFilter;

  @NonNull
  public final CheckBox chkContainEmail;

  @NonNull
  public final CheckBox chkContainPhone;

  private SideSheetAppcontactFilterBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText advTxtSearch, @NonNull MaterialButton btnClearFilter,
      @NonNull CheckBox chkContainEmail, @NonNull CheckBox chkContainPhone) {
    this.rootView = rootView;
    this.advTxtSearch = advTxtSearch;
    this.btnClearFilter = btnClearFilter;
    this.chkContainEmail = chkContainEmail;
    this.chkContainPhone = chkContainPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideSheetAppcontactFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // The panel is inflated without a parent, so its root layout attributes are not applied and it
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SideSheetAppcontactFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the panel's root for bind; attachment, when
    // requested, is done by hand below and requires a non-null parent.
    View root = inflater.inflate(R.layout.side_sheet_appcontact_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SideSheetAppcontactFilterBinding bind(@NonNull View rootView) {
    int id;
    // Every id assignment precedes its lookup, so on a break id names the first control not found,
    // checked in the order advTxtSearch, btnClearFilter, chkContainEmail, chkContainPhone.
    missingId: {
      id = R.id.adv_txt_search;
      TextInputEditText advTxtSearch = ViewBindings.findChildViewById(rootView, id);
      if (advTxtSearch == null) {
        break missingId;
      }

      id = R.id.btn_clear_filter;
      MaterialButton btnClearFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnClearFilter == null) {
        break missingId;
      }

      id = R.id.chk_contain_email;
      CheckBox chkContainEmail = ViewBindings.findChildViewById(rootView, id);
      if (chkContainEmail == null) {
        break missingId;
      }

      id = R.id.chk_contain_phone;
      CheckBox chkContainPhone = ViewBindings.findChildViewById(rootView, id);
      if (chkContainPhone == null) {
        break missingId;
      }

      return new SideSheetAppcontactFilterBinding((LinearLayout) rootView, advTxtSearch,
          btnClearFilter, chkContainEmail, chkContainPhone);
    }
    // Reached only through a break; the NullPointerException message ends with the full resource
    // name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
