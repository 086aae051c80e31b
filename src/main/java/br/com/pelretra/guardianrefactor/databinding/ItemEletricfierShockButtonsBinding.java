/*
 * Wraps an inflated item_eletricfier_shock_buttons layout and gives typed access to its three
 * required children. inflate builds the view tree and hands it to bind. bind finds each child by
 * ID below the root and constructs the binding only if all are present; otherwise it throws a
 * NullPointerException naming the first missing ID. The content binding in this package also calls
 * bind on an included view, so the same check runs there.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.airbnb.lottie.LottieAnimationView;

public final class ItemEletricfierShockButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView activateView;

  @NonNull
  public final LottieAnimationView deactivateView;

  @NonNull
  public final TextView eletricfierFunctionTextView;

  private ItemEletricfierShockButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView activateView, @NonNull LottieAnimationView deactivateView,
      @NonNull TextView eletricfierFunctionTextView) {
    this.rootView = rootView;
    this.activateView = activateView;
    this.deactivateView = deactivateView;
    this.eletricfierFunctionTextView = eletricfierFunctionTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEletricfierShockButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEletricfierShockButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects, not the
    // parent.
    View root = inflater.inflate(R.layout.item_eletricfier_shock_buttons, parent, false);
    // With attachToParent true the parent must be non-null, since it is used directly here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout for the cast below; lookups run in the order activateView,
   * deactivateView, eletricfierFunctionTextView, and the first one absent is the one reported.
   */
  @NonNull
  public static ItemEletricfierShockButtonsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.activateView;
      LottieAnimationView activateView = ViewBindings.findChildViewById(rootView, id);
      if (activateView == null) {
        break missingId;
      }

      id = R.id.deactivateView;
      LottieAnimationView deactivateView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateView == null) {
        break missingId;
      }

      id = R.id.eletricfierFunctionTextView;
      TextView eletricfierFunctionTextView = ViewBindings.findChildViewById(rootView, id);
      if (eletricfierFunctionTextView == null) {
        break missingId;
      }

      return new ItemEletricfierShockButtonsBinding((ConstraintLayout) rootView, activateView,
          deactivateView, eletricfierFunctionTextView);
    }
    // Turns the failed numeric ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
