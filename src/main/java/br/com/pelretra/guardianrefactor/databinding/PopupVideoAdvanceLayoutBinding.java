/*
 * Binds the popup_video_advance_layout layout, a LinearLayout holding eight ImageButtons, to typed
 * fields. inflate creates the layout and hands its root to bind. bind looks up the buttons one by
 * one in a fixed order and throws with the resource name of the first one it cannot find. When all
 * eight exist, it passes them to the private constructor. The fields are final, so a binding keeps
 * the same buttons for its whole life.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class PopupVideoAdvanceLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the eight buttons gets its own field. None of them is null, because the constructor is
   * only called after all lookups succeed.
   */
  @NonNull
  public final ImageButton videoAdvance0125x;

  @NonNull
  public final ImageButton videoAdvance025x;

  @NonNull
  public final ImageButton videoAdvance05x;

  @NonNull
  public final ImageButton videoAdvance16x;

  @NonNull
  public final ImageButton videoAdvance2x;

  @NonNull
  public final ImageButton videoAdvance4x;

  @NonNull
  public final ImageButton videoAdvance8x;

  @NonNull
  public final ImageButton videoAdvanceNormal;

  /**
   * Eight ImageButton parameters of the same type sit side by side. Swapping two arguments would
   * still compile but bind the wrong button to a field, so the call in bind must keep this exact
   * order.
   */
  private PopupVideoAdvanceLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton videoAdvance0125x, @NonNull ImageButton videoAdvance025x,
      @NonNull ImageButton videoAdvance05x, @NonNull ImageButton videoAdvance16x,
      @NonNull ImageButton videoAdvance2x, @NonNull ImageButton videoAdvance4x,
      @NonNull ImageButton videoAdvance8x, @NonNull ImageButton videoAdvanceNormal) {
    this.rootView = rootView;
    this.videoAdvance0125x = videoAdvance0125x;
    this.videoAdvance025x = videoAdvance025x;
    this.videoAdvance05x = videoAdvance05x;
    this.videoAdvance16x = videoAdvance16x;
    this.videoAdvance2x = videoAdvance2x;
    this.videoAdvance4x = videoAdvance4x;
    this.videoAdvance8x = videoAdvance8x;
    this.videoAdvanceNormal = videoAdvanceNormal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupVideoAdvanceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupVideoAdvanceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Adding to it happens afterwards and
    // fails with a NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.popup_video_advance_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupVideoAdvanceLayoutBinding bind(@NonNull View rootView) {
    // Leaving the missingId block keeps in id the first view that was not found.
    int id;
    missingId: {
      // Lookups run from videoAdvance0125x through videoAdvanceNormal. Each lookup writes its id
      // before searching, so a break always leaves the id of the button that failed. For example,
      // if only videoAdvance16x is missing, the first three succeed and the message names
      // videoAdvance16x, while the last four are never searched.
      id = R.id.videoAdvance0125x;
      // findChildViewById gives null for an absent id. A view with this id that is not an
      // ImageButton fails with ClassCastException instead.
      ImageButton videoAdvance0125x = ViewBindings.findChildViewById(rootView, id);
      if (videoAdvance0125x == null) {
        break missingId;
      }

      id = R.id.videoAdvance025x;
      ImageButton videoAdvance025x = ViewBindings.findChildViewById(rootView, id);
      if (videoAdvance025x == null) {
        break missingId;
      }

      id = R.id.videoAdvance05x;
      ImageButton videoAdvance05x = ViewBindings.findChildViewById(rootView, id);
      if (videoAdvance05x == null) {
        break missingId;
      }

      id = R.id.videoAdvance16x;
      ImageButton videoAdvance16x = ViewBindings.findChildViewById(rootView, id);
      if (videoAdvance16x == null) {
        break missingId;
      }

      id = R.id.videoAdvance2x;
      ImageButton videoAdvance2x = ViewBindings.findChildViewById(rootView, id);
      if (videoAdvance2x == null) {
        break missingId;
      }

      id = R.id.videoAdvance4x;
      ImageButton videoAdvance4x = ViewBindings.findChildViewById(rootView, id);
      if (videoAdvance4x == null) {
        break missingId;
      }

      id = R.id.videoAdvance8x;
      ImageButton videoAdvance8x = ViewBindings.findChildViewById(rootView, id);
      if (videoAdvance8x == null) {
        break missingId;
      }

      // Last lookup. Once it succeeds, the block can only end in the return below.
      id = R.id.videoAdvanceNormal;
      ImageButton videoAdvanceNormal = ViewBindings.findChildViewById(rootView, id);
      if (videoAdvanceNormal == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only at this point, so a root of another type fails here,
      // after all eight buttons were found.
      return new PopupVideoAdvanceLayoutBinding((LinearLayout) rootView, videoAdvance0125x,
          videoAdvance025x, videoAdvance05x, videoAdvance16x, videoAdvance2x, videoAdvance4x,
          videoAdvance8x, videoAdvanceNormal);
    }
    // Reached only through a break. getResourceName gives the full package:type/entry name of the
    // id that was left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
