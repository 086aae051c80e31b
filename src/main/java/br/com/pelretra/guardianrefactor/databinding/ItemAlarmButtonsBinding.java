/*
 * Binds the item_alarm_buttons layout, whose root is a ConstraintLayout, to three Lottie animation
 * views plus several plain views and a Space. inflate creates the tree and passes its root to
 * bind. bind looks up the seven children in alphabetical order of their ids and stops at the first
 * one that is absent, naming it in a NullPointerException. Otherwise it returns a binding whose
 * fields all hold found views.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.airbnb.lottie.LottieAnimationView;

public final class ItemAlarmButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three LottieAnimationView fields are each found by their own id. A view of another class
   * under that id throws ClassCastException in bind.
   */
  @NonNull
  public final LottieAnimationView activateView;

  /**
   * Typed as plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View buttonsContainer;

  @NonNull
  public final LottieAnimationView deactivateView;

  /**
   * endConstraint and startConstraint are plain Views, so any view class satisfies their lookups.
   */
  @NonNull
  public final View endConstraint;

  @NonNull
  public final LottieAnimationView partialView;

  /**
   * Must be an android.widget.Space. Any other class under this id fails the cast in bind.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final View startConstraint;

  /**
   * Private, so instances come only from bind. Several parameters are plain View or
   * LottieAnimationView, so a swapped argument order would compile but bind the wrong views.
   */
  private ItemAlarmButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView activateView, @NonNull View buttonsContainer,
      @NonNull LottieAnimationView deactivateView, @NonNull View endConstraint,
      @NonNull LottieAnimationView partialView, @NonNull Space space,
      @NonNull View startConstraint) {
    this.rootView = rootView;
    this.activateView = activateView;
    this.buttonsContainer = buttonsContainer;
    this.deactivateView = deactivateView;
    this.endConstraint = endConstraint;
    this.partialView = partialView;
    this.space = space;
    this.startConstraint = startConstraint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView runs only when requested, and it then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_alarm_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmButtonsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    missingId: {
      // Order is activateView, buttonsContainer, deactivateView, endConstraint, partialView,
      // space, startConstraint. For example, with both space and activateView absent, only
      // activateView is reported.
      id = R.id.activateView;
      LottieAnimationView activateView = ViewBindings.findChildViewById(rootView, id);
      if (activateView == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      View buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.deactivateView;
      LottieAnimationView deactivateView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateView == null) {
        break missingId;
      }

      id = R.id.endConstraint;
      View endConstraint = ViewBindings.findChildViewById(rootView, id);
      if (endConstraint == null) {
        break missingId;
      }

      id = R.id.partialView;
      LottieAnimationView partialView = ViewBindings.findChildViewById(rootView, id);
      if (partialView == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.startConstraint;
      View startConstraint = ViewBindings.findChildViewById(rootView, id);
      if (startConstraint == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The root must be a ConstraintLayout.
      return new ItemAlarmButtonsBinding((ConstraintLayout) rootView, activateView,
          buttonsContainer, deactivateView, endConstraint, partialView, space, startConstraint);
    }
    // id is whatever lookup broke the block. For example, a missing partialView yields a message
    // ending with id/partialView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
