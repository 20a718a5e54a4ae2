/*
 * Holds typed references to the views of a layout rooted in a FrameLayout that contains two
 * Material buttons and two LinearLayouts. inflate creates the layout detached, adds it to the
 * parent only when asked and passes the root to bind. bind looks up each child by id and either
 * builds the holder with all of them or throws, naming the first id it could not find. The fields
 * are final and set once, so a holder keeps pointing at the views it was bound to.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

public final class ActivityAsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as the root, since bind casts rootView itself instead of searching for a child.
   */
  @NonNull
  public final FrameLayout alertContainer;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final LinearLayout lnrAlertControlsContainer;

  @NonNull
  public final LinearLayout lnrMsg;

  private ActivityAsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout alertContainer,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnContinue,
      @NonNull LinearLayout lnrAlertControlsContainer, @NonNull LinearLayout lnrMsg) {
    this.rootView = rootView;
    this.alertContainer = alertContainer;
    this.btnClose = btnClose;
    this.btnContinue = btnContinue;
    this.lnrAlertControlsContainer = lnrAlertControlsContainer;
    this.lnrMsg = lnrMsg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_as, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each lookup sets id before searching, so after a break id still names the view that was not
    // found.
    missingId: {
      FrameLayout alertContainer = (FrameLayout) rootView;

      id = R.id.btnClose;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      MaterialButton btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.lnrAlertControlsContainer;
      LinearLayout lnrAlertControlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (lnrAlertControlsContainer == null) {
        break missingId;
      }

      id = R.id.lnrMsg;
      LinearLayout lnrMsg = ViewBindings.findChildViewById(rootView, id);
      if (lnrMsg == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast throws ClassCastException if the
      // layout's root is not a FrameLayout.
      return new ActivityAsBinding((FrameLayout) rootView, alertContainer, btnClose, btnContinue,
          lnrAlertControlsContainer, lnrMsg);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message can be
    // read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
