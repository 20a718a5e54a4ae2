/*
 * Holds typed references to one list card: a LinearLayout container plus three IconTextView views
 * inside a MaterialCardView root. inflate builds the card and passes its root to bind, and bind
 * can also wrap a card inflated elsewhere. All four children are found before the constructor
 * runs, so every field is set and stays fixed for the binding's life.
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

public final class ListviewItemFlowEaBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout flowEaItemContainer;

  @NonNull
  public final IconTextView flowEaItemDelete;

  @NonNull
  public final IconTextView flowEaItemSubtitle;

  @NonNull
  public final IconTextView flowEaItemTitle;

  private ListviewItemFlowEaBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout flowEaItemContainer, @NonNull IconTextView flowEaItemDelete,
      @NonNull IconTextView flowEaItemSubtitle, @NonNull IconTextView flowEaItemTitle) {
    this.rootView = rootView;
    this.flowEaItemContainer = flowEaItemContainer;
    this.flowEaItemDelete = flowEaItemDelete;
    this.flowEaItemSubtitle = flowEaItemSubtitle;
    this.flowEaItemTitle = flowEaItemTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemFlowEaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card's root layout attributes are not turned into layout
    // params and the card stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFlowEaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the card's root comes back rather than the parent; attaching,
    // when asked, is done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_item_flow_ea, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFlowEaBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the return and lands on the throw; id then still holds
    // the ID of the lookup that failed, for example flowEaItemDelete when only that view is
    // absent.
    missingId: {
      id = R.id.flowEaItemContainer;
      LinearLayout flowEaItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (flowEaItemContainer == null) {
        break missingId;
      }

      id = R.id.flowEaItemDelete;
      IconTextView flowEaItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (flowEaItemDelete == null) {
        break missingId;
      }

      id = R.id.flowEaItemSubtitle;
      IconTextView flowEaItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (flowEaItemSubtitle == null) {
        break missingId;
      }

      id = R.id.flowEaItemTitle;
      IconTextView flowEaItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (flowEaItemTitle == null) {
        break missingId;
      }

      return new ListviewItemFlowEaBinding((MaterialCardView) rootView, flowEaItemContainer,
          flowEaItemDelete, flowEaItemSubtitle, flowEaItemTitle);
    }
    // getResourceName gives the package, type and entry name of the ID, so the message points at
    // the exact layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
