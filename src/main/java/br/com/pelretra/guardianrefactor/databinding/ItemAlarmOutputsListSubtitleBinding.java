/*
 * Binds item_alarm_outputs_list_subtitle, whose root is a LinearLayout rather than a
 * ConstraintLayout. The bound views are a header layout with arrow icon, title and subtitle texts,
 * a divider, and a RecyclerView. inflate builds the tree and hands the root to bind. bind resolves
 * six children in order and either returns the holder or throws naming the first missing id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemAlarmOutputsListSubtitleBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so getRoot returns a LinearLayout and bind casts the root to that
   * class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView arrowIcon;

  /**
   * A child found by id, distinct from the LinearLayout root.
   */
  @NonNull
  public final ConstraintLayout deviceHeader;

  @NonNull
  public final AppCompatTextView headerSubtitle;

  @NonNull
  public final AppCompatTextView headerTitle;

  @NonNull
  public final View menuDivisor;

  @NonNull
  public final RecyclerView outputsRecyclerView;

  private ItemAlarmOutputsListSubtitleBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView arrowIcon, @NonNull ConstraintLayout deviceHeader,
      @NonNull AppCompatTextView headerSubtitle, @NonNull AppCompatTextView headerTitle,
      @NonNull View menuDivisor, @NonNull RecyclerView outputsRecyclerView) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.deviceHeader = deviceHeader;
    this.headerSubtitle = headerSubtitle;
    this.headerTitle = headerTitle;
    this.menuDivisor = menuDivisor;
    this.outputsRecyclerView = outputsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmOutputsListSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmOutputsListSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false takes the parent's layout parameters without attaching. Attaching
    // happens below only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_alarm_outputs_list_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmOutputsListSubtitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block gives every failed lookup one exit, with id set beforehand to the id
    // being searched.
    missingId: {
      id = R.id.arrowIcon;
      AppCompatImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.deviceHeader;
      ConstraintLayout deviceHeader = ViewBindings.findChildViewById(rootView, id);
      if (deviceHeader == null) {
        break missingId;
      }

      id = R.id.headerSubtitle;
      AppCompatTextView headerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitle == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      AppCompatTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.menuDivisor;
      View menuDivisor = ViewBindings.findChildViewById(rootView, id);
      if (menuDivisor == null) {
        break missingId;
      }

      id = R.id.outputsRecyclerView;
      RecyclerView outputsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (outputsRecyclerView == null) {
        break missingId;
      }

      // A root of any class other than LinearLayout fails here with ClassCastException, and only
      // after all six children are found.
      return new ItemAlarmOutputsListSubtitleBinding((LinearLayout) rootView, arrowIcon,
          deviceHeader, headerSubtitle, headerTitle, menuDivisor, outputsRecyclerView);
    }
    // For example, if headerTitle is missing, arrowIcon, deviceHeader and headerSubtitle pass and
    // id is R.id.headerTitle. menuDivisor and outputsRecyclerView are then never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
