/*
 * Gives typed access to the eight required children of the fragment_onboarding_feature layout and
 * to its FrameLayout root. Each inflate method inflates the layout, optionally adds the root to a
 * parent, and passes the root to bind. bind resolves the children in a fixed order and either
 * builds the binding or throws with the resource name of the first child that is absent. Note that
 * btnContinue is typed as a plain TextView, not a Button.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

public final class FragmentOnboardingFeatureBinding implements ViewBinding {
  /**
   * Returned by getRoot; set once by the private constructor, so each binding always refers to the
   * same inflated tree.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnContinue;

  @NonNull
  public final LinearLayout dotsContainer;

  @NonNull
  public final LinearLayout featureCard1;

  @NonNull
  public final LinearLayout featureCard2;

  @NonNull
  public final ImageView imgOnboardingPage;

  @NonNull
  public final TextView tvFeature1;

  @NonNull
  public final TextView tvFeature2;

  @NonNull
  public final TextView tvPageTitle;

  private FragmentOnboardingFeatureBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnContinue, @NonNull LinearLayout dotsContainer,
      @NonNull LinearLayout featureCard1, @NonNull LinearLayout featureCard2,
      @NonNull ImageView imgOnboardingPage, @NonNull TextView tvFeature1,
      @NonNull TextView tvFeature2, @NonNull TextView tvPageTitle) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.dotsContainer = dotsContainer;
    this.featureCard1 = featureCard1;
    this.featureCard2 = featureCard2;
    this.imgOnboardingPage = imgOnboardingPage;
    this.tvFeature1 = tvFeature1;
    this.tvFeature2 = tvFeature2;
    this.tvPageTitle = tvPageTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a standalone inflation with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the root can be added manually afterwards; with
    // attachToParent true, the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_onboarding_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingFeatureBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Children are checked in declaration order. If both dotsContainer and tvPageTitle are
    // missing, only dotsContainer is reported, because the block exits at the first null.
    missingId: {
      id = R.id.btnContinue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.dotsContainer;
      LinearLayout dotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (dotsContainer == null) {
        break missingId;
      }

      id = R.id.featureCard1;
      LinearLayout featureCard1 = ViewBindings.findChildViewById(rootView, id);
      if (featureCard1 == null) {
        break missingId;
      }

      id = R.id.featureCard2;
      LinearLayout featureCard2 = ViewBindings.findChildViewById(rootView, id);
      if (featureCard2 == null) {
        break missingId;
      }

      id = R.id.imgOnboardingPage;
      ImageView imgOnboardingPage = ViewBindings.findChildViewById(rootView, id);
      if (imgOnboardingPage == null) {
        break missingId;
      }

      id = R.id.tvFeature1;
      TextView tvFeature1 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature1 == null) {
        break missingId;
      }

      id = R.id.tvFeature2;
      TextView tvFeature2 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature2 == null) {
        break missingId;
      }

      id = R.id.tvPageTitle;
      TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all eight lookups succeed, so a missing child
      // is reported before a root of the wrong type would throw ClassCastException.
      return new FragmentOnboardingFeatureBinding((FrameLayout) rootView, btnContinue, dotsContainer,
          featureCard1, featureCard2, imgOnboardingPage, tvFeature1, tvFeature2, tvPageTitle);
    }
    // The id still holds the value assigned just before the failing lookup, so the name reported
    // is that of the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
