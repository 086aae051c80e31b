/*
 * Gives typed access to the GPS screen layout: a web view for the map, a list of chips, a loading
 * indicator, several text fields and the included toolbar. The inflate overloads inflate the
 * layout and hand its root to bind. bind looks up each id in turn and wraps the toolbar view in a
 * CustomToolbarBinding as soon as it is found. It then builds the binding through the private
 * constructor. A missing id stops bind with an exception that names the first id not found.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

/**
 * Typed references to the views of activity_gps, looked up once when the binding is created.
 */
public final class ActivityGpsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomView;

  @NonNull
  public final RecyclerView chipsList;

  /**
   * Holds the toolbar's own binding rather than a view, so its inner views are reached through
   * this object.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final TextView deviceNameTextView;

  @NonNull
  public final TextView heightTextView;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final WebView mapWebView;

  @NonNull
  public final TextView positionTextView;

  @NonNull
  public final TextView speedTextView;

  /**
   * Only stores the references; all null checks happen in bind before this is called.
   */
  private ActivityGpsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomView, @NonNull RecyclerView chipsList, @NonNull CustomToolbarBinding customToolbar, @NonNull TextView deviceNameTextView, @NonNull TextView heightTextView, @NonNull ProgressBar loadingProgressBar, @NonNull WebView mapWebView, @NonNull TextView positionTextView, @NonNull TextView speedTextView) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.chipsList = chipsList;
    this.customToolbar = customToolbar;
    this.deviceNameTextView = deviceNameTextView;
    this.heightTextView = heightTextView;
    this.loadingProgressBar = loadingProgressBar;
    this.mapWebView = mapWebView;
    this.positionTextView = positionTextView;
    this.speedTextView = speedTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGpsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, which is what bind needs; parent
    // only supplies layout params. When attachToParent is true, parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.activity_gps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGpsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw after this block, with id still holding the id that
    // was just searched. Example: if heightTextView is absent, bottomView, chipsList, the toolbar
    // and deviceNameTextView are found first, and the message names heightTextView.
    missingId: {
      id = R.id.bottomView;
      LinearLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.chipsList;
      RecyclerView chipsList = ViewBindings.findChildViewById(rootView, id);
      if (chipsList == null) {
        break missingId;
      }

      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // This runs before the remaining lookups, so CustomToolbarBinding.bind is called even when a
      // later view turns out to be missing and bind then throws.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.deviceNameTextView;
      TextView deviceNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTextView == null) {
        break missingId;
      }

      id = R.id.heightTextView;
      TextView heightTextView = ViewBindings.findChildViewById(rootView, id);
      if (heightTextView == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.mapWebView;
      WebView mapWebView = ViewBindings.findChildViewById(rootView, id);
      if (mapWebView == null) {
        break missingId;
      }

      id = R.id.positionTextView;
      TextView positionTextView = ViewBindings.findChildViewById(rootView, id);
      if (positionTextView == null) {
        break missingId;
      }

      id = R.id.speedTextView;
      TextView speedTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedTextView == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root given to bind is not a LinearLayout.
      return new ActivityGpsBinding((LinearLayout) rootView, bottomView, chipsList, binding_customToolbar, deviceNameTextView, heightTextView, loadingProgressBar, mapWebView, positionTextView, speedTextView);
    }
    // Reached only through a break. getResourceName gives the readable package:type/entry name,
    // and throws Resources.NotFoundException if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
