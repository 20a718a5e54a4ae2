/*
 * Gives typed access to the views of the fragment_flow_list layout, so callers use fields instead
 * of repeated id lookups. Both inflate methods load the layout and then hand its root to bind;
 * callers that already hold an inflated root can call bind directly. bind looks up each required
 * child in a fixed order and throws on the first one it cannot find. The RelativeLayout root
 * doubles as the flowListContainer field, so no lookup is needed for it.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privitia.smartscheduler.R;
import com.joanzapata.iconify.widget.IconTextView;

public final class FragmentFlowListBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same instance stored in
   * flowListContainer.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton flowBtnAdd;

  @NonNull
  public final IconTextView flowLblEmpty;

  @NonNull
  public final RelativeLayout flowListContainer;

  @NonNull
  public final ListView flowLstFlows;

  private FragmentFlowListBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton flowBtnAdd, @NonNull IconTextView flowLblEmpty,
      @NonNull RelativeLayout flowListContainer, @NonNull ListView flowLstFlows) {
    this.rootView = rootView;
    this.flowBtnAdd = flowBtnAdd;
    this.flowLblEmpty = flowLblEmpty;
    this.flowListContainer = flowListContainer;
    this.flowLstFlows = flowLstFlows;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlowListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlowListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build the root's layout params for that container,
    // while attaching stays a separate step below. Passing true for attachToParent with a null
    // parent therefore throws at addView.
    View root = inflater.inflate(R.layout.fragment_flow_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlowListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.flowBtnAdd;
      FloatingActionButton flowBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (flowBtnAdd == null) {
        break missingId;
      }

      id = R.id.flowLblEmpty;
      IconTextView flowLblEmpty = ViewBindings.findChildViewById(rootView, id);
      if (flowLblEmpty == null) {
        break missingId;
      }

      // The container is the root itself rather than a looked-up child; a root that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout flowListContainer = (RelativeLayout) rootView;

      id = R.id.flowLstFlows;
      ListView flowLstFlows = ViewBindings.findChildViewById(rootView, id);
      if (flowLstFlows == null) {
        break missingId;
      }

      return new FragmentFlowListBinding((RelativeLayout) rootView, flowBtnAdd, flowLblEmpty,
          flowListContainer, flowLstFlows);
    }
    // Turns the numeric id saved just before the break into its resource name, so the message
    // names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
