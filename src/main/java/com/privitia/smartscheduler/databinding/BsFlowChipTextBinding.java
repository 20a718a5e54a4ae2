/*
 * Gives typed access to a layout rooted in a LinearLayout with a BottomAppBar, a
 * TextInputEditText, a TextInputLayout and a title TextView. inflate builds the layout detached,
 * adds it to a parent only on request and passes the root to bind. bind looks the four children up
 * by id and returns a holder only when all are present; otherwise it throws with the name of the
 * first missing id.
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

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.privitia.smartscheduler.R;

public final class BsFlowChipTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomAppBar bsFlowChipTextBottomBar;

  /**
   * The edit text and the input layout are bound as separate fields, so each is a required view of
   * its own and either one missing makes bind throw.
   */
  @NonNull
  public final TextInputEditText bsFlowChipTextInput;

  @NonNull
  public final TextInputLayout bsFlowChipTextInputLayout;

  @NonNull
  public final TextView bsFlowChipTextTitle;

  private BsFlowChipTextBinding(@NonNull LinearLayout rootView,
      @NonNull BottomAppBar bsFlowChipTextBottomBar,
      @NonNull TextInputEditText bsFlowChipTextInput,
      @NonNull TextInputLayout bsFlowChipTextInputLayout,
      @NonNull TextView bsFlowChipTextTitle) {
    this.rootView = rootView;
    this.bsFlowChipTextBottomBar = bsFlowChipTextBottomBar;
    this.bsFlowChipTextInput = bsFlowChipTextInput;
    this.bsFlowChipTextInputLayout = bsFlowChipTextInputLayout;
    this.bsFlowChipTextTitle = bsFlowChipTextTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsFlowChipTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsFlowChipTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bs_flow_chip_text, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsFlowChipTextBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Checks run in the order bottom bar, input, input layout, title; id is updated before each
    // search so a break leaves it naming the failed lookup.
    missingId: {
      id = R.id.bsFlowChipTextBottomBar;
      BottomAppBar bsFlowChipTextBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bsFlowChipTextBottomBar == null) {
        break missingId;
      }

      id = R.id.bsFlowChipTextInput;
      TextInputEditText bsFlowChipTextInput = ViewBindings.findChildViewById(rootView, id);
      if (bsFlowChipTextInput == null) {
        break missingId;
      }

      id = R.id.bsFlowChipTextInputLayout;
      TextInputLayout bsFlowChipTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (bsFlowChipTextInputLayout == null) {
        break missingId;
      }

      id = R.id.bsFlowChipTextTitle;
      TextView bsFlowChipTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (bsFlowChipTextTitle == null) {
        break missingId;
      }

      // All four were resolved; the root cast throws ClassCastException for a root of another
      // type.
      return new BsFlowChipTextBinding((LinearLayout) rootView, bsFlowChipTextBottomBar,
          bsFlowChipTextInput, bsFlowChipTextInputLayout, bsFlowChipTextTitle);
    }
    // getResourceName maps the id to its package:type/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
