/*
 * Binds the dlg_flow_full_screen layout, rooted in a CoordinatorLayout, to a bottom app bar, close
 * and delete buttons, a content frame and a title. inflate builds the tree and passes it to bind.
 * bind resolves the five children in order and constructs the binding only when all are found;
 * otherwise it throws with the first missing ID. flowFullScreenContent is a FrameLayout that
 * callers can fill with their own views; the binding itself adds nothing there.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

public final class DlgFlowFullScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomAppBar flowFullScreenBottomBar;

  @NonNull
  public final MaterialButton flowFullScreenBtnClose;

  @NonNull
  public final MaterialButton flowFullScreenBtnDelete;

  @NonNull
  public final FrameLayout flowFullScreenContent;

  @NonNull
  public final TextView flowFullScreenTitle;

  /**
   * Private, so an instance only comes from bind after all five children were found. Its parameter
   * order must match the call at the end of bind.
   */
  private DlgFlowFullScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomAppBar flowFullScreenBottomBar,
      @NonNull MaterialButton flowFullScreenBtnClose,
      @NonNull MaterialButton flowFullScreenBtnDelete,
      @NonNull FrameLayout flowFullScreenContent, @NonNull TextView flowFullScreenTitle) {
    this.rootView = rootView;
    this.flowFullScreenBottomBar = flowFullScreenBottomBar;
    this.flowFullScreenBtnClose = flowFullScreenBtnClose;
    this.flowFullScreenBtnDelete = flowFullScreenBtnDelete;
    this.flowFullScreenContent = flowFullScreenContent;
    this.flowFullScreenTitle = flowFullScreenTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgFlowFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgFlowFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, its layout params are still applied, while attaching is left to the
    // flag below. attachToParent true needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.dlg_flow_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgFlowFullScreenBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      // The bottom bar is looked up first, so if it and later views are missing, only its ID is
      // reported.
      id = R.id.flowFullScreenBottomBar;
      BottomAppBar flowFullScreenBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (flowFullScreenBottomBar == null) {
        break missingId;
      }

      id = R.id.flowFullScreenBtnClose;
      MaterialButton flowFullScreenBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (flowFullScreenBtnClose == null) {
        break missingId;
      }

      id = R.id.flowFullScreenBtnDelete;
      MaterialButton flowFullScreenBtnDelete = ViewBindings.findChildViewById(rootView, id);
      if (flowFullScreenBtnDelete == null) {
        break missingId;
      }

      id = R.id.flowFullScreenContent;
      FrameLayout flowFullScreenContent = ViewBindings.findChildViewById(rootView, id);
      if (flowFullScreenContent == null) {
        break missingId;
      }

      id = R.id.flowFullScreenTitle;
      TextView flowFullScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (flowFullScreenTitle == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new DlgFlowFullScreenBinding((CoordinatorLayout) rootView, flowFullScreenBottomBar,
          flowFullScreenBtnClose, flowFullScreenBtnDelete, flowFullScreenContent,
          flowFullScreenTitle);
    }
    // id holds the lookup that broke out. For example, a layout lacking flowFullScreenBtnDelete
    // passes the bottom bar and close button, then reports the delete button's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
