/*
 * Binds dlg_exclusion_list_detail, which holds a list-name input with its container, a contacts
 * ListView with a no-contacts label, an add-contact button, and an assignments panel, an
 * assignments ListView and an assign button. bind resolves all eight children from the same root
 * in a fixed order before constructing, so every public field is non-null once an instance exists.
 * Callers attach adapters to the two ListViews and listeners to the buttons through these fields.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.privitia.smartscheduler.R;

public final class DlgExclusionListDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddContact;

  @NonNull
  public final MaterialButton btnAssign;

  /**
   * Nothing in this class links this label's visibility to the contents of lstContacts; callers
   * must switch it themselves.
   */
  @NonNull
  public final TextView lblNoContacts;

  @NonNull
  public final ListView lstAssignments;

  @NonNull
  public final ListView lstContacts;

  /**
   * A LinearLayout found by id under the root and distinct from it, even though both have the same
   * type.
   */
  @NonNull
  public final LinearLayout pnlAssignments;

  @NonNull
  public final TextInputEditText txtListName;

  /**
   * Looked up separately from txtListName, directly under the root view, so each needs its own id
   * in the layout.
   */
  @NonNull
  public final TextInputLayout txtListNameContainer;

  private DlgExclusionListDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddContact, @NonNull MaterialButton btnAssign,
      @NonNull TextView lblNoContacts, @NonNull ListView lstAssignments,
      @NonNull ListView lstContacts, @NonNull LinearLayout pnlAssignments,
      @NonNull TextInputEditText txtListName, @NonNull TextInputLayout txtListNameContainer) {
    this.rootView = rootView;
    this.btnAddContact = btnAddContact;
    this.btnAssign = btnAssign;
    this.lblNoContacts = lblNoContacts;
    this.lstAssignments = lstAssignments;
    this.lstContacts = lstContacts;
    this.pnlAssignments = pnlAssignments;
    this.txtListName = txtListName;
    this.txtListNameContainer = txtListNameContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgExclusionListDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgExclusionListDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the layout root. attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.dlg_exclusion_list_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgExclusionListDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Eight lookups run in order. If lstContacts is missing, the first four succeed and id equals
    // R.id.lstContacts at the break. The message names that id, and the panel and name fields
    // after it go unchecked.
    missingId: {
      id = R.id.btn_add_contact;
      MaterialButton btnAddContact = ViewBindings.findChildViewById(rootView, id);
      if (btnAddContact == null) {
        break missingId;
      }

      id = R.id.btn_assign;
      MaterialButton btnAssign = ViewBindings.findChildViewById(rootView, id);
      if (btnAssign == null) {
        break missingId;
      }

      id = R.id.lbl_no_contacts;
      TextView lblNoContacts = ViewBindings.findChildViewById(rootView, id);
      if (lblNoContacts == null) {
        break missingId;
      }

      id = R.id.lst_assignments;
      ListView lstAssignments = ViewBindings.findChildViewById(rootView, id);
      if (lstAssignments == null) {
        break missingId;
      }

      // This id constant is spelled lstContacts while its neighbours use underscores, so searches
      // for it need the exact form.
      id = R.id.lstContacts;
      ListView lstContacts = ViewBindings.findChildViewById(rootView, id);
      if (lstContacts == null) {
        break missingId;
      }

      id = R.id.pnl_assignments;
      LinearLayout pnlAssignments = ViewBindings.findChildViewById(rootView, id);
      if (pnlAssignments == null) {
        break missingId;
      }

      id = R.id.txt_list_name;
      TextInputEditText txtListName = ViewBindings.findChildViewById(rootView, id);
      if (txtListName == null) {
        break missingId;
      }

      id = R.id.txt_list_name_container;
      TextInputLayout txtListNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (txtListNameContainer == null) {
        break missingId;
      }

      // Built only when all eight lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new DlgExclusionListDetailBinding((LinearLayout) rootView, btnAddContact, btnAssign,
          lblNoContacts, lstAssignments, lstContacts, pnlAssignments, txtListName,
          txtListNameContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
