/*
 * Binds item_alarm_outputs_list_default: a header layout with an arrow button and name text, plus
 * a RecyclerView, all under a ConstraintLayout root. inflate creates the tree, and bind resolves
 * the four children in order, returning the holder or throwing with the first missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemAlarmOutputsListDefaultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton arrowIcon;

  /**
   * A child found by id beneath the root, so it is a different object from rootView.
   */
  @NonNull
  public final ConstraintLayout deviceHeader;

  @NonNull
  public final AppCompatTextView outputName;

  @NonNull
  public final RecyclerView outputsRecyclerView;

  private ItemAlarmOutputsListDefaultBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton arrowIcon, @NonNull ConstraintLayout deviceHeader,
      @NonNull AppCompatTextView outputName, @NonNull RecyclerView outputsRecyclerView) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.deviceHeader = deviceHeader;
    this.outputName = outputName;
    this.outputsRecyclerView = outputsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmOutputsListDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmOutputsListDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false applies the parent's layout parameters without attaching.
    // Attaching happens below only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_alarm_outputs_list_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmOutputsListDefaultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.arrowIcon;
      // findChildViewById returns the match cast to the declared type, so a view with this id but
      // another class ends in ClassCastException, not in the missing-view error.
      AppCompatImageButton arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.deviceHeader;
      ConstraintLayout deviceHeader = ViewBindings.findChildViewById(rootView, id);
      if (deviceHeader == null) {
        break missingId;
      }

      id = R.id.outputName;
      AppCompatTextView outputName = ViewBindings.findChildViewById(rootView, id);
      if (outputName == null) {
        break missingId;
      }

      id = R.id.outputsRecyclerView;
      RecyclerView outputsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (outputsRecyclerView == null) {
        break missingId;
      }

      // The root cast happens only after all four children are found, so a root of the wrong type
      // fails here with ClassCastException after every id check has passed.
      return new ItemAlarmOutputsListDefaultBinding((ConstraintLayout) rootView, arrowIcon,
          deviceHeader, outputName, outputsRecyclerView);
    }
    // For example, if only outputsRecyclerView is absent, id is R.id.outputsRecyclerView here and
    // the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
