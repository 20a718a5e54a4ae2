/*
 * Gives typed access to the views of a layout rooted in a LinearLayout: five Material buttons, a
 * checkbox, a title label, a ListView, two FlexboxLayouts and a WrapSelectedSpinner. inflate
 * builds the layout detached, adds it to the parent only when asked and passes the root to bind.
 * bind resolves all eleven children by id in a fixed order. It either returns a holder with every
 * one of them or throws, naming the first id it could not find.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.controls.WrapSelectedSpinner;

public final class ActivityPhonebookSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnFilter;

  @NonNull
  public final MaterialButton btnFilter2;

  @NonNull
  public final MaterialButton btnSelect;

  @NonNull
  public final MaterialButton btnSort;

  @NonNull
  public final CheckBox chkSelect;

  @NonNull
  public final TextView lblPageTitle;

  @NonNull
  public final ListView lstContacts;

  @NonNull
  public final FlexboxLayout pnlEditAction;

  @NonNull
  public final FlexboxLayout pnlViewAction;

  /**
   * Typed as the custom spinner, so a view of another class under this id makes the assignment in
   * bind throw ClassCastException.
   */
  @NonNull
  public final WrapSelectedSpinner spnGroup;

  private ActivityPhonebookSelectBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnFilter,
      @NonNull MaterialButton btnFilter2, @NonNull MaterialButton btnSelect,
      @NonNull MaterialButton btnSort, @NonNull CheckBox chkSelect,
      @NonNull TextView lblPageTitle, @NonNull ListView lstContacts,
      @NonNull FlexboxLayout pnlEditAction, @NonNull FlexboxLayout pnlViewAction,
      @NonNull WrapSelectedSpinner spnGroup) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnFilter = btnFilter;
    this.btnFilter2 = btnFilter2;
    this.btnSelect = btnSelect;
    this.btnSort = btnSort;
    this.chkSelect = chkSelect;
    this.lblPageTitle = lblPageTitle;
    this.lstContacts = lstContacts;
    this.pnlEditAction = pnlEditAction;
    this.pnlViewAction = pnlViewAction;
    this.spnGroup = spnGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhonebookSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhonebookSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_phonebook_select, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhonebookSelectBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Because id is assigned before every search, a break leaves it naming the missing view; for
    // example, if btn_select is absent, the close and both filter buttons were found and the
    // message names btn_select.
    missingId: {
      id = R.id.btnClose;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The resource ids mix styles, such as btn_filter here and btnClose above, while the field
      // names are all camel case; renaming an id in the layout changes the R.id constant used
      // here.
      id = R.id.btn_filter;
      MaterialButton btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_filter2;
      MaterialButton btnFilter2 = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter2 == null) {
        break missingId;
      }

      id = R.id.btn_select;
      MaterialButton btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.btn_sort;
      MaterialButton btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.chkSelect;
      CheckBox chkSelect = ViewBindings.findChildViewById(rootView, id);
      if (chkSelect == null) {
        break missingId;
      }

      id = R.id.lbl_page_title;
      TextView lblPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblPageTitle == null) {
        break missingId;
      }

      id = R.id.lstContacts;
      ListView lstContacts = ViewBindings.findChildViewById(rootView, id);
      if (lstContacts == null) {
        break missingId;
      }

      id = R.id.pnl_edit_action;
      FlexboxLayout pnlEditAction = ViewBindings.findChildViewById(rootView, id);
      if (pnlEditAction == null) {
        break missingId;
      }

      id = R.id.pnlViewAction;
      FlexboxLayout pnlViewAction = ViewBindings.findChildViewById(rootView, id);
      if (pnlViewAction == null) {
        break missingId;
      }

      id = R.id.spnGroup;
      // The spinner is checked last, so a missing spinner is reported only after every other child
      // has resolved.
      WrapSelectedSpinner spnGroup = ViewBindings.findChildViewById(rootView, id);
      if (spnGroup == null) {
        break missingId;
      }

      // All children were found; a root that is not a LinearLayout throws ClassCastException at
      // this cast.
      return new ActivityPhonebookSelectBinding((LinearLayout) rootView, btnClose, btnFilter,
          btnFilter2, btnSelect, btnSort, chkSelect, lblPageTitle, lstContacts, pnlEditAction,
          pnlViewAction, spnGroup);
    }
    // getResourceName gives the id's package:type/name form, which is then appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
