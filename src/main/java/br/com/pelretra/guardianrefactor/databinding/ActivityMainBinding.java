/*
 * Holds typed references to the root ConstraintLayout, the splash animation and the phone-password
 * button of activity_main. Callers either call inflate, which creates the view tree and hands it
 * to bind, or pass a tree they already have straight to bind. bind looks up each child by id in a
 * fixed order. It builds the binding only if every lookup succeeds; otherwise it throws before the
 * constructor runs.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

/**
 * Typed references to the views of activity_main, looked up once when the binding is created.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView splashAnimation;

  @NonNull
  public final MaterialButton usePhonePasswordBtn;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull LottieAnimationView splashAnimation, @NonNull MaterialButton usePhonePasswordBtn) {
    this.rootView = rootView;
    this.splashAnimation = splashAnimation;
    this.usePhonePasswordBtn = usePhonePasswordBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is created without a parent and is left detached
    // for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself: the parent only supplies layout params, and the view is
    // added just below. attachToParent true needs a non-null parent, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id of the view that
    // was not found.
    missingId: {
      id = R.id.splashAnimation;
      LottieAnimationView splashAnimation = ViewBindings.findChildViewById(rootView, id);
      if (splashAnimation == null) {
        break missingId;
      }

      id = R.id.usePhonePasswordBtn;
      MaterialButton usePhonePasswordBtn = ViewBindings.findChildViewById(rootView, id);
      if (usePhonePasswordBtn == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with any other top-level view type
      // throws ClassCastException here.
      return new ActivityMainBinding((ConstraintLayout) rootView, splashAnimation, usePhonePasswordBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
