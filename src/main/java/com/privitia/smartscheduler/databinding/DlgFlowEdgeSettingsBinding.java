/*
 * Binds the dlg_flow_edge_settings layout, whose root is a ScrollView, to nineteen typed fields:
 * help icons, switches, the rows holding them, two spinners, a time-limit container and a text
 * field. inflate builds the tree and passes it to bind. bind looks up each child in a fixed order
 * and returns a binding only if every one is present; otherwise it throws, naming the first
 * missing ID. Nothing here sets listeners or values, so the views' behaviour lives in whatever
 * code holds the binding.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

public final class DlgFlowEdgeSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The five help ImageView fields are all required by bind, even ones a caller never touches.
   * Removing one from the layout makes every bind call throw.
   */
  @NonNull
  public final ImageView flowEdgeBtnEndpointHelp;

  @NonNull
  public final ImageView flowEdgeBtnRecipientEndpointHelp;

  @NonNull
  public final ImageView flowEdgeBtnRecipientsHelp;

  @NonNull
  public final ImageView flowEdgeBtnRequireSuccessHelp;

  @NonNull
  public final ImageView flowEdgeBtnTimeLimitHelp;

  /**
   * The four SwitchCompat fields are assigned from findChildViewById's generic result. A view with
   * one of these IDs but an incompatible type fails with ClassCastException at the assignment, not
   * with the missing-view message.
   */
  @NonNull
  public final SwitchCompat flowEdgeChkEndpoint;

  @NonNull
  public final SwitchCompat flowEdgeChkRecipientEndpoint;

  @NonNull
  public final SwitchCompat flowEdgeChkRecipients;

  @NonNull
  public final SwitchCompat flowEdgeChkTimeLimit;

  /**
   * The row and container LinearLayouts are bound as separate fields from the controls inside
   * them, so a caller can act on a whole row and on its switch independently.
   */
  @NonNull
  public final LinearLayout flowEdgeEndpointRow;

  @NonNull
  public final LinearLayout flowEdgeRecipientEndpointRow;

  @NonNull
  public final LinearLayout flowEdgeRecipientsRow;

  @NonNull
  public final LinearLayout flowEdgeRequireSuccessRow;

  /**
   * Both spinners arrive without adapters or selections. Whatever populates them must do so after
   * bind returns.
   */
  @NonNull
  public final Spinner flowEdgeSpnPreviousTaskReq;

  @NonNull
  public final Spinner flowEdgeSpnTimeLimitUnit;

  @NonNull
  public final LinearLayout flowEdgeTimeLimitContainer;

  @NonNull
  public final LinearLayout flowEdgeTimeLimitRow;

  /**
   * The EditText's text is read raw. Nothing here parses or checks the time-limit value.
   */
  @NonNull
  public final EditText flowEdgeTxtTimeLimitValue;

  /**
   * Receives views already resolved and known to be non-null. Private, so bind's checks cannot be
   * skipped. Parameter order matches the call at the end of bind, so adding a view means changing
   * the field, this parameter list and that call together.
   */
  private DlgFlowEdgeSettingsBinding(@NonNull ScrollView rootView,
      @NonNull ImageView flowEdgeBtnEndpointHelp,
      @NonNull ImageView flowEdgeBtnRecipientEndpointHelp,
      @NonNull ImageView flowEdgeBtnRecipientsHelp,
      @NonNull ImageView flowEdgeBtnRequireSuccessHelp,
      @NonNull ImageView flowEdgeBtnTimeLimitHelp, @NonNull SwitchCompat flowEdgeChkEndpoint,
      @NonNull SwitchCompat flowEdgeChkRecipientEndpoint,
      @NonNull SwitchCompat flowEdgeChkRecipients, @NonNull SwitchCompat flowEdgeChkTimeLimit,
      @NonNull LinearLayout flowEdgeEndpointRow,
      @NonNull LinearLayout flowEdgeRecipientEndpointRow,
      @NonNull LinearLayout flowEdgeRecipientsRow,
      @NonNull LinearLayout flowEdgeRequireSuccessRow, @NonNull Spinner flowEdgeSpnPreviousTaskReq,
      @NonNull Spinner flowEdgeSpnTimeLimitUnit,
      @NonNull LinearLayout flowEdgeTimeLimitContainer,
      @NonNull LinearLayout flowEdgeTimeLimitRow, @NonNull EditText flowEdgeTxtTimeLimitValue) {
    this.rootView = rootView;
    this.flowEdgeBtnEndpointHelp = flowEdgeBtnEndpointHelp;
    this.flowEdgeBtnRecipientEndpointHelp = flowEdgeBtnRecipientEndpointHelp;
    this.flowEdgeBtnRecipientsHelp = flowEdgeBtnRecipientsHelp;
    this.flowEdgeBtnRequireSuccessHelp = flowEdgeBtnRequireSuccessHelp;
    this.flowEdgeBtnTimeLimitHelp = flowEdgeBtnTimeLimitHelp;
    this.flowEdgeChkEndpoint = flowEdgeChkEndpoint;
    this.flowEdgeChkRecipientEndpoint = flowEdgeChkRecipientEndpoint;
    this.flowEdgeChkRecipients = flowEdgeChkRecipients;
    this.flowEdgeChkTimeLimit = flowEdgeChkTimeLimit;
    this.flowEdgeEndpointRow = flowEdgeEndpointRow;
    this.flowEdgeRecipientEndpointRow = flowEdgeRecipientEndpointRow;
    this.flowEdgeRecipientsRow = flowEdgeRecipientsRow;
    this.flowEdgeRequireSuccessRow = flowEdgeRequireSuccessRow;
    this.flowEdgeSpnPreviousTaskReq = flowEdgeSpnPreviousTaskReq;
    this.flowEdgeSpnTimeLimitUnit = flowEdgeSpnTimeLimitUnit;
    this.flowEdgeTimeLimitContainer = flowEdgeTimeLimitContainer;
    this.flowEdgeTimeLimitRow = flowEdgeTimeLimitRow;
    this.flowEdgeTxtTimeLimitValue = flowEdgeTxtTimeLimitValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgFlowEdgeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgFlowEdgeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, passing false still lets the parent supply layout params, while
    // attaching happens only under the flag below. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.dlg_flow_edge_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgFlowEdgeSettingsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      // Lookups run in field order, and that order decides which ID is reported when several are
      // missing. For example, with both flowEdgeChkEndpoint and flowEdgeTxtTimeLimitValue absent,
      // bind stops at flowEdgeChkEndpoint and names only it.
      id = R.id.flowEdgeBtnEndpointHelp;
      ImageView flowEdgeBtnEndpointHelp = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeBtnEndpointHelp == null) {
        break missingId;
      }

      id = R.id.flowEdgeBtnRecipientEndpointHelp;
      ImageView flowEdgeBtnRecipientEndpointHelp = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeBtnRecipientEndpointHelp == null) {
        break missingId;
      }

      id = R.id.flowEdgeBtnRecipientsHelp;
      ImageView flowEdgeBtnRecipientsHelp = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeBtnRecipientsHelp == null) {
        break missingId;
      }

      id = R.id.flowEdgeBtnRequireSuccessHelp;
      ImageView flowEdgeBtnRequireSuccessHelp = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeBtnRequireSuccessHelp == null) {
        break missingId;
      }

      id = R.id.flowEdgeBtnTimeLimitHelp;
      ImageView flowEdgeBtnTimeLimitHelp = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeBtnTimeLimitHelp == null) {
        break missingId;
      }

      id = R.id.flowEdgeChkEndpoint;
      SwitchCompat flowEdgeChkEndpoint = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeChkEndpoint == null) {
        break missingId;
      }

      id = R.id.flowEdgeChkRecipientEndpoint;
      SwitchCompat flowEdgeChkRecipientEndpoint = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeChkRecipientEndpoint == null) {
        break missingId;
      }

      id = R.id.flowEdgeChkRecipients;
      SwitchCompat flowEdgeChkRecipients = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeChkRecipients == null) {
        break missingId;
      }

      id = R.id.flowEdgeChkTimeLimit;
      SwitchCompat flowEdgeChkTimeLimit = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeChkTimeLimit == null) {
        break missingId;
      }

      id = R.id.flowEdgeEndpointRow;
      LinearLayout flowEdgeEndpointRow = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeEndpointRow == null) {
        break missingId;
      }

      id = R.id.flowEdgeRecipientEndpointRow;
      LinearLayout flowEdgeRecipientEndpointRow = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeRecipientEndpointRow == null) {
        break missingId;
      }

      id = R.id.flowEdgeRecipientsRow;
      LinearLayout flowEdgeRecipientsRow = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeRecipientsRow == null) {
        break missingId;
      }

      id = R.id.flowEdgeRequireSuccessRow;
      LinearLayout flowEdgeRequireSuccessRow = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeRequireSuccessRow == null) {
        break missingId;
      }

      id = R.id.flowEdgeSpnPreviousTaskReq;
      Spinner flowEdgeSpnPreviousTaskReq = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeSpnPreviousTaskReq == null) {
        break missingId;
      }

      id = R.id.flowEdgeSpnTimeLimitUnit;
      Spinner flowEdgeSpnTimeLimitUnit = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeSpnTimeLimitUnit == null) {
        break missingId;
      }

      id = R.id.flowEdgeTimeLimitContainer;
      LinearLayout flowEdgeTimeLimitContainer = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeTimeLimitContainer == null) {
        break missingId;
      }

      id = R.id.flowEdgeTimeLimitRow;
      LinearLayout flowEdgeTimeLimitRow = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeTimeLimitRow == null) {
        break missingId;
      }

      // Reaching this lookup means all eighteen before it succeeded. If it also succeeds, control
      // never leaves the block through a break.
      id = R.id.flowEdgeTxtTimeLimitValue;
      EditText flowEdgeTxtTimeLimitValue = ViewBindings.findChildViewById(rootView, id);
      if (flowEdgeTxtTimeLimitValue == null) {
        break missingId;
      }

      // Requires the inflated root to be a ScrollView. A different root type throws
      // ClassCastException even when every child was found.
      return new DlgFlowEdgeSettingsBinding((ScrollView) rootView, flowEdgeBtnEndpointHelp,
          flowEdgeBtnRecipientEndpointHelp, flowEdgeBtnRecipientsHelp,
          flowEdgeBtnRequireSuccessHelp, flowEdgeBtnTimeLimitHelp, flowEdgeChkEndpoint,
          flowEdgeChkRecipientEndpoint, flowEdgeChkRecipients, flowEdgeChkTimeLimit,
          flowEdgeEndpointRow, flowEdgeRecipientEndpointRow, flowEdgeRecipientsRow,
          flowEdgeRequireSuccessRow, flowEdgeSpnPreviousTaskReq, flowEdgeSpnTimeLimitUnit,
          flowEdgeTimeLimitContainer, flowEdgeTimeLimitRow, flowEdgeTxtTimeLimitValue);
    }
    // id was left at the failing lookup when the block was exited.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the package:type/entry form of the ID, so the NullPointerException
    // message points straight at the missing view's name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
