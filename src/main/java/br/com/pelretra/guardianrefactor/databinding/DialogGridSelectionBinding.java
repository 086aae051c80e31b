/*
 * Wraps the dialog_grid_selection layout: a LinearLayout root with twelve child views, one
 * ConstraintLayout, one ImageView and one TextView for each of the 1, 4, 9 and 16 variants. Both
 * inflate overloads inflate the layout and pass its root to bind. bind finds every child by id and
 * constructs the binding only when all twelve are present. The first missing id is turned into its
 * resource name and thrown in a NullPointerException. Fields are final and set once in the private
 * constructor.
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

public final class DialogGridSelectionBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a LinearLayout; bind casts the view it is given to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four layouts, icons and texts are separate fields and nothing here groups them, so code
   * that handles one variant must pick its three views by name.
   */
  @NonNull
  public final ConstraintLayout grid16Layout;

  @NonNull
  public final ConstraintLayout grid1Layout;

  @NonNull
  public final ConstraintLayout grid4Layout;

  @NonNull
  public final ConstraintLayout grid9Layout;

  @NonNull
  public final ImageView icon16Channels;

  @NonNull
  public final ImageView icon1Channel;

  @NonNull
  public final ImageView icon4Channels;

  @NonNull
  public final ImageView icon9Channels;

  @NonNull
  public final TextView text16Channels;

  @NonNull
  public final TextView text1Channel;

  @NonNull
  public final TextView text4Channels;

  @NonNull
  public final TextView text9Channels;

  private DialogGridSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout grid16Layout, @NonNull ConstraintLayout grid1Layout,
      @NonNull ConstraintLayout grid4Layout, @NonNull ConstraintLayout grid9Layout,
      @NonNull ImageView icon16Channels, @NonNull ImageView icon1Channel,
      @NonNull ImageView icon4Channels, @NonNull ImageView icon9Channels,
      @NonNull TextView text16Channels, @NonNull TextView text1Channel,
      @NonNull TextView text4Channels, @NonNull TextView text9Channels) {
    this.rootView = rootView;
    this.grid16Layout = grid16Layout;
    this.grid1Layout = grid1Layout;
    this.grid4Layout = grid4Layout;
    this.grid9Layout = grid9Layout;
    this.icon16Channels = icon16Channels;
    this.icon1Channel = icon1Channel;
    this.icon4Channels = icon4Channels;
    this.icon9Channels = icon9Channels;
    this.text16Channels = text16Channels;
    this.text1Channel = text1Channel;
    this.text4Channels = text4Channels;
    this.text9Channels = text9Channels;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGridSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving placement of the root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGridSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the result is the layout root and parent only lends
    // layout params. addView attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_grid_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGridSelectionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    // Each null lookup breaks here, skipping the constructor, so the throw below runs with id
    // naming the failed view.
    missingId: {
      // Lookups follow the string order of the names, which puts grid16Layout before grid1Layout:
      // with both missing, the break happens at grid16Layout and the message names it.
      id = R.id.grid16Layout;
      ConstraintLayout grid16Layout = ViewBindings.findChildViewById(rootView, id);
      if (grid16Layout == null) {
        break missingId;
      }

      id = R.id.grid1Layout;
      ConstraintLayout grid1Layout = ViewBindings.findChildViewById(rootView, id);
      if (grid1Layout == null) {
        break missingId;
      }

      id = R.id.grid4Layout;
      ConstraintLayout grid4Layout = ViewBindings.findChildViewById(rootView, id);
      if (grid4Layout == null) {
        break missingId;
      }

      id = R.id.grid9Layout;
      ConstraintLayout grid9Layout = ViewBindings.findChildViewById(rootView, id);
      if (grid9Layout == null) {
        break missingId;
      }

      id = R.id.icon16Channels;
      ImageView icon16Channels = ViewBindings.findChildViewById(rootView, id);
      if (icon16Channels == null) {
        break missingId;
      }

      id = R.id.icon1Channel;
      ImageView icon1Channel = ViewBindings.findChildViewById(rootView, id);
      if (icon1Channel == null) {
        break missingId;
      }

      id = R.id.icon4Channels;
      ImageView icon4Channels = ViewBindings.findChildViewById(rootView, id);
      if (icon4Channels == null) {
        break missingId;
      }

      id = R.id.icon9Channels;
      ImageView icon9Channels = ViewBindings.findChildViewById(rootView, id);
      if (icon9Channels == null) {
        break missingId;
      }

      id = R.id.text16Channels;
      TextView text16Channels = ViewBindings.findChildViewById(rootView, id);
      if (text16Channels == null) {
        break missingId;
      }

      id = R.id.text1Channel;
      TextView text1Channel = ViewBindings.findChildViewById(rootView, id);
      if (text1Channel == null) {
        break missingId;
      }

      id = R.id.text4Channels;
      TextView text4Channels = ViewBindings.findChildViewById(rootView, id);
      if (text4Channels == null) {
        break missingId;
      }

      id = R.id.text9Channels;
      TextView text9Channels = ViewBindings.findChildViewById(rootView, id);
      if (text9Channels == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; a rootView that is not a LinearLayout fails
      // the cast with ClassCastException.
      return new DialogGridSelectionBinding((LinearLayout) rootView, grid16Layout, grid1Layout,
          grid4Layout, grid9Layout, icon16Channels, icon1Channel, icon4Channels, icon9Channels,
          text16Channels, text1Channel, text4Channels, text9Channels);
    }
    // getResourceName turns the int id into package:id/entry text, for example naming
    // text9Channels when that is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
