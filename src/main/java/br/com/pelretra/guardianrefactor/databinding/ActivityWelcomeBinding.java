/*
 * Binds the welcome screen layout: a ConstraintLayout root with two text views, two logo images, a
 * divider view, login and register buttons, and two nested ConstraintLayouts. inflate creates the
 * tree and passes its root to bind, which resolves all nine children by ID before building the
 * binding. No child is an included layout, so every field holds the view itself, and any missing
 * child makes bind throw instead of returning.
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

public final class ActivityWelcomeBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to ConstraintLayout, so another root type
   * throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accessYourPelretraAccount;

  @NonNull
  public final ConstraintLayout constraintButtons;

  @NonNull
  public final ConstraintLayout constraintGuardianLogo;

  /**
   * Typed only as View, so bind accepts any view class under this ID.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView guardianLogo;

  @NonNull
  public final ImageView pelretraLogo;

  /**
   * loginButton and registerButton are MaterialButton; the lookup result is assigned to that type,
   * so a view of another class under these IDs fails with ClassCastException in bind.
   */
  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final TextView welcomeToGuardian;

  /**
   * Private; bind is the only caller and passes only views it has checked for null.
   */
  private ActivityWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accessYourPelretraAccount, @NonNull ConstraintLayout constraintButtons,
      @NonNull ConstraintLayout constraintGuardianLogo, @NonNull View divider,
      @NonNull ImageView guardianLogo, @NonNull ImageView pelretraLogo,
      @NonNull MaterialButton loginButton, @NonNull MaterialButton registerButton,
      @NonNull TextView welcomeToGuardian) {
    this.rootView = rootView;
    this.accessYourPelretraAccount = accessYourPelretraAccount;
    this.constraintButtons = constraintButtons;
    this.constraintGuardianLogo = constraintGuardianLogo;
    this.divider = divider;
    this.guardianLogo = guardianLogo;
    this.pelretraLogo = pelretraLogo;
    this.loginButton = loginButton;
    this.registerButton = registerButton;
    this.welcomeToGuardian = welcomeToGuardian;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout's own root for bind; with
    // attachToParent true the root is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Views are checked in field order. With several absent, only the first is reported, e.g.
    // accessYourPelretraAccount before divider.
    missingId: {
      id = R.id.accessYourPelretraAccount;
      TextView accessYourPelretraAccount = ViewBindings.findChildViewById(rootView, id);
      if (accessYourPelretraAccount == null) {
        break missingId;
      }

      id = R.id.constraintButtons;
      ConstraintLayout constraintButtons = ViewBindings.findChildViewById(rootView, id);
      if (constraintButtons == null) {
        break missingId;
      }

      id = R.id.constraintGuardianLogo;
      ConstraintLayout constraintGuardianLogo = ViewBindings.findChildViewById(rootView, id);
      if (constraintGuardianLogo == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.guardianLogo;
      ImageView guardianLogo = ViewBindings.findChildViewById(rootView, id);
      if (guardianLogo == null) {
        break missingId;
      }

      id = R.id.pelretraLogo;
      ImageView pelretraLogo = ViewBindings.findChildViewById(rootView, id);
      if (pelretraLogo == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.registerButton;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.welcomeToGuardian;
      TextView welcomeToGuardian = ViewBindings.findChildViewById(rootView, id);
      if (welcomeToGuardian == null) {
        break missingId;
      }

      // Argument order must match the constructor; the two TextViews, two ImageViews, two
      // ConstraintLayouts and two MaterialButtons share types, so swapping a pair still compiles
      // and binds the wrong view to a field.
      return new ActivityWelcomeBinding((ConstraintLayout) rootView, accessYourPelretraAccount,
          constraintButtons, constraintGuardianLogo, divider, guardianLogo, pelretraLogo,
          loginButton, registerButton, welcomeToGuardian);
    }
    // Produces a message such as "Missing required view with ID:
    // br.com.pelretra.guardianrefactor:id/loginButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
