/*
 * Gives typed access to the title and subtitle TextViews of the item_test_action layout, which has
 * a LinearLayout root. inflate loads the layout, optionally adds the root to a parent, and
 * delegates to bind. bind finds each TextView by id and either returns the binding or throws with
 * the resource name of the first one it cannot find.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

public final class ItemTestActionBinding implements ViewBinding {
  /**
   * Returned by getRoot; set once in the private constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView testActionSubtitle;

  @NonNull
  public final TextView testActionTitle;

  private ItemTestActionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView testActionSubtitle, @NonNull TextView testActionTitle) {
    this.rootView = rootView;
    this.testActionSubtitle = testActionSubtitle;
    this.testActionTitle = testActionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTestActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTestActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; a true attachToParent requires a non-null parent
    // for addView below.
    View root = inflater.inflate(R.layout.item_test_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTestActionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // The subtitle is checked before the title, so when both are absent only testActionSubtitle is
    // reported.
    missingId: {
      id = R.id.testActionSubtitle;
      TextView testActionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (testActionSubtitle == null) {
        break missingId;
      }

      id = R.id.testActionTitle;
      TextView testActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (testActionTitle == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after both lookups succeed; any other root type throws
      // ClassCastException here.
      return new ItemTestActionBinding((LinearLayout) rootView, testActionSubtitle, testActionTitle);
    }
    // Converts the id of the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
