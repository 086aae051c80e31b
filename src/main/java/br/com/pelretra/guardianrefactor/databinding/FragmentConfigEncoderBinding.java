/*
 * Wraps the encoder settings screen's view tree: a ScrollView holding audio and video switches and
 * rows for bitrate, compression, frames, quality and resolution, each with a title, a value text
 * and an end icon. Callers either inflate the layout through one of the inflate overloads or hand
 * an already inflated root to bind. Both paths end in bind, which finds every required child by id
 * and passes them to the private constructor, so an instance exists only once every view was
 * found. The fields are final and fixed for the binding's lifetime, while the views they point to
 * stay part of the caller's view hierarchy.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Holds direct references to the layout's views, so callers reach them through fields instead of
 * repeated id lookups.
 */
public final class FragmentConfigEncoderBinding implements ViewBinding {
  /**
   * The same object as the public scrollView field; kept private and returned through getRoot,
   * which satisfies the ViewBinding contract with a ScrollView type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchMaterial audioSwitchBtn;

  @NonNull
  public final View dividerEncoder;

  @NonNull
  public final AppCompatImageView endIconBitrate;

  @NonNull
  public final AppCompatImageView endIconCompression;

  @NonNull
  public final AppCompatImageView endIconFrames;

  @NonNull
  public final AppCompatImageView endIconQuality;

  @NonNull
  public final AppCompatImageView endIconResolution;

  @NonNull
  public final ConstraintLayout layoutAudio;

  @NonNull
  public final ConstraintLayout layoutBitrate;

  @NonNull
  public final ConstraintLayout layoutCompression;

  @NonNull
  public final ConstraintLayout layoutFrames;

  @NonNull
  public final ConstraintLayout layoutQuality;

  @NonNull
  public final ConstraintLayout layoutResolution;

  @NonNull
  public final ConstraintLayout layoutVideo;

  /**
   * Points at the root itself rather than a child: bind casts rootView to ScrollView and stores
   * that one object in both rootView and scrollView, so scrollView == getRoot().
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatTextView textViewAudio;

  @NonNull
  public final AppCompatTextView textViewBitrate;

  @NonNull
  public final AppCompatTextView textViewBitrateTitle;

  @NonNull
  public final AppCompatTextView textViewCompression;

  @NonNull
  public final AppCompatTextView textViewCompressionTitle;

  @NonNull
  public final AppCompatTextView textViewFrames;

  @NonNull
  public final AppCompatTextView textViewFramesTitle;

  @NonNull
  public final AppCompatTextView textViewQuality;

  @NonNull
  public final AppCompatTextView textViewQualityTitle;

  @NonNull
  public final AppCompatTextView textViewResolution;

  @NonNull
  public final AppCompatTextView textViewResolutionTitle;

  @NonNull
  public final AppCompatTextView textViewVideo;

  @NonNull
  public final SwitchMaterial videoSwitchBtn;

  private FragmentConfigEncoderBinding(@NonNull ScrollView rootView,
      @NonNull SwitchMaterial audioSwitchBtn, @NonNull View dividerEncoder,
      @NonNull AppCompatImageView endIconBitrate, @NonNull AppCompatImageView endIconCompression,
      @NonNull AppCompatImageView endIconFrames, @NonNull AppCompatImageView endIconQuality,
      @NonNull AppCompatImageView endIconResolution, @NonNull ConstraintLayout layoutAudio,
      @NonNull ConstraintLayout layoutBitrate, @NonNull ConstraintLayout layoutCompression,
      @NonNull ConstraintLayout layoutFrames, @NonNull ConstraintLayout layoutQuality,
      @NonNull ConstraintLayout layoutResolution, @NonNull ConstraintLayout layoutVideo,
      @NonNull ScrollView scrollView, @NonNull AppCompatTextView textViewAudio,
      @NonNull AppCompatTextView textViewBitrate, @NonNull AppCompatTextView textViewBitrateTitle,
      @NonNull AppCompatTextView textViewCompression,
      @NonNull AppCompatTextView textViewCompressionTitle,
      @NonNull AppCompatTextView textViewFrames, @NonNull AppCompatTextView textViewFramesTitle,
      @NonNull AppCompatTextView textViewQuality,
      @NonNull AppCompatTextView textViewQualityTitle,
      @NonNull AppCompatTextView textViewResolution,
      @NonNull AppCompatTextView textViewResolutionTitle,
      @NonNull AppCompatTextView textViewVideo, @NonNull SwitchMaterial videoSwitchBtn) {
    this.rootView = rootView;
    this.audioSwitchBtn = audioSwitchBtn;
    this.dividerEncoder = dividerEncoder;
    this.endIconBitrate = endIconBitrate;
    this.endIconCompression = endIconCompression;
    this.endIconFrames = endIconFrames;
    this.endIconQuality = endIconQuality;
    this.endIconResolution = endIconResolution;
    this.layoutAudio = layoutAudio;
    this.layoutBitrate = layoutBitrate;
    this.layoutCompression = layoutCompression;
    this.layoutFrames = layoutFrames;
    this.layoutQuality = layoutQuality;
    this.layoutResolution = layoutResolution;
    this.layoutVideo = layoutVideo;
    this.scrollView = scrollView;
    this.textViewAudio = textViewAudio;
    this.textViewBitrate = textViewBitrate;
    this.textViewBitrateTitle = textViewBitrateTitle;
    this.textViewCompression = textViewCompression;
    this.textViewCompressionTitle = textViewCompressionTitle;
    this.textViewFrames = textViewFrames;
    this.textViewFramesTitle = textViewFramesTitle;
    this.textViewQuality = textViewQuality;
    this.textViewQualityTitle = textViewQualityTitle;
    this.textViewResolution = textViewResolution;
    this.textViewResolutionTitle = textViewResolutionTitle;
    this.textViewVideo = textViewVideo;
    this.videoSwitchBtn = videoSwitchBtn;
  }

  /**
   * Returns the root that bind received, the view to add to a hierarchy or hand back as screen
   * content.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container; the call is the same as
   * inflate(inflater, null, false).
   */
  @NonNull
  public static FragmentConfigEncoderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigEncoderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns this layout's own root rather than the parent,
    // and bind needs that root; a given parent still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.fragment_config_encoder, parent, false);
    // When attachToParent is true, the root is added by hand, so parent must then be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be this layout's ScrollView root, or the cast below throws
   * ClassCastException, and it must contain every listed id, or a NullPointerException naming the
   * first missing one is thrown.
   */
  @NonNull
  public static FragmentConfigEncoderBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it with id
    // still set; the only normal exit is the return at the block's end.
    missingId: {
      id = R.id.audioSwitchBtn;
      // findChildViewById searches the views under rootView and returns null when none has this
      // id; its generic result is assigned to the declared type, so a view of another class
      // carrying this id fails with ClassCastException rather than null.
      SwitchMaterial audioSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (audioSwitchBtn == null) {
        break missingId;
      }

      id = R.id.dividerEncoder;
      View dividerEncoder = ViewBindings.findChildViewById(rootView, id);
      if (dividerEncoder == null) {
        break missingId;
      }

      id = R.id.endIconBitrate;
      AppCompatImageView endIconBitrate = ViewBindings.findChildViewById(rootView, id);
      if (endIconBitrate == null) {
        break missingId;
      }

      id = R.id.endIconCompression;
      AppCompatImageView endIconCompression = ViewBindings.findChildViewById(rootView, id);
      if (endIconCompression == null) {
        break missingId;
      }

      id = R.id.endIconFrames;
      AppCompatImageView endIconFrames = ViewBindings.findChildViewById(rootView, id);
      if (endIconFrames == null) {
        break missingId;
      }

      id = R.id.endIconQuality;
      AppCompatImageView endIconQuality = ViewBindings.findChildViewById(rootView, id);
      if (endIconQuality == null) {
        break missingId;
      }

      id = R.id.endIconResolution;
      AppCompatImageView endIconResolution = ViewBindings.findChildViewById(rootView, id);
      if (endIconResolution == null) {
        break missingId;
      }

      id = R.id.layoutAudio;
      ConstraintLayout layoutAudio = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudio == null) {
        break missingId;
      }

