/*
 * Gives typed, final references to the fourteen views of the fragment_flow_builder layout, whose
 * root is a ScrollView. Both inflate overloads inflate the layout and then call bind, and bind
 * also accepts a root inflated elsewhere. bind resolves each child by id in a fixed order, stops
 * at the first absent view and throws with its resource name. Otherwise it passes all the views to
 * the private constructor. Several fields are IconTextView widgets from the Iconify library, and
 * bind treats them the same as the platform and Material views.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.privitia.smartscheduler.R;
import com.joanzapata.iconify.widget.IconTextView;

public final class FragmentFlowBuilderBinding implements ViewBinding {
  /**
   * The private root, returned by getRoot; it is the view handed to bind, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton flowBtnAddChildToRoot;

  @NonNull
  public final IconTextView flowBtnChangeRootTask;

  @NonNull
  public final MaterialButton flowBtnSelectRootTask;

  @NonNull
  public final IconTextView flowLblHintAddNext;

  @NonNull
  public final IconTextView flowLblSubTaskHeader;

  @NonNull
  public final ListView flowLstEdges;

  @NonNull
  public final LinearLayout flowRootExtendedActionsContainer;

  @NonNull
  public final IconTextView flowRootLblExtendedActions;

  @NonNull
  public final MaterialCardView flowRootTaskCard;

  @NonNull
  public final IconTextView flowRootTaskIcon;

  @NonNull
  public final IconTextView flowRootTaskSubtitle;

  @NonNull
  public final IconTextView flowRootTaskTitle;

  @NonNull
  public final TextInputEditText flowTxtDescription;

  @NonNull
  public final TextInputEditText flowTxtTitle;

  /**
   * Only bind calls this, after confirming each view is non-null, so callers can rely on every
   * field being set.
   */
  private FragmentFlowBuilderBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton flowBtnAddChildToRoot, @NonNull IconTextView flowBtnChangeRootTask,
      @NonNull MaterialButton flowBtnSelectRootTask, @NonNull IconTextView flowLblHintAddNext,
      @NonNull IconTextView flowLblSubTaskHeader, @NonNull ListView flowLstEdges,
      @NonNull LinearLayout flowRootExtendedActionsContainer,
      @NonNull IconTextView flowRootLblExtendedActions,
      @NonNull MaterialCardView flowRootTaskCard, @NonNull IconTextView flowRootTaskIcon,
      @NonNull IconTextView flowRootTaskSubtitle, @NonNull IconTextView flowRootTaskTitle,
      @NonNull TextInputEditText flowTxtDescription, @NonNull TextInputEditText flowTxtTitle) {
    this.rootView = rootView;
    this.flowBtnAddChildToRoot = flowBtnAddChildToRoot;
    this.flowBtnChangeRootTask = flowBtnChangeRootTask;
    this.flowBtnSelectRootTask = flowBtnSelectRootTask;
    this.flowLblHintAddNext = flowLblHintAddNext;
    this.flowLblSubTaskHeader = flowLblSubTaskHeader;
    this.flowLstEdges = flowLstEdges;
    this.flowRootExtendedActionsContainer = flowRootExtendedActionsContainer;
    this.flowRootLblExtendedActions = flowRootLblExtendedActions;
    this.flowRootTaskCard = flowRootTaskCard;
    this.flowRootTaskIcon = flowRootTaskIcon;
    this.flowRootTaskSubtitle = flowRootTaskSubtitle;
    this.flowRootTaskTitle = flowRootTaskTitle;
    this.flowTxtDescription = flowTxtDescription;
    this.flowTxtTitle = flowTxtTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience form that inflates with no parent and no attaching, leaving the root without
   * container LayoutParams.
   */
  @NonNull
  public static FragmentFlowBuilderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlowBuilderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but with false yields LayoutParams suited to that parent while
    // returning the root itself, which is then attached manually when asked.
    View root = inflater.inflate(R.layout.fragment_flow_builder, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlowBuilderBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so its value at a break is the id of the view that was not
    // found.
    int id;
    // Any break leaves this block and skips the constructor; reaching the end of the block means
    // every view was found.
    missingId: {
      id = R.id.flowBtnAddChildToRoot;
      // Assigned to the declared type without a check, so a view with this id but of another class
      // throws ClassCastException here instead of taking the missing-id path.
      MaterialButton flowBtnAddChildToRoot = ViewBindings.findChildViewById(rootView, id);
      if (flowBtnAddChildToRoot == null) {
        break missingId;
      }

      id = R.id.flowBtnChangeRootTask;
      IconTextView flowBtnChangeRootTask = ViewBindings.findChildViewById(rootView, id);
      if (flowBtnChangeRootTask == null) {
        break missingId;
      }

      id = R.id.flowBtnSelectRootTask;
      MaterialButton flowBtnSelectRootTask = ViewBindings.findChildViewById(rootView, id);
      if (flowBtnSelectRootTask == null) {
        break missingId;
      }

      id = R.id.flowLblHintAddNext;
      IconTextView flowLblHintAddNext = ViewBindings.findChildViewById(rootView, id);
      if (flowLblHintAddNext == null) {
        break missingId;
      }

      id = R.id.flowLblSubTaskHeader;
      IconTextView flowLblSubTaskHeader = ViewBindings.findChildViewById(rootView, id);
      if (flowLblSubTaskHeader == null) {
        break missingId;
      }

      // Lookups stop at the first null. If flowLstEdges were missing, id would be
      // R.id.flowLstEdges at the break, and none of the remaining eight views would be searched
      // for.
      id = R.id.flowLstEdges;
      ListView flowLstEdges = ViewBindings.findChildViewById(rootView, id);
      if (flowLstEdges == null) {
        break missingId;
      }

      id = R.id.flowRootExtendedActionsContainer;
      LinearLayout flowRootExtendedActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (flowRootExtendedActionsContainer == null) {
        break missingId;
      }

      id = R.id.flowRootLblExtendedActions;
      IconTextView flowRootLblExtendedActions = ViewBindings.findChildViewById(rootView, id);
      if (flowRootLblExtendedActions == null) {
        break missingId;
      }

      id = R.id.flowRootTaskCard;
      MaterialCardView flowRootTaskCard = ViewBindings.findChildViewById(rootView, id);
      if (flowRootTaskCard == null) {
        break missingId;
      }

      id = R.id.flowRootTaskIcon;
      IconTextView flowRootTaskIcon = ViewBindings.findChildViewById(rootView, id);
      if (flowRootTaskIcon == null) {
        break missingId;
      }

      id = R.id.flowRootTaskSubtitle;
      IconTextView flowRootTaskSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (flowRootTaskSubtitle == null) {
        break missingId;
      }

      id = R.id.flowRootTaskTitle;
      IconTextView flowRootTaskTitle = ViewBindings.findChildViewById(rootView, id);
      if (flowRootTaskTitle == null) {
        break missingId;
      }

      id = R.id.flowTxtDescription;
      TextInputEditText flowTxtDescription = ViewBindings.findChildViewById(rootView, id);
      if (flowTxtDescription == null) {
        break missingId;
      }

      id = R.id.flowTxtTitle;
      TextInputEditText flowTxtTitle = ViewBindings.findChildViewById(rootView, id);
      if (flowTxtTitle == null) {
        break missingId;
      }

      // All fourteen children were found. The cast still needs the root to be a ScrollView and
      // throws ClassCastException if it is not.
      return new FragmentFlowBuilderBinding((ScrollView) rootView, flowBtnAddChildToRoot,
          flowBtnChangeRootTask, flowBtnSelectRootTask, flowLblHintAddNext, flowLblSubTaskHeader,
          flowLstEdges, flowRootExtendedActionsContainer, flowRootLblExtendedActions,
          flowRootTaskCard, flowRootTaskIcon, flowRootTaskSubtitle, flowRootTaskTitle,
          flowTxtDescription, flowTxtTitle);
    }
    // This local shares its name with the block label, which Java allows because labels have their
    // own namespace. getResourceName renders the id in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
