/*
 * Binds the spinner_item_flow layout, a LinearLayout holding a TextView whose id is the platform's
 * android.R.id.text1. inflate creates the tree and passes it to bind. bind finds that child and
 * stores it together with the root, so both fields are non-null in any built instance.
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

public final class SpinnerItemFlowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text1;

  private SpinnerItemFlowBinding(@NonNull LinearLayout rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemFlowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater. A true attachToParent adds the root through addView and so
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.spinner_item_flow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemFlowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id comes from android.R rather than the app's R, so the layout's text view must use
      // the platform id text1, or bind throws.
      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
      return new SpinnerItemFlowBinding((LinearLayout) rootView, text1);
    }
    // Reached when no text1 child is found. getResourceName then returns android:id/text1, so the
    // message names the platform id rather than one of the app's ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
