/*
 * Holds typed references to every part of one row layout: IconTextView labels and controls,
 * several LinearLayout containers, a MaterialCardView and two plain Views, all under a
 * LinearLayout root. inflate builds the layout and passes its root to bind, which resolves all
 * thirteen children once. Because every lookup must succeed before the constructor runs, code
 * holding a binding can use any field without null checks. The root is exposed twice, as getRoot()
 * and as edgeOuterContainer.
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

import com.google.android.material.card.MaterialCardView;
import com.privitia.smartscheduler.R;
import com.joanzapata.iconify.widget.IconTextView;

public final class ListviewItemFlowEdgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconTextView edgeBtnAddChild;

  @NonNull
  public final IconTextView edgeBtnEditCondition;

  @NonNull
  public final LinearLayout edgeConditionContainer;

  /**
   * Typed as plain View, so only View methods such as visibility and background are available
   * without a cast.
   */
  @NonNull
  public final View edgeConditionDivider;

  @NonNull
  public final View edgeConnectorLine;

  @NonNull
  public final LinearLayout edgeExtendedActionsContainer;

  @NonNull
  public final IconTextView edgeLblCondition;

  @NonNull
  public final IconTextView edgeLblExtendedActions;

  @NonNull
  public final IconTextView edgeLblParent;

  @NonNull
  public final IconTextView edgeLblTaskTitle;

  @NonNull
  public final IconTextView edgeLblTaskType;

  /**
   * Refers to the same object as rootView; it is the root of the layout rather than a child.
   */
  @NonNull
  public final LinearLayout edgeOuterContainer;

  @NonNull
  public final MaterialCardView edgeTaskCard;

  @NonNull
  public final LinearLayout edgeTaskInfoContainer;

  private ListviewItemFlowEdgeBinding(@NonNull LinearLayout rootView,
      @NonNull IconTextView edgeBtnAddChild, @NonNull IconTextView edgeBtnEditCondition,
      @NonNull LinearLayout edgeConditionContainer, @NonNull View edgeConditionDivider,
      @NonNull View edgeConnectorLine, @NonNull LinearLayout edgeExtendedActionsContainer,
      @NonNull IconTextView edgeLblCondition, @NonNull IconTextView edgeLblExtendedActions,
      @NonNull IconTextView edgeLblParent, @NonNull IconTextView edgeLblTaskTitle,
      @NonNull IconTextView edgeLblTaskType, @NonNull LinearLayout edgeOuterContainer,
      @NonNull MaterialCardView edgeTaskCard, @NonNull LinearLayout edgeTaskInfoContainer) {
    this.rootView = rootView;
    this.edgeBtnAddChild = edgeBtnAddChild;
    this.edgeBtnEditCondition = edgeBtnEditCondition;
    this.edgeConditionContainer = edgeConditionContainer;
    this.edgeConditionDivider = edgeConditionDivider;
    this.edgeConnectorLine = edgeConnectorLine;
    this.edgeExtendedActionsContainer = edgeExtendedActionsContainer;
    this.edgeLblCondition = edgeLblCondition;
    this.edgeLblExtendedActions = edgeLblExtendedActions;
    this.edgeLblParent = edgeLblParent;
    this.edgeLblTaskTitle = edgeLblTaskTitle;
    this.edgeLblTaskType = edgeLblTaskType;
    this.edgeOuterContainer = edgeOuterContainer;
    this.edgeTaskCard = edgeTaskCard;
    this.edgeTaskInfoContainer = edgeTaskInfoContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemFlowEdgeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout attributes are not resolved into layout params, and the row
    // stays detached until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFlowEdgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns this row's root, not the parent, which bind
    // requires; a given parent only supplies layout params, and attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.listview_item_flow_edge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFlowEdgeBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so breaking out leaves it at the failed view's ID, and
    // lookups follow field order, so with several missing views the one reported is the earliest,
    // such as edgeBtnAddChild ahead of edgeTaskCard.
    missingId: {
      id = R.id.edgeBtnAddChild;
      // findChildViewById walks the root's descendants only, never the root itself, which is why
      // the outer container is not looked up this way.
      IconTextView edgeBtnAddChild = ViewBindings.findChildViewById(rootView, id);
      if (edgeBtnAddChild == null) {
        break missingId;
      }

      id = R.id.edgeBtnEditCondition;
      IconTextView edgeBtnEditCondition = ViewBindings.findChildViewById(rootView, id);
      if (edgeBtnEditCondition == null) {
        break missingId;
      }

      id = R.id.edgeConditionContainer;
      LinearLayout edgeConditionContainer = ViewBindings.findChildViewById(rootView, id);
      if (edgeConditionContainer == null) {
        break missingId;
      }

      id = R.id.edgeConditionDivider;
      View edgeConditionDivider = ViewBindings.findChildViewById(rootView, id);
      if (edgeConditionDivider == null) {
        break missingId;
      }

      id = R.id.edgeConnectorLine;
      View edgeConnectorLine = ViewBindings.findChildViewById(rootView, id);
      if (edgeConnectorLine == null) {
        break missingId;
      }

      id = R.id.edgeExtendedActionsContainer;
      LinearLayout edgeExtendedActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (edgeExtendedActionsContainer == null) {
        break missingId;
      }

      id = R.id.edgeLblCondition;
      IconTextView edgeLblCondition = ViewBindings.findChildViewById(rootView, id);
      if (edgeLblCondition == null) {
        break missingId;
      }

      id = R.id.edgeLblExtendedActions;
      IconTextView edgeLblExtendedActions = ViewBindings.findChildViewById(rootView, id);
      if (edgeLblExtendedActions == null) {
        break missingId;
      }

      id = R.id.edgeLblParent;
      IconTextView edgeLblParent = ViewBindings.findChildViewById(rootView, id);
      if (edgeLblParent == null) {
        break missingId;
      }

      id = R.id.edgeLblTaskTitle;
      IconTextView edgeLblTaskTitle = ViewBindings.findChildViewById(rootView, id);
      if (edgeLblTaskTitle == null) {
        break missingId;
      }

      id = R.id.edgeLblTaskType;
      IconTextView edgeLblTaskType = ViewBindings.findChildViewById(rootView, id);
      if (edgeLblTaskType == null) {
        break missingId;
      }

      // The outer container is the root, so it is taken by cast rather than looked up, id is not
      // updated for it, and a root that is not a LinearLayout throws ClassCastException here,
      // before the remaining lookups.
      LinearLayout edgeOuterContainer = (LinearLayout) rootView;

      id = R.id.edgeTaskCard;
      MaterialCardView edgeTaskCard = ViewBindings.findChildViewById(rootView, id);
      if (edgeTaskCard == null) {
        break missingId;
      }

      id = R.id.edgeTaskInfoContainer;
      LinearLayout edgeTaskInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (edgeTaskInfoContainer == null) {
        break missingId;
      }

      // The root is passed both as rootView and again as edgeOuterContainer, so those two fields
      // hold one object.
      return new ListviewItemFlowEdgeBinding((LinearLayout) rootView, edgeBtnAddChild,
          edgeBtnEditCondition, edgeConditionContainer, edgeConditionDivider, edgeConnectorLine,
          edgeExtendedActionsContainer, edgeLblCondition, edgeLblExtendedActions, edgeLblParent,
          edgeLblTaskTitle, edgeLblTaskType, edgeOuterContainer, edgeTaskCard,
          edgeTaskInfoContainer);
    }
    // Reached only by a break; the message carries the resource name of the first missing ID, in
    // the form package:id/edgeTaskCard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
