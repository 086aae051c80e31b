/*
 * Binds the timeline_layout layout. Its ConstraintLayout root holds a RecyclerView, a
 * TimelineIconsView, a ProgressBar, a timelineCursor view with two triangle ImageViews, and a view
 * named alphaView. Both inflate overloads end in bind. bind resolves the seven children by id in a
 * fixed order and either constructs the binding or throws a NullPointerException naming the first
 * missing id. All references are final, so one binding stays tied to the tree it was built from;
 * binding another tree needs a new inflate or bind call.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineIconsView;

public final class TimelineLayoutBinding implements ViewBinding {
  /**
   * This field is private and reached only through getRoot(). Its ConstraintLayout type lets
   * callers use the root without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View alphaView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final View timelineCursor;

  @NonNull
  public final ImageView timelineCursorTriangleBottom;

  @NonNull
  public final ImageView timelineCursorTriangleTop;

  @NonNull
  public final TimelineIconsView timelineIconsView;

  @NonNull
  public final RecyclerView timelineRecyclerView;

  private TimelineLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View alphaView,
      @NonNull ProgressBar progress, @NonNull View timelineCursor,
      @NonNull ImageView timelineCursorTriangleBottom,
      @NonNull ImageView timelineCursorTriangleTop,
      @NonNull TimelineIconsView timelineIconsView, @NonNull RecyclerView timelineRecyclerView) {
    this.rootView = rootView;
    this.alphaView = alphaView;
    this.progress = progress;
    this.timelineCursor = timelineCursor;
    this.timelineCursorTriangleBottom = timelineCursorTriangleBottom;
    this.timelineCursorTriangleTop = timelineCursorTriangleTop;
    this.timelineIconsView = timelineIconsView;
    this.timelineRecyclerView = timelineRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is left unattached and gets no parent layout params, so the caller must add
    // getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimelineLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot true, inflate would return the parent rather than the layout root. So
    // attaching is done separately, and the parent only provides layout params.
    View root = inflater.inflate(R.layout.timeline_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labelled block replaces nested ifs: each failed lookup jumps past the block with id
    // already set. For example, if alphaView and progress exist but timelineCursor does not, id
    // equals R.id.timelineCursor at the break and the remaining four lookups never run.
    missingId: {
      id = R.id.alphaView;
      View alphaView = ViewBindings.findChildViewById(rootView, id);
      if (alphaView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.timelineCursor;
      View timelineCursor = ViewBindings.findChildViewById(rootView, id);
      if (timelineCursor == null) {
        break missingId;
      }

      id = R.id.timelineCursorTriangleBottom;
      ImageView timelineCursorTriangleBottom = ViewBindings.findChildViewById(rootView, id);
      if (timelineCursorTriangleBottom == null) {
        break missingId;
      }

      id = R.id.timelineCursorTriangleTop;
      ImageView timelineCursorTriangleTop = ViewBindings.findChildViewById(rootView, id);
      if (timelineCursorTriangleTop == null) {
        break missingId;
      }

      id = R.id.timelineIconsView;
      TimelineIconsView timelineIconsView = ViewBindings.findChildViewById(rootView, id);
      if (timelineIconsView == null) {
        break missingId;
      }

      id = R.id.timelineRecyclerView;
      RecyclerView timelineRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (timelineRecyclerView == null) {
        break missingId;
      }

      // This is reached only if all seven children were found. The cast requires the root to be a
      // ConstraintLayout.
      return new TimelineLayoutBinding((ConstraintLayout) rootView, alphaView, progress,
          timelineCursor, timelineCursorTriangleBottom, timelineCursorTriangleTop,
          timelineIconsView, timelineRecyclerView);
    }
    // The integer id becomes its readable resource name before being put into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
