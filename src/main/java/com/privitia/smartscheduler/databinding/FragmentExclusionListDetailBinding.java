/*
 * Collects the twenty views of the fragment_exclusion_list_detail layout, under a LinearLayout
 * root, into final fields that callers can use directly. Inflation through either inflate overload
 * and binding of an existing view both go through bind. bind looks each view up by id in a fixed
 * order and either passes all of them to the private constructor or throws naming the first one it
 * could not find. Because nothing is reassigned after construction, a binding stays tied to the
 * single view tree it was built from; inflating again yields a new binding with new views.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.privitia.smartscheduler.R;

public final class FragmentExclusionListDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot and is the same view given to bind; every public field below is a
   * descendant found under it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddContact;

  @NonNull
  public final MaterialButton btnAssign;

  @NonNull
  public final MaterialButton btnRemoveAllContacts;

  @NonNull
  public final MaterialButton btnSearchContact;

  @NonNull
  public final CardView cardGlobalInfo;

  @NonNull
  public final CardView cardListName;

  @NonNull
  public final TabLayout exclusionDetailTabLayout;

  @NonNull
  public final FrameLayout exclusionTabContentFrame;

  @NonNull
  public final TextView lblGlobalInfoTitle;

  @NonNull
  public final TextView lblNoAssignments;

  @NonNull
  public final TextView lblNoContacts;

  @NonNull
  public final ListView lstAssignments;

  @NonNull
  public final ListView lstContacts;

  @NonNull
  public final CardView pnlAssignments;

  @NonNull
  public final TextInputLayout pnlSearchContact;

  @NonNull
  public final CardView tabContacts;

  @NonNull
  public final LinearLayout tabSettings;

  @NonNull
  public final EditText txtListName;

  @NonNull
  public final TextInputLayout txtListNameContainer;

  @NonNull
  public final TextInputEditText txtSearchContact;

  private FragmentExclusionListDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddContact, @NonNull MaterialButton btnAssign,
      @NonNull MaterialButton btnRemoveAllContacts, @NonNull MaterialButton btnSearchContact,
      @NonNull CardView cardGlobalInfo, @NonNull CardView cardListName,
      @NonNull TabLayout exclusionDetailTabLayout, @NonNull FrameLayout exclusionTabContentFrame,
      @NonNull TextView lblGlobalInfoTitle, @NonNull TextView lblNoAssignments,
      @NonNull TextView lblNoContacts, @NonNull ListView lstAssignments,
      @NonNull ListView lstContacts, @NonNull CardView pnlAssignments,
      @NonNull TextInputLayout pnlSearchContact, @NonNull CardView tabContacts,
      @NonNull LinearLayout tabSettings, @NonNull EditText txtListName,
      @NonNull TextInputLayout txtListNameContainer, @NonNull TextInputEditText txtSearchContact) {
    this.rootView = rootView;
    this.btnAddContact = btnAddContact;
    this.btnAssign = btnAssign;
    this.btnRemoveAllContacts = btnRemoveAllContacts;
    this.btnSearchContact = btnSearchContact;
    this.cardGlobalInfo = cardGlobalInfo;
    this.cardListName = cardListName;
    this.exclusionDetailTabLayout = exclusionDetailTabLayout;
    this.exclusionTabContentFrame = exclusionTabContentFrame;
    this.lblGlobalInfoTitle = lblGlobalInfoTitle;
    this.lblNoAssignments = lblNoAssignments;
    this.lblNoContacts = lblNoContacts;
    this.lstAssignments = lstAssignments;
    this.lstContacts = lstContacts;
    this.pnlAssignments = pnlAssignments;
    this.pnlSearchContact = pnlSearchContact;
    this.tabContacts = tabContacts;
    this.tabSettings = tabSettings;
    this.txtListName = txtListName;
    this.txtListNameContainer = txtListNameContainer;
    this.txtSearchContact = txtSearchContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching; the root is left without
   * container LayoutParams.
   */
  @NonNull
  public static FragmentExclusionListDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExclusionListDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams for the root from it; false
    // keeps the return value as the root rather than the parent, and attaching happens separately.
    View root = inflater.inflate(R.layout.fragment_exclusion_list_detail, parent, false);
    // If attachToParent is true, parent must not be null, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExclusionListDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so when a break leaves the block it identifies exactly
    // which view was missing.
    int id;
    // A break from anywhere in this block jumps past the constructor call to the exception; the
    // only normal exit is the return at its end.
    missingId: {
      id = R.id.btn_add_contact;
      // The lookup result is assigned straight to the declared widget type, so a view with this id
      // but of a different class fails with ClassCastException rather than with the missing-view
      // message below.
      MaterialButton btnAddContact = ViewBindings.findChildViewById(rootView, id);
      if (btnAddContact == null) {
        break missingId;
      }

      id = R.id.btn_assign;
      MaterialButton btnAssign = ViewBindings.findChildViewById(rootView, id);
      if (btnAssign == null) {
        break missingId;
      }

      id = R.id.btn_remove_all_contacts;
      MaterialButton btnRemoveAllContacts = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveAllContacts == null) {
        break missingId;
      }

      id = R.id.btn_search_contact;
      MaterialButton btnSearchContact = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchContact == null) {
        break missingId;
      }

      // Ids are referenced exactly as they appear in the layout, some in camel case and some with
      // underscores; the field names follow the same pattern regardless.
      id = R.id.cardGlobalInfo;
      CardView cardGlobalInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardGlobalInfo == null) {
        break missingId;
      }

      id = R.id.cardListName;
      CardView cardListName = ViewBindings.findChildViewById(rootView, id);
      if (cardListName == null) {
        break missingId;
      }

      id = R.id.exclusionDetailTabLayout;
      TabLayout exclusionDetailTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (exclusionDetailTabLayout == null) {
        break missingId;
      }

      id = R.id.exclusionTabContentFrame;
      FrameLayout exclusionTabContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (exclusionTabContentFrame == null) {
        break missingId;
      }

      id = R.id.lblGlobalInfoTitle;
      TextView lblGlobalInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblGlobalInfoTitle == null) {
        break missingId;
      }

      id = R.id.lbl_no_assignments;
      TextView lblNoAssignments = ViewBindings.findChildViewById(rootView, id);
      if (lblNoAssignments == null) {
        break missingId;
      }

      // Order decides what gets reported. If lbl_no_assignments and lbl_no_contacts were both
      // absent, id would be R.id.lbl_no_assignments at the break, and the message would name only
      // that one.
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

      id = R.id.lstContacts;
      ListView lstContacts = ViewBindings.findChildViewById(rootView, id);
      if (lstContacts == null) {
        break missingId;
      }

      id = R.id.pnl_assignments;
      CardView pnlAssignments = ViewBindings.findChildViewById(rootView, id);
      if (pnlAssignments == null) {
        break missingId;
      }

      id = R.id.pnl_search_contact;
      TextInputLayout pnlSearchContact = ViewBindings.findChildViewById(rootView, id);
      if (pnlSearchContact == null) {
        break missingId;
      }

      id = R.id.tabContacts;
      CardView tabContacts = ViewBindings.findChildViewById(rootView, id);
      if (tabContacts == null) {
        break missingId;
      }

      id = R.id.tabSettings;
      LinearLayout tabSettings = ViewBindings.findChildViewById(rootView, id);
      if (tabSettings == null) {
        break missingId;
      }

      // txt_list_name is bound as a plain EditText and txt_list_name_container as a
      // TextInputLayout; each is looked up by its own id, and the binding does not derive one from
      // the other.
      id = R.id.txt_list_name;
      EditText txtListName = ViewBindings.findChildViewById(rootView, id);
      if (txtListName == null) {
        break missingId;
      }

      id = R.id.txt_list_name_container;
      TextInputLayout txtListNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (txtListNameContainer == null) {
        break missingId;
      }

      id = R.id.txt_search_contact;
      TextInputEditText txtSearchContact = ViewBindings.findChildViewById(rootView, id);
      if (txtSearchContact == null) {
        break missingId;
      }

      // Every lookup succeeded at this point. The cast requires the root to be a LinearLayout,
      // otherwise it throws ClassCastException.
      return new FragmentExclusionListDetailBinding((LinearLayout) rootView, btnAddContact,
          btnAssign, btnRemoveAllContacts, btnSearchContact, cardGlobalInfo, cardListName,
          exclusionDetailTabLayout, exclusionTabContentFrame, lblGlobalInfoTitle,
          lblNoAssignments, lblNoContacts, lstAssignments, lstContacts, pnlAssignments,
          pnlSearchContact, tabContacts, tabSettings, txtListName, txtListNameContainer,
          txtSearchContact);
    }
    // Reached only through a break, with id holding the first missing view; getResourceName turns
    // it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
