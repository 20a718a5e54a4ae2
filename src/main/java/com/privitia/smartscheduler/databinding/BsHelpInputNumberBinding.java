/*
 * Holds typed references to the two buttons, two labels and number field of the
 * bs_help_input_number layout, so callers do not repeat view lookups. Both inflate overloads end
 * in bind. bind resolves every child once, then either returns a fully populated instance or
 * throws. The fields are final and never reassigned, so a binding stays tied to the same root and
 * children for its whole life.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

public final class BsHelpInputNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton bsHelpBtnCancel;

  @NonNull
  public final MaterialButton bsHelpBtnOk;

  @NonNull
  public final TextView bsHelpLblHint;

  @NonNull
  public final TextView bsHelpLblTitle;

  @NonNull
  public final EditText bsHelpTxtNumber;

  private BsHelpInputNumberBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton bsHelpBtnCancel, @NonNull MaterialButton bsHelpBtnOk,
      @NonNull TextView bsHelpLblHint, @NonNull TextView bsHelpLblTitle,
      @NonNull EditText bsHelpTxtNumber) {
    this.rootView = rootView;
    this.bsHelpBtnCancel = bsHelpBtnCancel;
    this.bsHelpBtnOk = bsHelpBtnOk;
    this.bsHelpLblHint = bsHelpLblHint;
    this.bsHelpLblTitle = bsHelpLblTitle;
    this.bsHelpTxtNumber = bsHelpTxtNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsHelpInputNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflated root gets no layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsHelpInputNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false, so the returned View is the layout
    // root itself rather than the parent. Attaching is then done by hand. If attachToParent is
    // true while parent is null, the addView call throws a NullPointerException.
    View root = inflater.inflate(R.layout.bs_help_input_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsHelpInputNumberBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break from this labeled block skips the constructor and leaves id holding the lookup that
    // failed. For example, if both buttons resolve but bs_help_lbl_hint does not, the exception
    // names that hint label and the later lookups never run.
    missingId: {
      id = R.id.bs_help_btn_cancel;
      MaterialButton bsHelpBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (bsHelpBtnCancel == null) {
        break missingId;
      }

      id = R.id.bs_help_btn_ok;
      MaterialButton bsHelpBtnOk = ViewBindings.findChildViewById(rootView, id);
      if (bsHelpBtnOk == null) {
        break missingId;
      }

      id = R.id.bs_help_lbl_hint;
      TextView bsHelpLblHint = ViewBindings.findChildViewById(rootView, id);
      if (bsHelpLblHint == null) {
        break missingId;
      }

      id = R.id.bs_help_lbl_title;
      TextView bsHelpLblTitle = ViewBindings.findChildViewById(rootView, id);
      if (bsHelpLblTitle == null) {
        break missingId;
      }

      id = R.id.bs_help_txt_number;
      EditText bsHelpTxtNumber = ViewBindings.findChildViewById(rootView, id);
      if (bsHelpTxtNumber == null) {
        break missingId;
      }

      // The cast assumes the root passed in is a LinearLayout; any other root type makes this line
      // throw ClassCastException, even though every child was found.
      return new BsHelpInputNumberBinding((LinearLayout) rootView, bsHelpBtnCancel, bsHelpBtnOk,
          bsHelpLblHint, bsHelpLblTitle, bsHelpTxtNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
