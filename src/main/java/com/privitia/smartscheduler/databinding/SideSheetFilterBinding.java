/*
 * Turns the side_sheet_filter layout into one object with typed fields for a search text field, a
 * clear button and nine checkboxes. inflate creates the view tree and always ends in bind. bind
 * looks up the eleven views in a fixed order and passes them to the private constructor only when
 * all are present, so no field of a built instance is ever null. The binding keeps no state beyond
 * these view references, and getRoot exposes the enclosing LinearLayout.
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

public final class SideSheetFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText advTxtSearch;

  @NonNull
  public final MaterialButton btnClearFilter;

  @NonNull
  public final CheckBox chkAlarm;

  @NonNull
  public final CheckBox chkFilterActivated;

  @NonNull
  public final CheckBox chkFilterDeactivated;

  @NonNull
  public final CheckBox chkForward;

  @NonNull
  public final CheckBox chkReplySms;

  @NonNull
  public final CheckBox chkReplyWa;

  @NonNull
  public final CheckBox chkSendEmail;

  @NonNull
  public final CheckBox chkSendSms;

  @NonNull
  public final CheckBox chkSendWa;

  private SideSheetFilterBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText advTxtSearch, @NonNull MaterialButton btnClearFilter,
      @NonNull CheckBox chkAlarm, @NonNull CheckBox chkFilterActivated,
      @NonNull CheckBox chkFilterDeactivated, @NonNull CheckBox chkForward,
      @NonNull CheckBox chkReplySms, @NonNull CheckBox chkReplyWa, @NonNull CheckBox chkSendEmail,
      @NonNull CheckBox chkSendSms, @NonNull CheckBox chkSendWa) {
    this.rootView = rootView;
    this.advTxtSearch = advTxtSearch;
    this.btnClearFilter = btnClearFilter;
    this.chkAlarm = chkAlarm;
    this.chkFilterActivated = chkFilterActivated;
    this.chkFilterDeactivated = chkFilterDeactivated;
    this.chkForward = chkForward;
    this.chkReplySms = chkReplySms;
    this.chkReplyWa = chkReplyWa;
    this.chkSendEmail = chkSendEmail;
    this.chkSendSms = chkSendSms;
    this.chkSendWa = chkSendWa;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideSheetFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller receives a detached view and places
    // it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SideSheetFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater. parent only shapes the root's layout params,
    // and attachToParent true requires parent to be non-null for the addView call below.
    View root = inflater.inflate(R.layout.side_sheet_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups happen after the optional addView, so a layout missing one of the eleven ids
    // throws only after the root has been added.
    return bind(root);
  }

  @NonNull
  public static SideSheetFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in declaration order, and the first null result breaks out with id still set
    // to that view's id. Later views are then never searched.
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

      id = R.id.chk_alarm;
      CheckBox chkAlarm = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarm == null) {
        break missingId;
      }

      id = R.id.chk_filter_activated;
      CheckBox chkFilterActivated = ViewBindings.findChildViewById(rootView, id);
      if (chkFilterActivated == null) {
        break missingId;
      }

      id = R.id.chk_filter_deactivated;
      CheckBox chkFilterDeactivated = ViewBindings.findChildViewById(rootView, id);
      if (chkFilterDeactivated == null) {
        break missingId;
      }

      id = R.id.chk_forward;
      CheckBox chkForward = ViewBindings.findChildViewById(rootView, id);
      if (chkForward == null) {
        break missingId;
      }

      id = R.id.chk_reply_sms;
      CheckBox chkReplySms = ViewBindings.findChildViewById(rootView, id);
      if (chkReplySms == null) {
        break missingId;
      }

      id = R.id.chk_reply_wa;
      CheckBox chkReplyWa = ViewBindings.findChildViewById(rootView, id);
      if (chkReplyWa == null) {
        break missingId;
      }

      id = R.id.chk_send_email;
      CheckBox chkSendEmail = ViewBindings.findChildViewById(rootView, id);
      if (chkSendEmail == null) {
        break missingId;
      }

      id = R.id.chk_send_sms;
      CheckBox chkSendSms = ViewBindings.findChildViewById(rootView, id);
      if (chkSendSms == null) {
        break missingId;
      }

      id = R.id.chk_send_wa;
      CheckBox chkSendWa = ViewBindings.findChildViewById(rootView, id);
      if (chkSendWa == null) {
        break missingId;
      }

      // All eleven views were found. The cast requires the layout's top element to be a
      // LinearLayout, or it throws ClassCastException.
      return new SideSheetFilterBinding((LinearLayout) rootView, advTxtSearch, btnClearFilter,
          chkAlarm, chkFilterActivated, chkFilterDeactivated, chkForward, chkReplySms, chkReplyWa,
          chkSendEmail, chkSendSms, chkSendWa);
    }
    // Only a break gets here. For example, if chk_forward is missing, adv_txt_search through
    // chk_filter_deactivated are found and id equals R.id.chk_forward. The exception text then
    // ends with the full resource name ending in id/chk_forward.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
