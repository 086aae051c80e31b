/*
 * Gives typed access to the views of the firmware update progress screen, all found by id under
 * one ConstraintLayout root. A caller gets an instance from inflate, which builds the layout and
 * hands its root to bind, or calls bind directly on a view tree it already has. bind looks up
 * twenty-one child views in a fixed order and builds the object only when every lookup succeeds.
 * The first id that is not found stops the search and is reported by resource name in a
 * NullPointerException, so a caller never receives a binding with a null field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Implementing ViewBinding lets code that only knows the interface still reach the root view
 * through getRoot.
 */
public final class FragmentFirmwareUpdateProgressBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as its concrete
   * ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomBackground;

  @NonNull
  public final ImageView closeButton;

  /**
   * A Material LinearProgressIndicator, as is installProgressBar; the reboot bar below is typed
   * differently, so code driving the bars must use each field's own type.
   */
  @NonNull
  public final LinearProgressIndicator downloadProgressBar;

  @NonNull
  public final TextView downloadRemainingTimeTxt;

  @NonNull
  public final TextView downloadStateTxt;

  @NonNull
  public final ImageView downloadSuccessIcon;

  @NonNull
  public final MaterialButton goToDashboard;

  @NonNull
  public final LinearProgressIndicator installProgressBar;

  @NonNull
  public final TextView installRemainingTimeTxt;

  @NonNull
  public final TextView installStateTxt;

  @NonNull
  public final ImageView installSuccessIcon;

  /**
   * Typed as a framework ProgressBar rather than a LinearProgressIndicator, so only the
   * ProgressBar API is reachable through this field without a cast.
   */
  @NonNull
  public final ProgressBar rebootEstimatingProgressBar;

  @NonNull
  public final TextView rebootStateTxt;

  @NonNull
  public final ImageView rebootSuccessIcon;

  @NonNull
  public final TextView stateDescriptionTxt;

  @NonNull
  public final TextView stateTitleTxt;

  @NonNull
  public final TextView stateWarnTxt;

  @NonNull
  public final LinearLayout successContainer;

  @NonNull
  public final ImageView successIcon;

  @NonNull
  public final TextView successTxt;

  @NonNull
  public final ImageView topBackground;

  /**
   * Private, so bind is the only way to construct an instance, and it calls this only after all
   * twenty-one lookups returned non-null views.
   */
  private FragmentFirmwareUpdateProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomBackground, @NonNull ImageView closeButton,
      @NonNull LinearProgressIndicator downloadProgressBar,
      @NonNull TextView downloadRemainingTimeTxt, @NonNull TextView downloadStateTxt,
      @NonNull ImageView downloadSuccessIcon, @NonNull MaterialButton goToDashboard,
      @NonNull LinearProgressIndicator installProgressBar,
      @NonNull TextView installRemainingTimeTxt, @NonNull TextView installStateTxt,
      @NonNull ImageView installSuccessIcon, @NonNull ProgressBar rebootEstimatingProgressBar,
      @NonNull TextView rebootStateTxt, @NonNull ImageView rebootSuccessIcon,
      @NonNull TextView stateDescriptionTxt, @NonNull TextView stateTitleTxt,
      @NonNull TextView stateWarnTxt, @NonNull LinearLayout successContainer,
      @NonNull ImageView successIcon, @NonNull TextView successTxt,
      @NonNull ImageView topBackground) {
    this.rootView = rootView;
    this.bottomBackground = bottomBackground;
    this.closeButton = closeButton;
    this.downloadProgressBar = downloadProgressBar;
    this.downloadRemainingTimeTxt = downloadRemainingTimeTxt;
    this.downloadStateTxt = downloadStateTxt;
    this.downloadSuccessIcon = downloadSuccessIcon;
    this.goToDashboard = goToDashboard;
    this.installProgressBar = installProgressBar;
    this.installRemainingTimeTxt = installRemainingTimeTxt;
    this.installStateTxt = installStateTxt;
    this.installSuccessIcon = installSuccessIcon;
    this.rebootEstimatingProgressBar = rebootEstimatingProgressBar;
    this.rebootStateTxt = rebootStateTxt;
    this.rebootSuccessIcon = rebootSuccessIcon;
    this.stateDescriptionTxt = stateDescriptionTxt;
    this.stateTitleTxt = stateTitleTxt;
    this.stateWarnTxt = stateWarnTxt;
    this.successContainer = successContainer;
    this.successIcon = successIcon;
    this.successTxt = successTxt;
    this.topBackground = topBackground;
  }

  /**
   * Narrows the interface's View return type to ConstraintLayout, so callers can use
   * constraint-specific API on the root without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirmwareUpdateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot resolve the root's layout parameters against a
    // container, and the result is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirmwareUpdateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach set to false, because LayoutInflater returns the parent instead
    // of the new root when it attaches, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.fragment_firmware_update_progress, parent, false);
    // Passing true with a null parent fails here with a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout or the cast at the return throws ClassCastException; each
   * lookup searches only the subtree under rootView.
   */
  @NonNull
  public static FragmentFirmwareUpdateProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding that view's id,
    // and a full pass returns from inside it, so the code after the block runs only on failure.
    // For example, if stateWarnTxt is absent, the first sixteen lookups succeed, id is set to
    // R.id.stateWarnTxt, and the exception names that resource.
    missingId: {
      id = R.id.bottomBackground;
      ImageView bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.downloadProgressBar;
      LinearProgressIndicator downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.downloadRemainingTimeTxt;
      TextView downloadRemainingTimeTxt = ViewBindings.findChildViewById(rootView, id);
      if (downloadRemainingTimeTxt == null) {
        break missingId;
      }

      id = R.id.downloadStateTxt;
      TextView downloadStateTxt = ViewBindings.findChildViewById(rootView, id);
      if (downloadStateTxt == null) {
        break missingId;
      }

      id = R.id.downloadSuccessIcon;
      ImageView downloadSuccessIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadSuccessIcon == null) {
        break missingId;
      }

      id = R.id.goToDashboard;
      MaterialButton goToDashboard = ViewBindings.findChildViewById(rootView, id);
      if (goToDashboard == null) {
        break missingId;
      }

      id = R.id.installProgressBar;
      LinearProgressIndicator installProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (installProgressBar == null) {
        break missingId;
      }

      id = R.id.installRemainingTimeTxt;
      TextView installRemainingTimeTxt = ViewBindings.findChildViewById(rootView, id);
      if (installRemainingTimeTxt == null) {
        break missingId;
      }

      id = R.id.installStateTxt;
      TextView installStateTxt = ViewBindings.findChildViewById(rootView, id);
      if (installStateTxt == null) {
        break missingId;
      }

      id = R.id.installSuccessIcon;
      ImageView installSuccessIcon = ViewBindings.findChildViewById(rootView, id);
      if (installSuccessIcon == null) {
        break missingId;
      }

      id = R.id.rebootEstimatingProgressBar;
      ProgressBar rebootEstimatingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (rebootEstimatingProgressBar == null) {
        break missingId;
      }

      id = R.id.rebootStateTxt;
      TextView rebootStateTxt = ViewBindings.findChildViewById(rootView, id);
      if (rebootStateTxt == null) {
        break missingId;
      }

      id = R.id.rebootSuccessIcon;
      ImageView rebootSuccessIcon = ViewBindings.findChildViewById(rootView, id);
      if (rebootSuccessIcon == null) {
        break missingId;
      }

      id = R.id.stateDescriptionTxt;
      TextView stateDescriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (stateDescriptionTxt == null) {
        break missingId;
      }

      id = R.id.stateTitleTxt;
      TextView stateTitleTxt = ViewBindings.findChildViewById(rootView, id);
      if (stateTitleTxt == null) {
        break missingId;
      }

      id = R.id.stateWarnTxt;
      TextView stateWarnTxt = ViewBindings.findChildViewById(rootView, id);
      if (stateWarnTxt == null) {
        break missingId;
      }

      id = R.id.successContainer;
      LinearLayout successContainer = ViewBindings.findChildViewById(rootView, id);
      if (successContainer == null) {
        break missingId;
      }

      id = R.id.successIcon;
      ImageView successIcon = ViewBindings.findChildViewById(rootView, id);
      if (successIcon == null) {
        break missingId;
      }

      id = R.id.successTxt;
      TextView successTxt = ViewBindings.findChildViewById(rootView, id);
      if (successTxt == null) {
        break missingId;
      }

      id = R.id.topBackground;
      ImageView topBackground = ViewBindings.findChildViewById(rootView, id);
      if (topBackground == null) {
        break missingId;
      }

      // This cast is the only check that the root really is a ConstraintLayout.
      return new FragmentFirmwareUpdateProgressBinding((ConstraintLayout) rootView,
          bottomBackground, closeButton, downloadProgressBar, downloadRemainingTimeTxt,
          downloadStateTxt, downloadSuccessIcon, goToDashboard, installProgressBar,
          installRemainingTimeTxt, installStateTxt, installSuccessIcon, rebootEstimatingProgressBar,
          rebootStateTxt, rebootSuccessIcon, stateDescriptionTxt, stateTitleTxt, stateWarnTxt,
          successContainer, successIcon, successTxt, topBackground);
    }
    // Turns the numeric id into its resource name so the error points at the layout entry that is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so a layout that lacks any of these views fails at bind
    // time rather than at some later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
