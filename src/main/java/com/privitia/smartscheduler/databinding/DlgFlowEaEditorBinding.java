/*
 * Binds dlg_flow_ea_editor, which holds an IconTextView hint, a message field and an included
 * recipients section. bind wraps the included section in its own DlgFlowStepRecipientsBinding, so
 * callers reach those views through flowRecipientsInclude rather than through fields of this
 * class. Construction happens only after the include has been found and bound.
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
import com.joanzapata.iconify.widget.IconTextView;

public final class DlgFlowEaEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconTextView flowEaEditorTimingHint;

  @NonNull
  public final TextInputEditText flowEaTxtMessage;

  /**
   * Holds a nested binding object rather than a View, so the recipients views are reached through
   * its fields.
   */
  @NonNull
  public final DlgFlowStepRecipientsBinding flowRecipientsInclude;

  private DlgFlowEaEditorBinding(@NonNull LinearLayout rootView,
      @NonNull IconTextView flowEaEditorTimingHint,
      @NonNull TextInputEditText flowEaTxtMessage,
      @NonNull DlgFlowStepRecipientsBinding flowRecipientsInclude) {
    this.rootView = rootView;
    this.flowEaEditorTimingHint = flowEaEditorTimingHint;
    this.flowEaTxtMessage = flowEaTxtMessage;
    this.flowRecipientsInclude = flowRecipientsInclude;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgFlowEaEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgFlowEaEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the layout root as the return value. attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.dlg_flow_ea_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgFlowEaEditorBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.flowEaEditorTimingHint;
      IconTextView flowEaEditorTimingHint = ViewBindings.findChildViewById(rootView, id);
      if (flowEaEditorTimingHint == null) {
        break missingId;
      }

      id = R.id.flowEaTxtMessage;
      TextInputEditText flowEaTxtMessage = ViewBindings.findChildViewById(rootView, id);
      if (flowEaTxtMessage == null) {
        break missingId;
      }

      id = R.id.flowRecipientsInclude;
      // Fetched as a plain View because resolving its children is left to the nested binding's
      // bind.
      View flowRecipientsInclude = ViewBindings.findChildViewById(rootView, id);
      if (flowRecipientsInclude == null) {
        break missingId;
      }
      // Only a null lookup reaches the break. Anything the nested bind throws propagates from this
      // call directly and is not reported under flowRecipientsInclude.
      DlgFlowStepRecipientsBinding binding_flowRecipientsInclude = DlgFlowStepRecipientsBinding.bind(flowRecipientsInclude);

      return new DlgFlowEaEditorBinding((LinearLayout) rootView, flowEaEditorTimingHint,
          flowEaTxtMessage, binding_flowRecipientsInclude);
    }
    // id holds whichever of the three lookups returned null. For example, if the hint and message
    // resolve but the include does not, the message names flowRecipientsInclude.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
