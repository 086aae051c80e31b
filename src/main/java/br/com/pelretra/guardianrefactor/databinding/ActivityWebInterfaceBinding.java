/*
 * Binds a layout whose LinearLayout root holds an included toolbar and a WebView. inflate builds
 * the views and passes the root to bind, which looks both children up by ID, wraps the toolbar
 * view in CustomToolbarBinding, and throws a NullPointerException naming the first absent child.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ActivityWebInterfaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomToolbarBinding toolbarWebView;

  /**
   * Resolved by ID from the inflated tree; bind throws before construction if it is absent, so
   * this is never null.
   */
  @NonNull
  public final WebView webView;

  private ActivityWebInterfaceBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbarBinding toolbarWebView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.toolbarWebView = toolbarWebView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebInterfaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebInterfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and then added by addView if requested, so inflate returns
    // the layout root in both cases; a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_web_interface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebInterfaceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.toolbarWebView;
      View toolbarWebView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarWebView == null) {
        break missingId;
      }
      CustomToolbarBinding binding_toolbarWebView = CustomToolbarBinding.bind(toolbarWebView);

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast assumes the root passed to bind is a LinearLayout.
      return new ActivityWebInterfaceBinding((LinearLayout) rootView, binding_toolbarWebView,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
