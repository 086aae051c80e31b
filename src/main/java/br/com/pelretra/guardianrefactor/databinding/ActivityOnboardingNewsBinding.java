/*
 * Holds the inflated onboarding news layout and exposes its seven child views as typed, non-null
 * fields. Both inflate overloads inflate R.layout.activity_onboarding_news and pass the result to
 * bind. bind looks up each child by id and builds an instance through the private constructor, or
 * throws naming the first child it could not find.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

/**
 * Instances come only from bind, and bind returns only after every lookup succeeded, so no public
 * field is ever null.
 */
public final class ActivityOnboardingNewsBinding implements ViewBinding {
  /**
   * Kept private so getRoot, required by ViewBinding, is the only way to reach the top-level
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomBackground;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialButton startToUseButton;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView topBackground;

  private ActivityOnboardingNewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomBackground, @NonNull TextView descriptionText,
      @NonNull LinearLayout linearLayout, @NonNull RecyclerView recyclerView,
      @NonNull MaterialButton startToUseButton, @NonNull TextView titleView,
      @NonNull ImageView topBackground) {
    this.rootView = rootView;
    this.bottomBackground = bottomBackground;
    this.descriptionText = descriptionText;
    this.linearLayout = linearLayout;
    this.recyclerView = recyclerView;
    this.startToUseButton = startToUseButton;
    this.titleView = titleView;
    this.topBackground = topBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the view gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies layout params here and attaching
    // happens separately below. When attachToParent is true, parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_onboarding_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingNewsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id, which is then reported.
    int id;
    // Lookups run in a fixed order and stop at the first miss, leaving id set to that view's id.
    // For example, if both descriptionText and titleView were absent, only descriptionText would
    // be reported, because it is checked first.
    missingId: {
      id = R.id.bottomBackground;
      ImageView bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.startToUseButton;
      MaterialButton startToUseButton = ViewBindings.findChildViewById(rootView, id);
      if (startToUseButton == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.topBackground;
      ImageView topBackground = ViewBindings.findChildViewById(rootView, id);
      if (topBackground == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after all seven children were found.
      return new ActivityOnboardingNewsBinding((ConstraintLayout) rootView, bottomBackground,
          descriptionText, linearLayout, recyclerView, startToUseButton, titleView, topBackground);
    }
    // getResourceName turns the numeric id into its readable resource name, so the message names
    // the view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
