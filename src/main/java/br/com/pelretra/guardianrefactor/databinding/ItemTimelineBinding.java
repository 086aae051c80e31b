/*
 * Binds the nine views of the timeline item layout to typed fields so callers can reach them
 * without repeated lookups. The layout is always inflated straight into a parent the caller
 * supplies, and that parent, not a new view, becomes the binding's root. bind walks the required
 * IDs in a fixed order. It either returns a binding with every field filled or throws naming the
 * first ID it could not find, so a returned binding never holds a null field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class ItemTimelineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton advanceSpinner;

  @NonNull
  public final ImageButton advancedSearchButton;

  @NonNull
  public final ConstraintLayout bottomOptions;

  @NonNull
  public final ImageButton frameAdvanceButton;

  @NonNull
  public final ImageButton gpsButton;

  @NonNull
  public final MaterialButton liveButton;

  @NonNull
  public final ImageButton playerButton;

  @NonNull
  public final ImageButton ptzButton;

  @NonNull
  public final FrameLayout timelineFrameLayout;

  private ItemTimelineBinding(@NonNull View rootView, @NonNull ImageButton advanceSpinner,
      @NonNull ImageButton advancedSearchButton, @NonNull ConstraintLayout bottomOptions,
      @NonNull ImageButton frameAdvanceButton, @NonNull ImageButton gpsButton,
      @NonNull MaterialButton liveButton, @NonNull ImageButton playerButton,
      @NonNull ImageButton ptzButton, @NonNull FrameLayout timelineFrameLayout) {
    this.rootView = rootView;
    this.advanceSpinner = advanceSpinner;
    this.advancedSearchButton = advancedSearchButton;
    this.bottomOptions = bottomOptions;
    this.frameAdvanceButton = frameAdvanceButton;
    this.gpsButton = gpsButton;
    this.liveButton = liveButton;
    this.playerButton = playerButton;
    this.ptzButton = ptzButton;
    this.timelineFrameLayout = timelineFrameLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no attach flag here. The two-argument LayoutInflater.inflate with a non-null root
   * adds the inflated views to parent at once, and bind(parent) then searches the parent's
   * descendants. Calling this twice on one parent adds a second copy of the views.
   */
  @NonNull
  public static ItemTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front with a message naming the argument, because the parent is
    // both the attach target and the binding root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.item_timeline, parent);
    return bind(parent);
  }

  @NonNull
  public static ItemTimelineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its ID in id, so when a view is missing, the break leaves id
    // holding exactly that ID for the error below. For example, if gpsButton is absent, the first
    // four lookups succeed, id becomes R.id.gpsButton, and the last four are never tried.
    // ViewBindings.findChildViewById searches only beneath rootView, never rootView itself.
    missingId: {
      id = R.id.advanceSpinner;
      ImageButton advanceSpinner = ViewBindings.findChildViewById(rootView, id);
      if (advanceSpinner == null) {
        break missingId;
      }

      id = R.id.advancedSearchButton;
      ImageButton advancedSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (advancedSearchButton == null) {
        break missingId;
      }

      id = R.id.bottomOptions;
      ConstraintLayout bottomOptions = ViewBindings.findChildViewById(rootView, id);
      if (bottomOptions == null) {
        break missingId;
      }

      id = R.id.frameAdvanceButton;
      ImageButton frameAdvanceButton = ViewBindings.findChildViewById(rootView, id);
      if (frameAdvanceButton == null) {
        break missingId;
      }

      id = R.id.gpsButton;
      ImageButton gpsButton = ViewBindings.findChildViewById(rootView, id);
      if (gpsButton == null) {
        break missingId;
      }

      id = R.id.liveButton;
      MaterialButton liveButton = ViewBindings.findChildViewById(rootView, id);
      if (liveButton == null) {
        break missingId;
      }

      id = R.id.playerButton;
      ImageButton playerButton = ViewBindings.findChildViewById(rootView, id);
      if (playerButton == null) {
        break missingId;
      }

      id = R.id.ptzButton;
      ImageButton ptzButton = ViewBindings.findChildViewById(rootView, id);
      if (ptzButton == null) {
        break missingId;
      }

      id = R.id.timelineFrameLayout;
      FrameLayout timelineFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineFrameLayout == null) {
        break missingId;
      }

      return new ItemTimelineBinding(rootView, advanceSpinner, advancedSearchButton, bottomOptions,
          frameAdvanceButton, gpsButton, liveButton, playerButton, ptzButton, timelineFrameLayout);
    }
    // Turns the numeric ID into its full resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
