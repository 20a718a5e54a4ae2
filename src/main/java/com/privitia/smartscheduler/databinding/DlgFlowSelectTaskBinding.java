/*
 * Binds the dlg_flow_select_task layout, rooted in a LinearLayout, to a search field, an
 * empty-state icon text and a list. inflate builds the tree and passes it to bind. bind resolves
 * the three children in order and returns a binding only when all exist; otherwise it throws with
 * the first missing ID.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;
import com.joanzapata.iconify.widget.IconTextView;

public final class DlgFlowSelectTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText flowTaskSearchTxt;

  @NonNull
  public final IconTextView flowTaskSelectEmpty;

  @NonNull
  public final ListView flowTaskSelectList;

  /**
   * Private, so bind's null checks always run first. Nothing here sets an adapter on
   * flowTaskSelectList or wires flowTaskSearchTxt to it.
   */
  private DlgFlowSelectTaskBinding(@NonNull LinearLayout rootView,
      @NonNull EditText flowTaskSearchTxt, @NonNull IconTextView flowTaskSelectEmpty,
      @NonNull ListView flowTaskSelectList) {
    this.rootView = rootView;
    this.flowTaskSearchTxt = flowTaskSearchTxt;
    this.flowTaskSelectEmpty = flowTaskSelectEmpty;
    this.flowTaskSelectList = flowTaskSelectList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgFlowSelectTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgFlowSelectTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent still supplies layout params, and attaching happens only under the flag
    // below. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dlg_flow_select_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgFlowSelectTaskBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      // The search field is checked first; if both it and the list are missing, only the search
      // field's ID is reported.
      id = R.id.flowTaskSearchTxt;
      EditText flowTaskSearchTxt = ViewBindings.findChildViewById(rootView, id);
      if (flowTaskSearchTxt == null) {
        break missingId;
      }

      id = R.id.flowTaskSelectEmpty;
      IconTextView flowTaskSelectEmpty = ViewBindings.findChildViewById(rootView, id);
      if (flowTaskSelectEmpty == null) {
        break missingId;
      }

      id = R.id.flowTaskSelectList;
      ListView flowTaskSelectList = ViewBindings.findChildViewById(rootView, id);
      if (flowTaskSelectList == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other type throws ClassCastException.
      return new DlgFlowSelectTaskBinding((LinearLayout) rootView, flowTaskSearchTxt,
          flowTaskSelectEmpty, flowTaskSelectList);
    }
    // id still holds the lookup that returned null, so the message names exactly the view that
    // stopped bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
