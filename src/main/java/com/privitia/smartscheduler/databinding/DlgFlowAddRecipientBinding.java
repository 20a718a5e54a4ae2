/*
 * Gives typed access to the name and phone fields of dlg_flow_add_recipient, both Material
 * TextInputEditText views. inflate creates the view tree and bind checks that both fields exist.
 * The caller then reads the entered name and phone from the public fields; no validation of the
 * text happens here.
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

public final class DlgFlowAddRecipientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null after construction because bind returns only once this lookup has succeeded.
   */
  @NonNull
  public final TextInputEditText flowRecipientTxtName;

  @NonNull
  public final TextInputEditText flowRecipientTxtPhone;

  private DlgFlowAddRecipientBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText flowRecipientTxtName,
      @NonNull TextInputEditText flowRecipientTxtPhone) {
    this.rootView = rootView;
    this.flowRecipientTxtName = flowRecipientTxtName;
    this.flowRecipientTxtPhone = flowRecipientTxtPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgFlowAddRecipientBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is inflated without container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgFlowAddRecipientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned View as the layout root. addView throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dlg_flow_add_recipient, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgFlowAddRecipientBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The name field is checked before the phone field, so a layout lacking both reports
    // flowRecipientTxtName.
    missingId: {
      id = R.id.flowRecipientTxtName;
      TextInputEditText flowRecipientTxtName = ViewBindings.findChildViewById(rootView, id);
      if (flowRecipientTxtName == null) {
        break missingId;
      }

      id = R.id.flowRecipientTxtPhone;
      TextInputEditText flowRecipientTxtPhone = ViewBindings.findChildViewById(rootView, id);
      if (flowRecipientTxtPhone == null) {
        break missingId;
      }

      // Constructed only after both checks pass; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new DlgFlowAddRecipientBinding((LinearLayout) rootView, flowRecipientTxtName,
          flowRecipientTxtPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
