/*
 * Gives typed access to the nine views of the firmware update prompt screen: two version labels, a
 * title label, two description texts, two MaterialButtons and two background images under a
 * ConstraintLayout root. inflate builds the layout and passes its root to bind, and bind checks
 * each id in turn, building the object only if all nine are found. A missing view makes bind throw
 * a NullPointerException naming that id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentFirmwareUpdateWarnBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomBackground;

  @NonNull
  public final TextView currentVersionLabel;

  @NonNull
  public final TextView descriptionTxt1;

  @NonNull
  public final TextView descriptionTxt2;

  @NonNull
  public final TextView firmwareUpdateLabel;

  @NonNull
  public final MaterialButton laterButton;

  @NonNull
  public final TextView newVersionLabel;

  @NonNull
  public final ImageView topBackground;

  @NonNull
  public final MaterialButton updateNowButton;

  /**
   * Reached only from bind, after every lookup has succeeded, so none of the fields is null.
   */
  private FragmentFirmwareUpdateWarnBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomBackground, @NonNull TextView currentVersionLabel,
      @NonNull TextView descriptionTxt1, @NonNull TextView descriptionTxt2,
      @NonNull TextView firmwareUpdateLabel, @NonNull MaterialButton laterButton,
      @NonNull TextView newVersionLabel, @NonNull ImageView topBackground,
      @NonNull MaterialButton updateNowButton) {
    this.rootView = rootView;
    this.bottomBackground = bottomBackground;
    this.currentVersionLabel = currentVersionLabel;
    this.descriptionTxt1 = descriptionTxt1;
    this.descriptionTxt2 = descriptionTxt2;
    this.firmwareUpdateLabel = firmwareUpdateLabel;
    this.laterButton = laterButton;
    this.newVersionLabel = newVersionLabel;
    this.topBackground = topBackground;
    this.updateNowButton = updateNowButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirmwareUpdateWarnBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout parameters are not applied, and the view is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirmwareUpdateWarnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the return value is the layout's own root, which bind needs;
    // attaching happens by hand on the next lines.
    View root = inflater.inflate(R.layout.fragment_firmware_update_warn, parent, false);
    // A null parent with attachToParent true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root passed in must be a ConstraintLayout, or the cast at the return throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentFirmwareUpdateWarnBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Views are checked in the order they are declared, so when several are missing the error
    // names the earliest, for example currentVersionLabel before laterButton.
    missingId: {
      id = R.id.bottomBackground;
      ImageView bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.currentVersionLabel;
      TextView currentVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (currentVersionLabel == null) {
        break missingId;
      }

      id = R.id.descriptionTxt1;
      TextView descriptionTxt1 = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt1 == null) {
        break missingId;
      }

      id = R.id.descriptionTxt2;
      TextView descriptionTxt2 = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt2 == null) {
        break missingId;
      }

      id = R.id.firmwareUpdateLabel;
      TextView firmwareUpdateLabel = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdateLabel == null) {
        break missingId;
      }

      id = R.id.laterButton;
      MaterialButton laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.newVersionLabel;
      TextView newVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (newVersionLabel == null) {
        break missingId;
      }

      id = R.id.topBackground;
      ImageView topBackground = ViewBindings.findChildViewById(rootView, id);
      if (topBackground == null) {
        break missingId;
      }

      id = R.id.updateNowButton;
      MaterialButton updateNowButton = ViewBindings.findChildViewById(rootView, id);
      if (updateNowButton == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views.
      return new FragmentFirmwareUpdateWarnBinding((ConstraintLayout) rootView, bottomBackground,
          currentVersionLabel, descriptionTxt1, descriptionTxt2, firmwareUpdateLabel, laterButton,
          newVersionLabel, topBackground, updateNowButton);
    }
    // Converts the id left by the break into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
