/*
 * Gives typed access to the fragment_onboarding_welcome layout, which has a FrameLayout root, a
 * get-started TextView, an image, a title and a subtitle. Each inflate method inflates the layout,
 * attaches the root to a parent only on request, and delegates to bind. bind looks up the four
 * children in a fixed order and fails fast with the resource name of the first one missing. Apart
 * from the button id, it expects the same child ids as the trust binding.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

public final class FragmentOnboardingWelcomeBinding implements ViewBinding {
  /**
   * Returned by getRoot and fixed for the life of the binding.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnGetStarted;

  @NonNull
  public final ImageView imgOnboardingWelcome;

  @NonNull
  public final TextView tvWelcomeSubtitle;

  @NonNull
  public final TextView tvWelcomeTitle;

  private FragmentOnboardingWelcomeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnGetStarted, @NonNull ImageView imgOnboardingWelcome,
      @NonNull TextView tvWelcomeSubtitle, @NonNull TextView tvWelcomeTitle) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.imgOnboardingWelcome = imgOnboardingWelcome;
    this.tvWelcomeSubtitle = tvWelcomeSubtitle;
    this.tvWelcomeTitle = tvWelcomeTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Standalone inflation: no parent is used for layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; addView runs below only when asked. A true attachToParent
    // with a null parent throws there.
    View root = inflater.inflate(R.layout.fragment_onboarding_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingWelcomeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // btnGetStarted is checked first. A layout missing both it and the title reports
    // btnGetStarted.
    missingId: {
      id = R.id.btnGetStarted;
      TextView btnGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStarted == null) {
        break missingId;
      }

      id = R.id.imgOnboardingWelcome;
      ImageView imgOnboardingWelcome = ViewBindings.findChildViewById(rootView, id);
      if (imgOnboardingWelcome == null) {
        break missingId;
      }

      id = R.id.tvWelcomeSubtitle;
      TextView tvWelcomeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeSubtitle == null) {
        break missingId;
      }

      id = R.id.tvWelcomeTitle;
      TextView tvWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeTitle == null) {
        break missingId;
      }

      // The root is cast only after all four children are found, so a root that is not a
      // FrameLayout throws ClassCastException here.
      return new FragmentOnboardingWelcomeBinding((FrameLayout) rootView, btnGetStarted,
          imgOnboardingWelcome, tvWelcomeSubtitle, tvWelcomeTitle);
    }
    // The resource name comes from the id set immediately before the failed lookup, giving a
    // readable message instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