      id = R.id.layoutBitrate;
      ConstraintLayout layoutBitrate = ViewBindings.findChildViewById(rootView, id);
      if (layoutBitrate == null) {
        break missingId;
      }

      id = R.id.layoutCompression;
      ConstraintLayout layoutCompression = ViewBindings.findChildViewById(rootView, id);
      if (layoutCompression == null) {
        break missingId;
      }

      id = R.id.layoutFrames;
      ConstraintLayout layoutFrames = ViewBindings.findChildViewById(rootView, id);
      if (layoutFrames == null) {
        break missingId;
      }

      id = R.id.layoutQuality;
      ConstraintLayout layoutQuality = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuality == null) {
        break missingId;
      }

      id = R.id.layoutResolution;
      ConstraintLayout layoutResolution = ViewBindings.findChildViewById(rootView, id);
      if (layoutResolution == null) {
        break missingId;
      }

      id = R.id.layoutVideo;
      ConstraintLayout layoutVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo == null) {
        break missingId;
      }

      // The root is cast here, after the first fourteen lookups: if the root is not a ScrollView
      // and layoutVideo is also missing, the missing-id error is thrown before the cast is
      // reached.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.textViewAudio;
      AppCompatTextView textViewAudio = ViewBindings.findChildViewById(rootView, id);
      if (textViewAudio == null) {
        break missingId;
      }

      id = R.id.textViewBitrate;
      AppCompatTextView textViewBitrate = ViewBindings.findChildViewById(rootView, id);
      if (textViewBitrate == null) {
        break missingId;
      }

      id = R.id.textViewBitrateTitle;
      AppCompatTextView textViewBitrateTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBitrateTitle == null) {
        break missingId;
      }

      id = R.id.textViewCompression;
      AppCompatTextView textViewCompression = ViewBindings.findChildViewById(rootView, id);
      if (textViewCompression == null) {
        break missingId;
      }

      id = R.id.textViewCompressionTitle;
      AppCompatTextView textViewCompressionTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCompressionTitle == null) {
        break missingId;
      }

      id = R.id.textViewFrames;
      AppCompatTextView textViewFrames = ViewBindings.findChildViewById(rootView, id);
      if (textViewFrames == null) {
        break missingId;
      }

      id = R.id.textViewFramesTitle;
      AppCompatTextView textViewFramesTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewFramesTitle == null) {
        break missingId;
      }

      id = R.id.textViewQuality;
      AppCompatTextView textViewQuality = ViewBindings.findChildViewById(rootView, id);
      if (textViewQuality == null) {
        break missingId;
      }

      id = R.id.textViewQualityTitle;
      AppCompatTextView textViewQualityTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewQualityTitle == null) {
        break missingId;
      }

      id = R.id.textViewResolution;
      AppCompatTextView textViewResolution = ViewBindings.findChildViewById(rootView, id);
      if (textViewResolution == null) {
        break missingId;
      }

      id = R.id.textViewResolutionTitle;
      AppCompatTextView textViewResolutionTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewResolutionTitle == null) {
        break missingId;
      }

      id = R.id.textViewVideo;
      AppCompatTextView textViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (textViewVideo == null) {
        break missingId;
      }

      // Last lookup: if every earlier view exists but this one is absent, the message names
      // videoSwitchBtn and no binding is created.
      id = R.id.videoSwitchBtn;
      SwitchMaterial videoSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (videoSwitchBtn == null) {
        break missingId;
      }

      // rootView is cast again for the first argument; it is the same object as scrollView, so
      // getRoot() and the scrollView field refer to one view.
      return new FragmentConfigEncoderBinding((ScrollView) rootView, audioSwitchBtn, dividerEncoder,
          endIconBitrate, endIconCompression, endIconFrames, endIconQuality, endIconResolution,
          layoutAudio, layoutBitrate, layoutCompression, layoutFrames, layoutQuality,
          layoutResolution, layoutVideo, scrollView, textViewAudio, textViewBitrate,
          textViewBitrateTitle, textViewCompression, textViewCompressionTitle, textViewFrames,
          textViewFramesTitle, textViewQuality, textViewQualityTitle, textViewResolution,
          textViewResolutionTitle, textViewVideo, videoSwitchBtn);
    }
    // After a break, id holds the id whose lookup returned null, and getResourceName turns it into
    // the full package:type/entry name, for example one ending in id/textViewBitrate when that
    // text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing a required view therefore fails here when bind runs, instead of later when
    // a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
