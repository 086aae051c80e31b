/*
 * Wraps the PTZ pan layout, a ConstraintLayout root with two MaterialButtons, so callers reach
 * both buttons as final fields. inflate creates the tree and passes it to bind, which requires
 * both ids to be found and throws naming whichever is missing first.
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

import com.google.android.material.button.MaterialButton;

public final class FragmentPtzPanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton startButton;

  @NonNull
  public final MaterialButton stopButton;

  private FragmentPtzPanBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton startButton, @NonNull MaterialButton stopButton) {
    this.rootView = rootView;
    this.startButton = startButton;
    this.stopButton = stopButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPtzPanBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached root with no LayoutParams from a container; the caller adds getRoot()
    // to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPtzPanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a parent, if given, only supplies LayoutParams, and a true
    // attachToParent then needs that parent to be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_ptz_pan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPtzPanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is set before each search, a missing stopButton leaves id as R.id.stopButton for
    // the message. A missing startButton stops the search before stopButton is looked up.
    missingId: {
      id = R.id.startButton;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.stopButton;
      MaterialButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentPtzPanBinding((ConstraintLayout) rootView, startButton, stopButton);
    }
    // Converts the id to its package:id/entry name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
