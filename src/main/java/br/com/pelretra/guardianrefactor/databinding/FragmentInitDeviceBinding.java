/*
 * Gives typed access to the device initialization screen under a ConstraintLayout root. Besides
 * single views, including a ConstraintLayout Group and a Lottie animation view, it holds three
 * nested bindings for the accept-terms, set-mail and set-password steps. For each step, bind first
 * finds the step's root as a plain View and then passes it to that step binding's own bind.
 * inflate builds the layout and calls bind, and any missing id, in this layout or inside a step,
 * ends in a NullPointerException.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.airbnb.lottie.LottieAnimationView;

public final class FragmentInitDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view, so the step's inner views are reached through this
   * object's own fields.
   */
  @NonNull
  public final ItemInitDeviceAcceptTermsStepBinding acceptTermsStep;

  @NonNull
  public final AppCompatImageView bottomBackground;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatTextView firstInitializationWarning;

  @NonNull
  public final LottieAnimationView initializingAnimation;

  /**
   * A ConstraintLayout Group, found like any other view.
   */
  @NonNull
  public final Group initializingGroup;

  @NonNull
  public final AppCompatTextView initializingText;

  @NonNull
  public final AppCompatTextView secondInitializationWarning;

  @NonNull
  public final ItemInitDeviceSetMailStepBinding setMailStep;

  @NonNull
  public final ItemInitDeviceSetPasswordStepBinding setPasswordStep;

  @NonNull
  public final AppCompatTextView thirdInitializationWarning;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatImageView topBackground;

  /**
   * Private, so instances come only from bind, which fills every field, the three nested bindings
   * included.
   */
  private FragmentInitDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemInitDeviceAcceptTermsStepBinding acceptTermsStep,
      @NonNull AppCompatImageView bottomBackground, @NonNull AppCompatImageButton closeButton,
      @NonNull AppCompatTextView firstInitializationWarning,
      @NonNull LottieAnimationView initializingAnimation, @NonNull Group initializingGroup,
      @NonNull AppCompatTextView initializingText,
      @NonNull AppCompatTextView secondInitializationWarning,
      @NonNull ItemInitDeviceSetMailStepBinding setMailStep,
      @NonNull ItemInitDeviceSetPasswordStepBinding setPasswordStep,
      @NonNull AppCompatTextView thirdInitializationWarning, @NonNull AppCompatTextView titleView,
      @NonNull AppCompatImageView topBackground) {
    this.rootView = rootView;
    this.acceptTermsStep = acceptTermsStep;
    this.bottomBackground = bottomBackground;
    this.closeButton = closeButton;
    this.firstInitializationWarning = firstInitializationWarning;
    this.initializingAnimation = initializingAnimation;
    this.initializingGroup = initializingGroup;
    this.initializingText = initializingText;
    this.secondInitializationWarning = secondInitializationWarning;
    this.setMailStep = setMailStep;
    this.setPasswordStep = setPasswordStep;
    this.thirdInitializationWarning = thirdInitializationWarning;
    this.titleView = titleView;
    this.topBackground = topBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInitDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, which leaves the root detached and its layout
    // parameters unresolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInitDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is this layout's own root, which bind expects.
    View root = inflater.inflate(R.layout.fragment_init_device, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the cast at the return throws ClassCastException.
   */
  @NonNull
  public static FragmentInitDeviceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.acceptTermsStep;
      // Found as a plain View because only its id is checked here; its contents are validated by
      // the step binding's bind.
      View acceptTermsStep = ViewBindings.findChildViewById(rootView, id);
      if (acceptTermsStep == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a view missing inside this step fails in the nested
      // bind before bottomBackground is even checked, and that error names the step's inner id,
      // not an id from this layout.
      ItemInitDeviceAcceptTermsStepBinding binding_acceptTermsStep = ItemInitDeviceAcceptTermsStepBinding.bind(acceptTermsStep);

      id = R.id.bottomBackground;
      AppCompatImageView bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.firstInitializationWarning;
      AppCompatTextView firstInitializationWarning = ViewBindings.findChildViewById(rootView, id);
      if (firstInitializationWarning == null) {
        break missingId;
      }

      id = R.id.initializingAnimation;
      LottieAnimationView initializingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (initializingAnimation == null) {
        break missingId;
      }

      id = R.id.initializingGroup;
      // A Group is a ConstraintLayout helper view, so it has to be present in the tree like any
      // other child for this lookup to succeed.
      Group initializingGroup = ViewBindings.findChildViewById(rootView, id);
      if (initializingGroup == null) {
        break missingId;
      }

      id = R.id.initializingText;
      AppCompatTextView initializingText = ViewBindings.findChildViewById(rootView, id);
      if (initializingText == null) {
        break missingId;
      }

      id = R.id.secondInitializationWarning;
      AppCompatTextView secondInitializationWarning = ViewBindings.findChildViewById(rootView, id);
      if (secondInitializationWarning == null) {
        break missingId;
      }

      id = R.id.setMailStep;
      View setMailStep = ViewBindings.findChildViewById(rootView, id);
      if (setMailStep == null) {
        break missingId;
      }
      // Same pattern as acceptTermsStep: the inner layout is bound right after its root is found,
      // so its own missing views are reported ahead of the later lookups.
      ItemInitDeviceSetMailStepBinding binding_setMailStep = ItemInitDeviceSetMailStepBinding.bind(setMailStep);

      id = R.id.setPasswordStep;
      View setPasswordStep = ViewBindings.findChildViewById(rootView, id);
      if (setPasswordStep == null) {
        break missingId;
      }
      // Binds the third step's inner views. If this one fails, the first two steps have already
      // been bound, but those bindings are discarded because no object is returned.
      ItemInitDeviceSetPasswordStepBinding binding_setPasswordStep = ItemInitDeviceSetPasswordStepBinding.bind(setPasswordStep);

      id = R.id.thirdInitializationWarning;
      AppCompatTextView thirdInitializationWarning = ViewBindings.findChildViewById(rootView, id);
      if (thirdInitializationWarning == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.topBackground;
      AppCompatImageView topBackground = ViewBindings.findChildViewById(rootView, id);
      if (topBackground == null) {
        break missingId;
      }

      // Reached only when every direct lookup and all three nested binds succeeded.
      return new FragmentInitDeviceBinding((ConstraintLayout) rootView, binding_acceptTermsStep,
          bottomBackground, closeButton, firstInitializationWarning, initializingAnimation,
          initializingGroup, initializingText, secondInitializationWarning, binding_setMailStep,
          binding_setPasswordStep, thirdInitializationWarning, titleView, topBackground);
    }
    // Only failures from this layout's own lookups reach here; a failure inside a nested bind is
    // thrown from that binding's own bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
