/*
 * Binds the dialog_events_limit_list_size layout, a FrameLayout root holding five TextViews.
 * inflate builds the tree and passes its root to bind. bind resolves each TextView by id in field
 * order and wraps them with the root in an immutable holder. The first lookup that returns null
 * ends the block and raises a NullPointerException naming that id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogEventsLimitListSizeBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textDisplayedEvents;

  @NonNull
  public final TextView textImproveYourSearch;

  @NonNull
  public final TextView textOldestEvents;

  @NonNull
  public final TextView textTotalEvents;

  /**
   * Private, so an instance can only come from bind, after all five views were found.
   */
  private DialogEventsLimitListSizeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView textDescription, @NonNull TextView textDisplayedEvents,
      @NonNull TextView textImproveYourSearch, @NonNull TextView textOldestEvents,
      @NonNull TextView textTotalEvents) {
    this.rootView = rootView;
    this.textDescription = textDescription;
    this.textDisplayedEvents = textDisplayedEvents;
    this.textImproveYourSearch = textImproveYourSearch;
    this.textOldestEvents = textOldestEvents;
    this.textTotalEvents = textTotalEvents;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEventsLimitListSizeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is no container to derive layout params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEventsLimitListSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_events_limit_list_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEventsLimitListSizeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup first stores its id, so after a break id names the absent view. If
      // textOldestEvents is missing, for example, the three earlier lookups succeed and the
      // message names textOldestEvents.
      id = R.id.textDescription;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textDisplayedEvents;
      TextView textDisplayedEvents = ViewBindings.findChildViewById(rootView, id);
      if (textDisplayedEvents == null) {
        break missingId;
      }

      id = R.id.textImproveYourSearch;
      TextView textImproveYourSearch = ViewBindings.findChildViewById(rootView, id);
      if (textImproveYourSearch == null) {
        break missingId;
      }

      id = R.id.textOldestEvents;
      TextView textOldestEvents = ViewBindings.findChildViewById(rootView, id);
      if (textOldestEvents == null) {
        break missingId;
      }

      id = R.id.textTotalEvents;
      TextView textTotalEvents = ViewBindings.findChildViewById(rootView, id);
      if (textTotalEvents == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a missing TextView is reported ahead
      // of a wrong root type.
      return new DialogEventsLimitListSizeBinding((FrameLayout) rootView, textDescription,
          textDisplayedEvents, textImproveYourSearch, textOldestEvents, textTotalEvents);
    }
    // getResourceName returns the package-qualified name, which is appended after the fixed prefix
    // of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
