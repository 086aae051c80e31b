/*
 * Wraps the inflated event-card layout so callers get each child view as a typed field instead of
 * searching by id. Either inflate method builds the view tree from the event-card layout and hands
 * its root to bind. bind looks up each required child in a fixed order, stops at the first absent
 * one, and otherwise constructs the binding from the results. The fields are final, so a caller
 * can hold one binding and keep reusing its references. Fourteen public view fields plus the
 * private root are filled, and eventItem is the same object as the root.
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

public final class ItemIvsEventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView collapseIcon;

  @NonNull
  public final View collapsedDivisor;

  @NonNull
  public final AppCompatImageButton downloadButton;

  @NonNull
  public final ConstraintLayout eventCardLayout;

  @NonNull
  public final ShapeableImageView eventImage;

  @NonNull
  public final LinearLayout eventInfoLayout;

  /**
   * Not looked up by id: bind casts the root to ConstraintLayout for this field, so it is the same
   * instance as getRoot().
   */
  @NonNull
  public final ConstraintLayout eventItem;

  @NonNull
  public final View expandedDivisor;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatImageButton shareButton;

  @NonNull
  public final ShapeableImageView snapshotFromEvent;

  @NonNull
  public final AppCompatTextView textEventTime;

  @NonNull
  public final AppCompatTextView textFirstLabel;

  @NonNull
  public final AppCompatTextView textSecondLabel;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of the arguments is null.
   */
  private ItemIvsEventBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView collapseIcon, @NonNull View collapsedDivisor,
      @NonNull AppCompatImageButton downloadButton, @NonNull ConstraintLayout eventCardLayout,
      @NonNull ShapeableImageView eventImage, @NonNull LinearLayout eventInfoLayout,
      @NonNull ConstraintLayout eventItem, @NonNull View expandedDivisor,
      @NonNull AppCompatImageButton playButton, @NonNull AppCompatImageButton shareButton,
      @NonNull ShapeableImageView snapshotFromEvent, @NonNull AppCompatTextView textEventTime,
      @NonNull AppCompatTextView textFirstLabel, @NonNull AppCompatTextView textSecondLabel) {
    this.rootView = rootView;
    this.collapseIcon = collapseIcon;
    this.collapsedDivisor = collapsedDivisor;
    this.downloadButton = downloadButton;
    this.eventCardLayout = eventCardLayout;
    this.eventImage = eventImage;
    this.eventInfoLayout = eventInfoLayout;
    this.eventItem = eventItem;
    this.expandedDivisor = expandedDivisor;
    this.playButton = playButton;
    this.shareButton = shareButton;
    this.snapshotFromEvent = snapshotFromEvent;
    this.textEventTime = textEventTime;
    this.textFirstLabel = textFirstLabel;
    this.textSecondLabel = textSecondLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIvsEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIvsEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build the root's layout params
    // for that parent type without adding the view; adding happens below only when asked.
    View root = inflater.inflate(R.layout.item_ivs_event, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Child lookup happens in bind, so a layout missing a required id fails here with a
    // NullPointerException naming that id.
    return bind(root);
  }

  @NonNull
  public static ItemIvsEventBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so when a break jumps out the variable still holds the
    // id that was not found; the lookups run in the order written, so only the first missing view
    // is reported.
    missingId: {
      id = R.id.collapseIcon;
      // findChildViewById searches beneath the root's children and returns null when nothing
      // matches, which the null check turns into a break.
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

      id = R.id.eventInfoLayout;
      LinearLayout eventInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventInfoLayout == null) {
        break missingId;
      }

      // The root is not found by a child search, so this field is taken by casting; a root that is
      // not a ConstraintLayout throws ClassCastException here before the later lookups run.
      ConstraintLayout eventItem = (ConstraintLayout) rootView;

      id = R.id.expandedDivisor;
      View expandedDivisor = ViewBindings.findChildViewById(rootView, id);
      if (expandedDivisor == null) {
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

      id = R.id.snapshotFromEvent;
      ShapeableImageView snapshotFromEvent = ViewBindings.findChildViewById(rootView, id);
      if (snapshotFromEvent == null) {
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

      // Reached only when all thirteen lookups returned views; the root cast to ConstraintLayout
      // is passed both as rootView and, through eventItem, as a separate field.
      return new ItemIvsEventBinding((ConstraintLayout) rootView, collapseIcon, collapsedDivisor,
          downloadButton, eventCardLayout, eventImage, eventInfoLayout, eventItem, expandedDivisor,
          playButton, shareButton, snapshotFromEvent, textEventTime, textFirstLabel,
          textSecondLabel);
    }
    // Turns the numeric id into its full resource name for the message; for example, if playButton
    // is absent, every lookup before it succeeded and id still holds R.id.playButton, so the
    // message names playButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
