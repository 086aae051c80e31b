/*
 * Holds typed references to the trim-video bottom sheet's title and clip-size text, two input
 * layouts with their edit fields, and download and share buttons under a ConstraintLayout root.
 * Callers use inflate to build and optionally attach the layout, or bind on an existing root. bind
 * resolves the eight children by id in a fixed order and throws on the first missing one. The
 * private constructor is reached only after every lookup succeeds, so a returned instance never
 * holds a null field.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding class for bottomsheet_trim_video.xml layout.
 */
public final class BottomsheetTrimVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain TextView, so any TextView subclass with this id satisfies the lookup.
   */
  @NonNull
  public final TextView bottomSheetTitle;

  @NonNull
  public final TextView clipSizeText;

  @NonNull
  public final MaterialButton downloadButton;

  @NonNull
  public final TextInputLayout eventEnd;

  @NonNull
  public final TextInputEditText eventEndText;

  @NonNull
  public final TextInputLayout eventStart;

  @NonNull
  public final TextInputEditText eventStartText;

  @NonNull
  public final MaterialButton shareButton;

  /**
   * Only bind calls this, after each view has been found.
   */
  private BottomsheetTrimVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bottomSheetTitle, @NonNull TextView clipSizeText,
      @NonNull MaterialButton downloadButton, @NonNull TextInputLayout eventEnd,
      @NonNull TextInputEditText eventEndText, @NonNull TextInputLayout eventStart,
      @NonNull TextInputEditText eventStartText, @NonNull MaterialButton shareButton) {
    this.rootView = rootView;
    this.bottomSheetTitle = bottomSheetTitle;
    this.clipSizeText = clipSizeText;
    this.downloadButton = downloadButton;
    this.eventEnd = eventEnd;
    this.eventEndText = eventEndText;
    this.eventStart = eventStart;
    this.eventStartText = eventStartText;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetTrimVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetTrimVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root that bind expects. The parent is
    // used only for layout params.
    View root = inflater.inflate(R.layout.bottomsheet_trim_video, parent, false);
    // Attaching needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetTrimVideoBinding bind(@NonNull View rootView) {
    // id tracks the current lookup, so after a break it names the missing view.
    int id;
    // Lookups stop at the first null. If eventEnd and shareButton were both missing, only eventEnd
    // would be reported.
    missingId: {
      id = R.id.bottomSheetTitle;
      TextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.clipSizeText;
      TextView clipSizeText = ViewBindings.findChildViewById(rootView, id);
      if (clipSizeText == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      MaterialButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.eventEnd;
      TextInputLayout eventEnd = ViewBindings.findChildViewById(rootView, id);
      if (eventEnd == null) {
        break missingId;
      }

      id = R.id.eventEndText;
      TextInputEditText eventEndText = ViewBindings.findChildViewById(rootView, id);
      if (eventEndText == null) {
        break missingId;
      }

      id = R.id.eventStart;
      TextInputLayout eventStart = ViewBindings.findChildViewById(rootView, id);
      if (eventStart == null) {
        break missingId;
      }

      id = R.id.eventStartText;
      TextInputEditText eventStartText = ViewBindings.findChildViewById(rootView, id);
      if (eventStartText == null) {
        break missingId;
      }

      id = R.id.shareButton;
      MaterialButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // All eight views were found by this point. The cast throws ClassCastException for a root
      // that is not a ConstraintLayout.
      return new BottomsheetTrimVideoBinding((ConstraintLayout) rootView, bottomSheetTitle,
          clipSizeText, downloadButton, eventEnd, eventEndText, eventStart, eventStartText,
          shareButton);
    }
    // Example: if only shareButton is missing, the seven earlier lookups pass, id is
    // R.id.shareButton, and its package:type/entry name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
