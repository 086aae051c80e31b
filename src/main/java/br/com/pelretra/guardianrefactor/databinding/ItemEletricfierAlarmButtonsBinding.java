/*
 * Binds the item_eletricfier_alarm_buttons layout, giving typed access to its ConstraintLayout
 * root and eight required children. Three of the children are Lottie animation views, alongside a
 * text view, a container, a Space and two constraint views. Both inflate paths hand the inflated
 * root to bind. bind checks the eight ids one after another and throws on the first that is
 * absent, so a holder exists only when every field is non-null.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.airbnb.lottie.LottieAnimationView;

public final class ItemEletricfierAlarmButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a Lottie LottieAnimationView, so callers can drive its animation directly through
   * this field. This applies equally to deactivateView and partialView.
   */
  @NonNull
  public final LottieAnimationView activateView;

  @NonNull
  public final TextView alarmFunctionTextView;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View buttonsContainer;

  @NonNull
  public final LottieAnimationView deactivateView;

  @NonNull
  public final View endConstraint;

  @NonNull
  public final LottieAnimationView partialView;

  /**
   * An android.widget Space, which takes up layout room but draws nothing.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final View startConstraint;

  private ItemEletricfierAlarmButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView activateView, @NonNull TextView alarmFunctionTextView,
      @NonNull View buttonsContainer, @NonNull LottieAnimationView deactivateView,
      @NonNull View endConstraint, @NonNull LottieAnimationView partialView, @NonNull Space space,
      @NonNull View startConstraint) {
    this.rootView = rootView;
    this.activateView = activateView;
    this.alarmFunctionTextView = alarmFunctionTextView;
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
  public static ItemEletricfierAlarmButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned unattached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEletricfierAlarmButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, which is told to keep the view
    // unattached. Attaching is done by addView below, so passing true with a null parent throws.
    View root = inflater.inflate(R.layout.item_eletricfier_alarm_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEletricfierAlarmButtonsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // The order of the lookups decides which id is reported when several children are missing.
      // Here the first absent one in the order activateView through startConstraint wins.
      id = R.id.activateView;
      LottieAnimationView activateView = ViewBindings.findChildViewById(rootView, id);
      if (activateView == null) {
        break missingId;
      }

      id = R.id.alarmFunctionTextView;
      TextView alarmFunctionTextView = ViewBindings.findChildViewById(rootView, id);
      if (alarmFunctionTextView == null) {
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

      // startConstraint is checked last, so it appears in the error only when all seven earlier
      // children exist.
      id = R.id.startConstraint;
      View startConstraint = ViewBindings.findChildViewById(rootView, id);
      if (startConstraint == null) {
        break missingId;
      }

      // The root is cast after all the children are found. A root that is not a ConstraintLayout
      // therefore throws ClassCastException instead of the missing-view error.
      return new ItemEletricfierAlarmButtonsBinding((ConstraintLayout) rootView, activateView,
          alarmFunctionTextView, buttonsContainer, deactivateView, endConstraint, partialView,
          space, startConstraint);
    }
    // id is the id assigned just before the break. If activateView and alarmFunctionTextView exist
    // but buttonsContainer does not, the message names buttonsContainer and the later five ids are
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
