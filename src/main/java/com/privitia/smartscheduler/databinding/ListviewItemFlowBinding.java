/*
 * Holds typed references to one list row made of an options image and three IconTextView labels
 * under a RelativeLayout root. inflate builds that layout and hands its root to bind, which finds
 * each child once and either returns a fully populated binding or throws naming the missing view.
 * Callers that recycle rows can call bind on an existing view and skip inflation.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;
import com.joanzapata.iconify.widget.IconTextView;

public final class ListviewItemFlowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView flowItemImgOptions;

  @NonNull
  public final IconTextView flowItemLblSubtitle;

  @NonNull
  public final IconTextView flowItemLblTaskSubText;

  @NonNull
  public final IconTextView flowItemLblTitle;

  private ListviewItemFlowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView flowItemImgOptions, @NonNull IconTextView flowItemLblSubtitle,
      @NonNull IconTextView flowItemLblTaskSubText, @NonNull IconTextView flowItemLblTitle) {
    this.rootView = rootView;
    this.flowItemImgOptions = flowItemImgOptions;
    this.flowItemLblSubtitle = flowItemLblSubtitle;
    this.flowItemLblTaskSubText = flowItemLblTaskSubText;
    this.flowItemLblTitle = flowItemLblTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemFlowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the row's root rather than the parent, which bind
    // needs; the parent only lends layout params, and attaching is done by the next lines.
    View root = inflater.inflate(R.layout.listview_item_flow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFlowBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and id is updated before each, so when several views are
    // missing the exception names the first in this order, flowItemImgOptions before the labels.
    missingId: {
      id = R.id.flowItemImgOptions;
      // findChildViewById searches the root's descendants, not the root itself.
      ImageView flowItemImgOptions = ViewBindings.findChildViewById(rootView, id);
      if (flowItemImgOptions == null) {
        break missingId;
      }

      id = R.id.flowItemLblSubtitle;
      IconTextView flowItemLblSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (flowItemLblSubtitle == null) {
        break missingId;
      }

      id = R.id.flowItemLblTaskSubText;
      IconTextView flowItemLblTaskSubText = ViewBindings.findChildViewById(rootView, id);
      if (flowItemLblTaskSubText == null) {
        break missingId;
      }

      id = R.id.flowItemLblTitle;
      IconTextView flowItemLblTitle = ViewBindings.findChildViewById(rootView, id);
      if (flowItemLblTitle == null) {
        break missingId;
      }

      // The root is cast, so a root of another type throws ClassCastException here.
      return new ListviewItemFlowBinding((RelativeLayout) rootView, flowItemImgOptions,
          flowItemLblSubtitle, flowItemLblTaskSubText, flowItemLblTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
