/*
 * Exposes the email, name and phone text fields of the dlg_exclusion_add_contact layout as
 * Material TextInputEditText references. bind resolves all three in a fixed order before
 * constructing, so a returned binding never holds a missing field. Callers then read the entered
 * text straight from these fields.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.privitia.smartscheduler.R;

public final class DlgExclusionAddContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names do not always mirror the id spellings. This one comes from R.id.txtEmail, while
   * txtName comes from R.id.txt_name, so renaming an id in the layout means updating the matching
   * constant in bind.
   */
  @NonNull
  public final TextInputEditText txtEmail;

  @NonNull
  public final TextInputEditText txtName;

  @NonNull
  public final TextInputEditText txtPhone;

  private DlgExclusionAddContactBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText txtEmail, @NonNull TextInputEditText txtName,
      @NonNull TextInputEditText txtPhone) {
    this.rootView = rootView;
    this.txtEmail = txtEmail;
    this.txtName = txtName;
    this.txtPhone = txtPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgExclusionAddContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgExclusionAddContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the layout root is returned. A null parent combined with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.dlg_exclusion_add_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgExclusionAddContactBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The order is email, name, phone. If the layout held only the name field, the break would
    // fire at the first step and the message would name txtEmail.
    missingId: {
      id = R.id.txtEmail;
      TextInputEditText txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txt_name;
      TextInputEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPhone;
      TextInputEditText txtPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtPhone == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException here.
      return new DlgExclusionAddContactBinding((LinearLayout) rootView, txtEmail, txtName,
          txtPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
