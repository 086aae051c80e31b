/*
 * Binds an inflated GPS container item: a LinearLayout root holding a WebView, a TextView and a
 * MaterialButton, each exposed as a final field. Both inflate overloads read
 * R.layout.item_gps_container and hand the tree to bind. bind checks mapWebView, speedTextView and
 * timelineButton in that order and throws a NullPointerException naming the first id it cannot
 * find.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class ItemGpsContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView mapWebView;

  @NonNull
  public final TextView speedTextView;

  @NonNull
  public final MaterialButton timelineButton;

  private ItemGpsContainerBinding(@NonNull LinearLayout rootView, @NonNull WebView mapWebView,
      @NonNull TextView speedTextView, @NonNull MaterialButton timelineButton) {
    this.rootView = rootView;
    this.mapWebView = mapWebView;
    this.speedTextView = speedTextView;
    this.timelineButton = timelineButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGpsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGpsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the item root comes back rather than the parent. The parent only
    // supplies layout params until addView below attaches the root, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_gps_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGpsContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Lookup order decides which id is reported. If both mapWebView and speedTextView are absent,
    // only the mapWebView id appears in the message, since the block is left at the first failure.
    missingId: {
      id = R.id.mapWebView;
      WebView mapWebView = ViewBindings.findChildViewById(rootView, id);
      if (mapWebView == null) {
        break missingId;
      }

      id = R.id.speedTextView;
      TextView speedTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedTextView == null) {
        break missingId;
      }

      id = R.id.timelineButton;
      MaterialButton timelineButton = ViewBindings.findChildViewById(rootView, id);
      if (timelineButton == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ItemGpsContainerBinding((LinearLayout) rootView, mapWebView, speedTextView,
          timelineButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
