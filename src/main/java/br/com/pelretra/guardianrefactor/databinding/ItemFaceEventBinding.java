/*
 * Wraps one inflated face-event item layout and exposes its child views as final fields, so
 * callers reach them without repeated lookups. Either inflate overload reads
 * R.layout.item_face_event and passes the new tree to bind. bind looks up each required child by
 * id in a fixed order and throws a NullPointerException naming the first one it cannot find;
 * otherwise it builds the instance through the private constructor. The root, held in rootView and
 * also exposed as eventItem, must be a ConstraintLayout or the casts in bind throw. Once built,
 * the binding keeps the references it was given and never looks them up again.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemFaceEventBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is the same object as eventItem because
   * bind casts the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ageIcon;

  @NonNull
  public final AppCompatImageView beardIcon;

  @NonNull
  public final AppCompatImageView collapseIcon;

  /**
   * Declared as plain View, so bind accepts any view type under this id and only requires that the
   * id exists; eventSnapshotAndInfosLayout and expandedDivisor work the same way.
   */
  @NonNull
  public final View collapsedDivisor;

  @NonNull
  public final AppCompatImageButton downloadButton;

  @NonNull
  public final ConstraintLayout eventCardLayout;

  @NonNull
  public final ShapeableImageView eventImage;

  /**
   * Not looked up by id: bind sets it to the root view itself, so this field and getRoot() return
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout eventItem;

  @NonNull
  public final View eventSnapshotAndInfosLayout;

  @NonNull
  public final View expandedDivisor;

  @NonNull
  public final AppCompatImageView genderIcon;

  @NonNull
  public final AppCompatImageView glassesIcon;

  @NonNull
  public final LinearLayout iconsLayout;

  @NonNull
  public final AppCompatImageView maskIcon;

  @NonNull
  public final AppCompatTextView personIdIcon;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatImageButton shareButton;

  @NonNull
  public final ShapeableImageView snapshotFaceFromDatabase;

  @NonNull
  public final ShapeableImageView snapshotFromEvent;

  @NonNull
  public final LinearLayout snapshotLayout;

  @NonNull
  public final AppCompatTextView textEventTime;

  @NonNull
  public final AppCompatTextView textFirstLabel;

  @NonNull
  public final AppCompatTextView textSecondLabel;

  /**
   * Private so instances only come from bind, which has already checked every argument for null
   * before this runs; it only stores references.
   */
  private ItemFaceEventBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView ageIcon,
      @NonNull AppCompatImageView beardIcon, @NonNull AppCompatImageView collapseIcon,
      @NonNull View collapsedDivisor, @NonNull AppCompatImageButton downloadButton,
      @NonNull ConstraintLayout eventCardLayout, @NonNull ShapeableImageView eventImage,
      @NonNull ConstraintLayout eventItem, @NonNull View eventSnapshotAndInfosLayout,
      @NonNull View expandedDivisor, @NonNull AppCompatImageView genderIcon,
      @NonNull AppCompatImageView glassesIcon, @NonNull LinearLayout iconsLayout,
      @NonNull AppCompatImageView maskIcon, @NonNull AppCompatTextView personIdIcon,
      @NonNull AppCompatImageButton playButton, @NonNull AppCompatImageButton shareButton,
      @NonNull ShapeableImageView snapshotFaceFromDatabase,
      @NonNull ShapeableImageView snapshotFromEvent, @NonNull LinearLayout snapshotLayout,
      @NonNull AppCompatTextView textEventTime, @NonNull AppCompatTextView textFirstLabel,
      @NonNull AppCompatTextView textSecondLabel) {
    this.rootView = rootView;
    this.ageIcon = ageIcon;
    this.beardIcon = beardIcon;
    this.collapseIcon = collapseIcon;
    this.collapsedDivisor = collapsedDivisor;
    this.downloadButton = downloadButton;
    this.eventCardLayout = eventCardLayout;
    this.eventImage = eventImage;
    this.eventItem = eventItem;
    this.eventSnapshotAndInfosLayout = eventSnapshotAndInfosLayout;
    this.expandedDivisor = expandedDivisor;
    this.genderIcon = genderIcon;
    this.glassesIcon = glassesIcon;
    this.iconsLayout = iconsLayout;
    this.maskIcon = maskIcon;
    this.personIdIcon = personIdIcon;
    this.playButton = playButton;
    this.shareButton = shareButton;
    this.snapshotFaceFromDatabase = snapshotFaceFromDatabase;
    this.snapshotFromEvent = snapshotFromEvent;
    this.snapshotLayout = snapshotLayout;
    this.textEventTime = textEventTime;
    this.textFirstLabel = textFirstLabel;
    this.textSecondLabel = textSecondLabel;
  }

  /**
   * Returns the root as its concrete ConstraintLayout type, narrowing the View return type
   * declared by ViewBinding.getRoot.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add getRoot() to a parent itself.
   */
  @NonNull
  public static ItemFaceEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ItemFaceEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater regardless of attachToParent, so it returns the item root
    // rather than the parent; a non-null parent still supplies layout params for that root, and
    // attaching is then done by hand below.
    View root = inflater.inflate(R.layout.item_face_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a child is missing the exception is thrown after
    // the root has already been added to the parent.
    return bind(root);
  }

  /**
   * Accepts any view tree whose root is a ConstraintLayout, not only one produced by inflate; the
   * children are checked in a fixed order and the first absent one ends the search.
   */
  @NonNull
  public static ItemFaceEventBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Leaving this labeled block with break skips the constructor call and falls through to the
    // error path, with id still holding the id that failed. Example: if ageIcon and beardIcon are
    // found but collapseIcon is not, id is R.id.collapseIcon when the block is left and the
    // message reads "Missing required view with ID: <package>:id/collapseIcon".
    missingId: {
      id = R.id.ageIcon;
      AppCompatImageView ageIcon = ViewBindings.findChildViewById(rootView, id);
      if (ageIcon == null) {
        break missingId;
      }

      id = R.id.beardIcon;
      AppCompatImageView beardIcon = ViewBindings.findChildViewById(rootView, id);
      if (beardIcon == null) {
        break missingId;
      }

      id = R.id.collapseIcon;
      AppCompatImageView collapseIcon = ViewBindings.findChildViewById(rootView, id);
      if (collapseIcon == null) {
        break missingId;
      }

      id = R.id.collapsedDivisor;
      View collapsedDivisor = ViewBindings.findChildViewById(rootView, id);
      if (collapsedDivisor == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      AppCompatImageButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.eventCardLayout;
      ConstraintLayout eventCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventCardLayout == null) {
        break missingId;
      }

      id = R.id.eventImage;
      ShapeableImageView eventImage = ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so id stays at R.id.eventImage here; a root
      // that is not a ConstraintLayout throws ClassCastException at this line instead of the named
      // NullPointerException.
      ConstraintLayout eventItem = (ConstraintLayout) rootView;

      id = R.id.eventSnapshotAndInfosLayout;
      View eventSnapshotAndInfosLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventSnapshotAndInfosLayout == null) {
        break missingId;
      }

      id = R.id.expandedDivisor;
      View expandedDivisor = ViewBindings.findChildViewById(rootView, id);
      if (expandedDivisor == null) {
        break missingId;
      }

      id = R.id.genderIcon;
      AppCompatImageView genderIcon = ViewBindings.findChildViewById(rootView, id);
      if (genderIcon == null) {
        break missingId;
      }

      id = R.id.glassesIcon;
      AppCompatImageView glassesIcon = ViewBindings.findChildViewById(rootView, id);
      if (glassesIcon == null) {
        break missingId;
      }

      id = R.id.iconsLayout;
      LinearLayout iconsLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconsLayout == null) {
        break missingId;
      }

      id = R.id.maskIcon;
      AppCompatImageView maskIcon = ViewBindings.findChildViewById(rootView, id);
      if (maskIcon == null) {
        break missingId;
      }

      id = R.id.personIdIcon;
      AppCompatTextView personIdIcon = ViewBindings.findChildViewById(rootView, id);
      if (personIdIcon == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      AppCompatImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.snapshotFaceFromDatabase;
      ShapeableImageView snapshotFaceFromDatabase = ViewBindings.findChildViewById(rootView, id);
      if (snapshotFaceFromDatabase == null) {
        break missingId;
      }

      id = R.id.snapshotFromEvent;
      ShapeableImageView snapshotFromEvent = ViewBindings.findChildViewById(rootView, id);
      if (snapshotFromEvent == null) {
        break missingId;
      }

      id = R.id.snapshotLayout;
      LinearLayout snapshotLayout = ViewBindings.findChildViewById(rootView, id);
      if (snapshotLayout == null) {
        break missingId;
      }

      id = R.id.textEventTime;
      AppCompatTextView textEventTime = ViewBindings.findChildViewById(rootView, id);
      if (textEventTime == null) {
        break missingId;
      }

      id = R.id.textFirstLabel;
      AppCompatTextView textFirstLabel = ViewBindings.findChildViewById(rootView, id);
      if (textFirstLabel == null) {
        break missingId;
      }

      id = R.id.textSecondLabel;
      AppCompatTextView textSecondLabel = ViewBindings.findChildViewById(rootView, id);
      if (textSecondLabel == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the root is cast again for the
      // private field, which therefore holds the same object as eventItem.
      return new ItemFaceEventBinding((ConstraintLayout) rootView, ageIcon, beardIcon, collapseIcon,
          collapsedDivisor, downloadButton, eventCardLayout, eventImage, eventItem,
          eventSnapshotAndInfosLayout, expandedDivisor, genderIcon, glassesIcon, iconsLayout,
          maskIcon, personIdIcon, playButton, shareButton, snapshotFaceFromDatabase,
          snapshotFromEvent, snapshotLayout, textEventTime, textFirstLabel, textSecondLabel);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message shows
    // a readable id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException for any missing required child, with the failing id in
    // the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
