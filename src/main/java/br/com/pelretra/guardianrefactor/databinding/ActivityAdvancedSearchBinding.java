/*
 * Holds direct references to the views of the advanced-search layout so callers can reach them
 * without repeated id lookups. Both inflate methods end in bind, and bind can also be called on a
 * view already inflated from that layout. bind looks up each required child id in a fixed order,
 * wraps the included toolbar in its own binding, and builds an instance only when every lookup
 * succeeds; otherwise it throws and names the first id it could not find. Once built, an instance
 * never changes, because every field is final and is set only by the private constructor.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ActivityAdvancedSearchBinding implements ViewBinding {
  /**
   * Top-level LinearLayout of the layout, returned by getRoot so the caller can show it or attach
   * it to a parent.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the binding of the included toolbar, not the toolbar view itself; the views inside the
   * include are reached through its own fields.
   */
  @NonNull
  public final CustomToolbarBinding advancedSearchToolbar;

  /**
   * The fields below form three parallel rows named FaceDetection, FaceRecognition and Ivs, each
   * with a divisor, an icon, an end icon, a title and a subtitle, and with a container view for
   * the row.
   */
  @NonNull
  public final View divisorFaceDetection;

  @NonNull
  public final View divisorFaceRecognition;

  @NonNull
  public final View divisorIvs;

  @NonNull
  public final AppCompatImageView endIconFaceDetection;

  @NonNull
  public final AppCompatImageView endIconFaceRecognition;

  @NonNull
  public final AppCompatImageView endIconIvs;

  /**
   * The row containers are typed only as View, so any layout-specific method needs a cast by the
   * caller.
   */
  @NonNull
  public final View faceDetectionLayout;

  @NonNull
  public final View faceRecognitionLayout;

  @NonNull
  public final AppCompatImageView iconFaceDetection;

  @NonNull
  public final AppCompatImageView iconFaceRecognition;

  @NonNull
  public final AppCompatImageView iconIvs;

  @NonNull
  public final View ivsLayout;

  @NonNull
  public final AppCompatTextView subtitleFaceDetection;

  @NonNull
  public final AppCompatTextView subtitleFaceRecognition;

  @NonNull
  public final AppCompatTextView subtitleIvs;

  @NonNull
  public final AppCompatTextView titleFaceDetection;

  @NonNull
  public final AppCompatTextView titleFaceRecognition;

  @NonNull
  public final AppCompatTextView titleIvs;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found; the constructor itself stores the references without checking them.
   */
  private ActivityAdvancedSearchBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbarBinding advancedSearchToolbar,
      @NonNull View divisorFaceDetection, @NonNull View divisorFaceRecognition,
      @NonNull View divisorIvs, @NonNull AppCompatImageView endIconFaceDetection,
      @NonNull AppCompatImageView endIconFaceRecognition,
      @NonNull AppCompatImageView endIconIvs, @NonNull View faceDetectionLayout,
      @NonNull View faceRecognitionLayout, @NonNull AppCompatImageView iconFaceDetection,
      @NonNull AppCompatImageView iconFaceRecognition, @NonNull AppCompatImageView iconIvs,
      @NonNull View ivsLayout, @NonNull AppCompatTextView subtitleFaceDetection,
      @NonNull AppCompatTextView subtitleFaceRecognition,
      @NonNull AppCompatTextView subtitleIvs, @NonNull AppCompatTextView titleFaceDetection,
      @NonNull AppCompatTextView titleFaceRecognition,
      @NonNull AppCompatTextView titleIvs) {
    this.rootView = rootView;
    this.advancedSearchToolbar = advancedSearchToolbar;
    this.divisorFaceDetection = divisorFaceDetection;
    this.divisorFaceRecognition = divisorFaceRecognition;
    this.divisorIvs = divisorIvs;
    this.endIconFaceDetection = endIconFaceDetection;
    this.endIconFaceRecognition = endIconFaceRecognition;
    this.endIconIvs = endIconIvs;
    this.faceDetectionLayout = faceDetectionLayout;
    this.faceRecognitionLayout = faceRecognitionLayout;
    this.iconFaceDetection = iconFaceDetection;
    this.iconFaceRecognition = iconFaceRecognition;
    this.iconIvs = iconIvs;
    this.ivsLayout = ivsLayout;
    this.subtitleFaceDetection = subtitleFaceDetection;
    this.subtitleFaceRecognition = subtitleFaceRecognition;
    this.subtitleIvs = subtitleIvs;
    this.titleFaceDetection = titleFaceDetection;
    this.titleFaceRecognition = titleFaceRecognition;
    this.titleIvs = titleIvs;
  }

  /**
   * Returns the same view on every call, the one bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a parent and is attached nowhere; the
   * caller has to show or add it.
   */
  @NonNull
  public static ActivityAdvancedSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvancedSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root rather
    // than the parent, which is what bind needs; passing parent still lets the inflater build
    // matching layout params for the root.
    View root = inflater.inflate(R.layout.activity_advanced_search, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry all the ids below. The cast to LinearLayout at the
   * end also requires rootView itself to be a LinearLayout, so a root of another type fails with
   * ClassCastException only after every lookup has succeeded.
   */
  @NonNull
  public static ActivityAdvancedSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set for the error below.
    int id;
    // The block ends in a return, so control reaches the code after it only through a break, that
    // is, only when a lookup has failed.
    missingId: {
      // The toolbar is checked first, so when it and a later view are both missing, the error
      // names the toolbar.
      id = R.id.advancedSearchToolbar;
      View advancedSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (advancedSearchToolbar == null) {
        break missingId;
      }
      // The toolbar is wrapped as soon as it is found, and only the wrapper is passed to the
      // constructor.
      CustomToolbarBinding binding_advancedSearchToolbar = CustomToolbarBinding.bind(advancedSearchToolbar);

      id = R.id.divisorFaceDetection;
      View divisorFaceDetection = ViewBindings.findChildViewById(rootView, id);
      if (divisorFaceDetection == null) {
        break missingId;
      }

      id = R.id.divisorFaceRecognition;
      View divisorFaceRecognition = ViewBindings.findChildViewById(rootView, id);
      if (divisorFaceRecognition == null) {
        break missingId;
      }

      id = R.id.divisorIvs;
      View divisorIvs = ViewBindings.findChildViewById(rootView, id);
      if (divisorIvs == null) {
        break missingId;
      }

      id = R.id.endIconFaceDetection;
      // findChildViewById is generic, so its result is cast to AppCompatImageView by this
      // assignment; a view with this id but of another type fails with ClassCastException rather
      // than yielding null.
      AppCompatImageView endIconFaceDetection = ViewBindings.findChildViewById(rootView, id);
      if (endIconFaceDetection == null) {
        break missingId;
      }

      id = R.id.endIconFaceRecognition;
      AppCompatImageView endIconFaceRecognition = ViewBindings.findChildViewById(rootView, id);
      if (endIconFaceRecognition == null) {
        break missingId;
      }

      id = R.id.endIconIvs;
      AppCompatImageView endIconIvs = ViewBindings.findChildViewById(rootView, id);
      if (endIconIvs == null) {
        break missingId;
      }

      id = R.id.faceDetectionLayout;
      View faceDetectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (faceDetectionLayout == null) {
        break missingId;
      }

      id = R.id.faceRecognitionLayout;
      View faceRecognitionLayout = ViewBindings.findChildViewById(rootView, id);
      if (faceRecognitionLayout == null) {
        break missingId;
      }

      id = R.id.iconFaceDetection;
      AppCompatImageView iconFaceDetection = ViewBindings.findChildViewById(rootView, id);
      if (iconFaceDetection == null) {
        break missingId;
      }

      id = R.id.iconFaceRecognition;
      AppCompatImageView iconFaceRecognition = ViewBindings.findChildViewById(rootView, id);
      if (iconFaceRecognition == null) {
        break missingId;
      }

      id = R.id.iconIvs;
      AppCompatImageView iconIvs = ViewBindings.findChildViewById(rootView, id);
      if (iconIvs == null) {
        break missingId;
      }

      id = R.id.ivsLayout;
      View ivsLayout = ViewBindings.findChildViewById(rootView, id);
      if (ivsLayout == null) {
        break missingId;
      }

      id = R.id.subtitleFaceDetection;
      AppCompatTextView subtitleFaceDetection = ViewBindings.findChildViewById(rootView, id);
      if (subtitleFaceDetection == null) {
        break missingId;
      }

      id = R.id.subtitleFaceRecognition;
      AppCompatTextView subtitleFaceRecognition = ViewBindings.findChildViewById(rootView, id);
      if (subtitleFaceRecognition == null) {
        break missingId;
      }

      id = R.id.subtitleIvs;
      AppCompatTextView subtitleIvs = ViewBindings.findChildViewById(rootView, id);
      if (subtitleIvs == null) {
        break missingId;
      }

      id = R.id.titleFaceDetection;
      AppCompatTextView titleFaceDetection = ViewBindings.findChildViewById(rootView, id);
      if (titleFaceDetection == null) {
        break missingId;
      }

      id = R.id.titleFaceRecognition;
      AppCompatTextView titleFaceRecognition = ViewBindings.findChildViewById(rootView, id);
      if (titleFaceRecognition == null) {
        break missingId;
      }

      id = R.id.titleIvs;
      AppCompatTextView titleIvs = ViewBindings.findChildViewById(rootView, id);
      if (titleIvs == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found a view. The arguments must follow the
      // constructor's parameter order, and since many of them share a type, swapping two
      // neighbours would still compile.
      return new ActivityAdvancedSearchBinding((LinearLayout) rootView, binding_advancedSearchToolbar,
          divisorFaceDetection, divisorFaceRecognition, divisorIvs, endIconFaceDetection,
          endIconFaceRecognition, endIconIvs, faceDetectionLayout, faceRecognitionLayout,
          iconFaceDetection, iconFaceRecognition, iconIvs, ivsLayout, subtitleFaceDetection,
          subtitleFaceRecognition, subtitleIvs, titleFaceDetection, titleFaceRecognition, titleIvs);
    }
    // id still holds the value set just before the lookup that failed, so the message names that
    // view, in the resource name form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception also propagates out of both inflate methods, so a layout that lacks
    // any of these ids fails at inflation rather than when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
