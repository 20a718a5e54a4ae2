/*
 * Gives typed access to a FrameLayout root and four required children of the
 * fragment_onboarding_trust layout: a continue TextView, an image and a title and subtitle.
 * inflate loads the layout, optionally attaches the root to a parent, and passes the root to bind.
 * bind finds each child by id and throws as soon as one is absent. The child ids match those of
 * the welcome binding except for the button.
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

public final class FragmentOnboardingTrustBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the constructor is private, so instances come only from bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnContinue;

  @NonNull
  public final ImageView imgOnboardingWelcome;

  @NonNull
  public final TextView tvWelcomeSubtitle;

  @NonNull
  public final TextView tvWelcomeTitle;

  private FragmentOnboardingTrustBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnContinue, @NonNull ImageView imgOnboardingWelcome,
      @NonNull TextView tvWelcomeSubtitle, @NonNull TextView tvWelcomeTitle) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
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
  public static FragmentOnboardingTrustBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the returned root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingTrustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; the root is attached to it
    // afterwards, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_onboarding_trust, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingTrustBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run btnContinue, image, subtitle, title. Given a root lacking the subtitle and
    // title, the exception names the subtitle.
    missingId: {
      id = R.id.btnContinue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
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

      // The FrameLayout cast comes after every child is found; a different root type throws
      // ClassCastException here rather than a missing-view error.
      return new FragmentOnboardingTrustBinding((FrameLayout) rootView, btnContinue,
          imgOnboardingWelcome, tvWelcomeSubtitle, tvWelcomeTitle);
    }
    // The last id assigned before the break is the one that failed, so its resource name
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
