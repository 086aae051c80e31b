/*
 * Binds the activity_settings layout to typed fields: a toolbar plus five settings rows. Each row
 * is a ConstraintLayout with an icon, title, description and divider view, plus either a
 * SwitchMaterial or a trailing end icon. The inflate overloads create the tree and pass its root
 * to bind. bind checks all thirty-one child ids in the alphabetical order of their names and wraps
 * the included toolbar in its own binding. The first missing id ends binding with a
 * NullPointerException; otherwise the private constructor stores every reference once.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Instances exist only through bind; every field is final and fixed for the life of the binding.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Private and read through getRoot; it is typed as LinearLayout because bind casts the root to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView audioAndVideoEncryptionDescription;

  /**
   * Typed as plain View: bind only checks that something carries the id, so no subclass methods
   * are reachable through this field.
   */
  @NonNull
  public final View audioAndVideoEncryptionDivisor;

  @NonNull
  public final ImageView audioAndVideoEncryptionIcon;

  @NonNull
  public final ConstraintLayout audioAndVideoEncryptionLayout;

  /**
   * The audioAndVideoEncryption, biometry and ivs rows each have a SwitchMaterial; the
   * emergencyNumber and noiseReduction rows have an end ImageView instead.
   */
  @NonNull
  public final SwitchMaterial audioAndVideoEncryptionSwitchBtn;

  @NonNull
  public final TextView audioAndVideoEncryptionTitle;

  @NonNull
  public final TextView biometryDescription;

  @NonNull
  public final View biometryDivisor;

  @NonNull
  public final ImageView biometryIcon;

  @NonNull
  public final ConstraintLayout biometryLayout;

  @NonNull
  public final SwitchMaterial biometrySwitchBtn;

  @NonNull
  public final TextView biometryTitle;

  /**
   * A nested binding for the included toolbar; its child views are fields of CustomToolbarBinding,
   * not of this class.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final TextView emergencyNumberDescription;

  @NonNull
  public final View emergencyNumberDivisor;

  /**
   * The rows that carry an end icon have no switch field in this binding.
   */
  @NonNull
  public final ImageView emergencyNumberEndIcon;

  @NonNull
  public final ImageView emergencyNumberIcon;

  @NonNull
  public final ConstraintLayout emergencyNumberLayout;

  @NonNull
  public final TextView emergencyNumberTitle;

  @NonNull
  public final TextView ivsDescription;

  @NonNull
  public final View ivsDivisor;

  @NonNull
  public final ImageView ivsIcon;

  @NonNull
  public final ConstraintLayout ivsLayout;

  @NonNull
  public final SwitchMaterial ivsSwitchBtn;

  @NonNull
  public final TextView ivsTitle;

  @NonNull
  public final TextView noiseReductionDescription;

  @NonNull
  public final View noiseReductionDivisor;

  @NonNull
  public final ImageView noiseReductionEndIcon;

  @NonNull
  public final ImageView noiseReductionIcon;

  @NonNull
  public final ConstraintLayout noiseReductionLayout;

  @NonNull
  public final TextView noiseReductionTitle;

  /**
   * Takes thirty-two references in the order bind passes them. Many share a type, so swapping two
   * same-typed arguments would still compile but bind the wrong views; keep this list and the call
   * in bind aligned.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView audioAndVideoEncryptionDescription,
      @NonNull View audioAndVideoEncryptionDivisor,
      @NonNull ImageView audioAndVideoEncryptionIcon,
      @NonNull ConstraintLayout audioAndVideoEncryptionLayout,
      @NonNull SwitchMaterial audioAndVideoEncryptionSwitchBtn,
      @NonNull TextView audioAndVideoEncryptionTitle, @NonNull TextView biometryDescription,
      @NonNull View biometryDivisor, @NonNull ImageView biometryIcon,
      @NonNull ConstraintLayout biometryLayout, @NonNull SwitchMaterial biometrySwitchBtn,
      @NonNull TextView biometryTitle, @NonNull CustomToolbarBinding customToolbar,
      @NonNull TextView emergencyNumberDescription, @NonNull View emergencyNumberDivisor,
      @NonNull ImageView emergencyNumberEndIcon, @NonNull ImageView emergencyNumberIcon,
      @NonNull ConstraintLayout emergencyNumberLayout, @NonNull TextView emergencyNumberTitle,
      @NonNull TextView ivsDescription, @NonNull View ivsDivisor, @NonNull ImageView ivsIcon,
      @NonNull ConstraintLayout ivsLayout, @NonNull SwitchMaterial ivsSwitchBtn,
      @NonNull TextView ivsTitle, @NonNull TextView noiseReductionDescription,
      @NonNull View noiseReductionDivisor, @NonNull ImageView noiseReductionEndIcon,
      @NonNull ImageView noiseReductionIcon, @NonNull ConstraintLayout noiseReductionLayout,
      @NonNull TextView noiseReductionTitle) {
    this.rootView = rootView;
    this.audioAndVideoEncryptionDescription = audioAndVideoEncryptionDescription;
    this.audioAndVideoEncryptionDivisor = audioAndVideoEncryptionDivisor;
    this.audioAndVideoEncryptionIcon = audioAndVideoEncryptionIcon;
    this.audioAndVideoEncryptionLayout = audioAndVideoEncryptionLayout;
    this.audioAndVideoEncryptionSwitchBtn = audioAndVideoEncryptionSwitchBtn;
    this.audioAndVideoEncryptionTitle = audioAndVideoEncryptionTitle;
    this.biometryDescription = biometryDescription;
    this.biometryDivisor = biometryDivisor;
    this.biometryIcon = biometryIcon;
    this.biometryLayout = biometryLayout;
    this.biometrySwitchBtn = biometrySwitchBtn;
    this.biometryTitle = biometryTitle;
    this.customToolbar = customToolbar;
    this.emergencyNumberDescription = emergencyNumberDescription;
    this.emergencyNumberDivisor = emergencyNumberDivisor;
    this.emergencyNumberEndIcon = emergencyNumberEndIcon;
    this.emergencyNumberIcon = emergencyNumberIcon;
    this.emergencyNumberLayout = emergencyNumberLayout;
    this.emergencyNumberTitle = emergencyNumberTitle;
    this.ivsDescription = ivsDescription;
    this.ivsDivisor = ivsDivisor;
    this.ivsIcon = ivsIcon;
    this.ivsLayout = ivsLayout;
    this.ivsSwitchBtn = ivsSwitchBtn;
    this.ivsTitle = ivsTitle;
    this.noiseReductionDescription = noiseReductionDescription;
    this.noiseReductionDivisor = noiseReductionDivisor;
    this.noiseReductionEndIcon = noiseReductionEndIcon;
    this.noiseReductionIcon = noiseReductionIcon;
    this.noiseReductionLayout = noiseReductionLayout;
    this.noiseReductionTitle = noiseReductionTitle;
  }

  /**
   * Returns the LinearLayout given to bind, with no cast needed by callers.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root has no parent-derived layout parameters and is attached
   * to nothing.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies the layout parameters for the root whether or not attachToParent is
   * true.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // LayoutInflater returns the parent when it attaches, so attaching is left to the addView
    // below, keeping the value given to bind the layout's own root.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // addView without an index places the root after the parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes a root already inflated from this layout; it returns only when all thirty-one required
   * children are found beneath it, otherwise it throws.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so that, after a break, it still names the lookup that
    // failed.
    int id;
    // Every step assigns id, looks the view up and breaks out on null. Because the steps run in
    // alphabetical order of id name, the audioAndVideoEncryption row is checked first and
    // noiseReductionTitle last; when several views are absent, only the first in that order is
    // reported.
    missingId: {
      id = R.id.audioAndVideoEncryptionDescription;
      // findChildViewById returns null when no descendant has the id; the result is cast to the
      // declared type, so a view of an unrelated class under this id throws ClassCastException
      // rather than breaking out.
      TextView audioAndVideoEncryptionDescription = ViewBindings.findChildViewById(rootView, id);
      if (audioAndVideoEncryptionDescription == null) {
        break missingId;
      }

      id = R.id.audioAndVideoEncryptionDivisor;
      View audioAndVideoEncryptionDivisor = ViewBindings.findChildViewById(rootView, id);
      if (audioAndVideoEncryptionDivisor == null) {
        break missingId;
      }

      id = R.id.audioAndVideoEncryptionIcon;
      ImageView audioAndVideoEncryptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioAndVideoEncryptionIcon == null) {
        break missingId;
      }

      id = R.id.audioAndVideoEncryptionLayout;
      ConstraintLayout audioAndVideoEncryptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (audioAndVideoEncryptionLayout == null) {
        break missingId;
      }

      id = R.id.audioAndVideoEncryptionSwitchBtn;
      SwitchMaterial audioAndVideoEncryptionSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (audioAndVideoEncryptionSwitchBtn == null) {
        break missingId;
      }

      id = R.id.audioAndVideoEncryptionTitle;
      TextView audioAndVideoEncryptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioAndVideoEncryptionTitle == null) {
        break missingId;
      }

      id = R.id.biometryDescription;
      TextView biometryDescription = ViewBindings.findChildViewById(rootView, id);
      if (biometryDescription == null) {
        break missingId;
      }

      id = R.id.biometryDivisor;
      View biometryDivisor = ViewBindings.findChildViewById(rootView, id);
      if (biometryDivisor == null) {
        break missingId;
      }

      id = R.id.biometryIcon;
      ImageView biometryIcon = ViewBindings.findChildViewById(rootView, id);
      if (biometryIcon == null) {
        break missingId;
      }

      id = R.id.biometryLayout;
      ConstraintLayout biometryLayout = ViewBindings.findChildViewById(rootView, id);
      if (biometryLayout == null) {
        break missingId;
      }

      id = R.id.biometrySwitchBtn;
      SwitchMaterial biometrySwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (biometrySwitchBtn == null) {
        break missingId;
      }

      id = R.id.biometryTitle;
      TextView biometryTitle = ViewBindings.findChildViewById(rootView, id);
      if (biometryTitle == null) {
        break missingId;
      }

      // The toolbar check falls between the biometry and emergencyNumber rows only because of
      // alphabetical order.
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // The null check above covers only the included root; CustomToolbarBinding.bind handles that
      // layout's children.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.emergencyNumberDescription;
      TextView emergencyNumberDescription = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberDescription == null) {
        break missingId;
      }

      id = R.id.emergencyNumberDivisor;
      View emergencyNumberDivisor = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberDivisor == null) {
        break missingId;
      }

      // EndIcon sorts before Icon, so this row's trailing image is checked before its leading one;
      // both are ImageView and are told apart only by id.
      id = R.id.emergencyNumberEndIcon;
      ImageView emergencyNumberEndIcon = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberEndIcon == null) {
        break missingId;
      }

      id = R.id.emergencyNumberIcon;
      ImageView emergencyNumberIcon = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberIcon == null) {
        break missingId;
      }

      id = R.id.emergencyNumberLayout;
      ConstraintLayout emergencyNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberLayout == null) {
        break missingId;
      }

      id = R.id.emergencyNumberTitle;
      TextView emergencyNumberTitle = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberTitle == null) {
        break missingId;
      }

      id = R.id.ivsDescription;
      TextView ivsDescription = ViewBindings.findChildViewById(rootView, id);
      if (ivsDescription == null) {
        break missingId;
      }

      id = R.id.ivsDivisor;
      View ivsDivisor = ViewBindings.findChildViewById(rootView, id);
      if (ivsDivisor == null) {
        break missingId;
      }

      id = R.id.ivsIcon;
      ImageView ivsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivsIcon == null) {
        break missingId;
      }

      id = R.id.ivsLayout;
      ConstraintLayout ivsLayout = ViewBindings.findChildViewById(rootView, id);
      if (ivsLayout == null) {
        break missingId;
      }

      id = R.id.ivsSwitchBtn;
      SwitchMaterial ivsSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivsSwitchBtn == null) {
        break missingId;
      }

      id = R.id.ivsTitle;
      TextView ivsTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivsTitle == null) {
        break missingId;
      }

      // The last row; its end icon, like emergencyNumber's, takes the place of a switch.
      id = R.id.noiseReductionDescription;
      TextView noiseReductionDescription = ViewBindings.findChildViewById(rootView, id);
      if (noiseReductionDescription == null) {
        break missingId;
      }

      id = R.id.noiseReductionDivisor;
      View noiseReductionDivisor = ViewBindings.findChildViewById(rootView, id);
      if (noiseReductionDivisor == null) {
        break missingId;
      }

      id = R.id.noiseReductionEndIcon;
      ImageView noiseReductionEndIcon = ViewBindings.findChildViewById(rootView, id);
      if (noiseReductionEndIcon == null) {
        break missingId;
      }

      id = R.id.noiseReductionIcon;
      ImageView noiseReductionIcon = ViewBindings.findChildViewById(rootView, id);
      if (noiseReductionIcon == null) {
        break missingId;
      }

      id = R.id.noiseReductionLayout;
      ConstraintLayout noiseReductionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noiseReductionLayout == null) {
        break missingId;
      }

      id = R.id.noiseReductionTitle;
      TextView noiseReductionTitle = ViewBindings.findChildViewById(rootView, id);
      if (noiseReductionTitle == null) {
        break missingId;
      }

      // Reached only when no break fired; the LinearLayout cast is the only check made on the root
      // itself.
      return new ActivitySettingsBinding((LinearLayout) rootView,
          audioAndVideoEncryptionDescription, audioAndVideoEncryptionDivisor,
          audioAndVideoEncryptionIcon, audioAndVideoEncryptionLayout,
          audioAndVideoEncryptionSwitchBtn, audioAndVideoEncryptionTitle, biometryDescription,
          biometryDivisor, biometryIcon, biometryLayout, biometrySwitchBtn, biometryTitle,
          binding_customToolbar, emergencyNumberDescription, emergencyNumberDivisor,
          emergencyNumberEndIcon, emergencyNumberIcon, emergencyNumberLayout, emergencyNumberTitle,
          ivsDescription, ivsDivisor, ivsIcon, ivsLayout, ivsSwitchBtn, ivsTitle,
          noiseReductionDescription, noiseReductionDivisor, noiseReductionEndIcon,
          noiseReductionIcon, noiseReductionLayout, noiseReductionTitle);
    }
    // Turns the stored numeric id into package:type/entry text; if only ivsSwitchBtn were absent,
    // for example, the name would end in id/ivsSwitchBtn. The String shares its name with the
    // label, which Java allows because labels use a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception thrown from bind or from either inflate overload, so no
    // caller ever receives a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
