/*
 * Holds typed references to a layout rooted in a FrameLayout with a close button and a ViewPager2.
 * inflate creates the layout detached, attaches it only on request and hands the root to bind,
 * which finds both children by id or throws, naming the first one it could not find.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnOnboardingClose;

  @NonNull
  public final ViewPager2 viewPagerOnboarding;

  private ActivityOnboardingBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnOnboardingClose, @NonNull ViewPager2 viewPagerOnboarding) {
    this.rootView = rootView;
    this.btnOnboardingClose = btnOnboardingClose;
    this.viewPagerOnboarding = viewPagerOnboarding;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // The id is recorded before each search, close button first and pager second, so the message
      // after a break names the lookup that failed.
      id = R.id.btnOnboardingClose;
      MaterialButton btnOnboardingClose = ViewBindings.findChildViewById(rootView, id);
      if (btnOnboardingClose == null) {
        break missingId;
      }

      id = R.id.viewPagerOnboarding;
      ViewPager2 viewPagerOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerOnboarding == null) {
        break missingId;
      }

      // Reached only when both children exist; a root that is not a FrameLayout throws
      // ClassCastException here.
      return new ActivityOnboardingBinding((FrameLayout) rootView, btnOnboardingClose,
          viewPagerOnboarding);
    }
    // Converts the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
