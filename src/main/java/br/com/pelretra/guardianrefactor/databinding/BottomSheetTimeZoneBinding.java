/*
 * Holds a typed reference to the single RecyclerView of the time-zone bottom sheet under its
 * ConstraintLayout root. inflate builds the layout and delegates to bind, which throws if the list
 * view is absent.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

/**
 * Binding class for bottom_sheet_time_zone.xml layout.
 */
public final class BottomSheetTimeZoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewTimeZoneList;

  /**
   * The constructor is private, so bind's presence check always runs first.
   */
  private BottomSheetTimeZoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewTimeZoneList) {
    this.rootView = rootView;
    this.recyclerViewTimeZoneList = recyclerViewTimeZoneList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetTimeZoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetTimeZoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so that inflate returns the new root rather than the parent. Attaching
    // happens next, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_time_zone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetTimeZoneBinding bind(@NonNull View rootView) {
    // With only one lookup, id is always R.id.recyclerViewTimeZoneList when the error path runs.
    int id;
    missingId: {
      id = R.id.recyclerViewTimeZoneList;
      RecyclerView recyclerViewTimeZoneList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTimeZoneList == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new BottomSheetTimeZoneBinding((ConstraintLayout) rootView, recyclerViewTimeZoneList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
