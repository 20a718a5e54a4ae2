/*
 * Gives typed access to a layout rooted in a LinearLayout that holds two Material buttons, a text
 * label, a LinearLayout container and a NestedScrollView. inflate builds it detached, attaches it
 * to the parent only on request and hands the root to bind. bind finds the five children by id in
 * order and returns a holder only when all of them exist; otherwise it throws, naming the first
 * absent id.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

public final class BsExclusionListPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton bsExclBtnCancel;

  @NonNull
  public final MaterialButton bsExclBtnOk;

  @NonNull
  public final TextView bsExclLblEmpty;

  @NonNull
  public final LinearLayout bsExclListContainer;

  @NonNull
  public final NestedScrollView bsExclScroll;

  private BsExclusionListPickerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton bsExclBtnCancel, @NonNull MaterialButton bsExclBtnOk,
      @NonNull TextView bsExclLblEmpty, @NonNull LinearLayout bsExclListContainer,
      @NonNull NestedScrollView bsExclScroll) {
    this.rootView = rootView;
    this.bsExclBtnCancel = bsExclBtnCancel;
    this.bsExclBtnOk = bsExclBtnOk;
    this.bsExclLblEmpty = bsExclLblEmpty;
    this.bsExclListContainer = bsExclListContainer;
    this.bsExclScroll = bsExclScroll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsExclusionListPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsExclusionListPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bs_exclusion_list_picker, parent, false);
    // Only valid with a non-null parent; the one-argument inflate never sets this flag.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsExclusionListPickerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // id is set before each search so that, after a break, it still holds the id that failed; for
    // example, a layout without bs_excl_scroll passes the first four checks and reports that one.
    missingId: {
      id = R.id.bs_excl_btn_cancel;
      MaterialButton bsExclBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (bsExclBtnCancel == null) {
        // Breaking out of the labeled block skips the return and falls into the throw below.
        break missingId;
      }

      id = R.id.bs_excl_btn_ok;
      MaterialButton bsExclBtnOk = ViewBindings.findChildViewById(rootView, id);
      if (bsExclBtnOk == null) {
        break missingId;
      }

      id = R.id.bs_excl_lbl_empty;
      TextView bsExclLblEmpty = ViewBindings.findChildViewById(rootView, id);
      if (bsExclLblEmpty == null) {
        break missingId;
      }

      id = R.id.bs_excl_list_container;
      LinearLayout bsExclListContainer = ViewBindings.findChildViewById(rootView, id);
      if (bsExclListContainer == null) {
        break missingId;
      }

      id = R.id.bs_excl_scroll;
      NestedScrollView bsExclScroll = ViewBindings.findChildViewById(rootView, id);
      if (bsExclScroll == null) {
        break missingId;
      }

      // Every child was resolved; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new BsExclusionListPickerBinding((LinearLayout) rootView, bsExclBtnCancel,
          bsExclBtnOk, bsExclLblEmpty, bsExclListContainer, bsExclScroll);
    }
    // The numeric id becomes its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
