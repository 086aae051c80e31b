/*
 * Gives typed access to the channel configuration screen. Its layout holds an encoder row and a
 * params row, each with an icon, a title, a description, a trailing icon and a divider, plus an
 * included toolbar. Both inflate overloads lead into bind, which looks up each required child by
 * id in a fixed order and wraps the toolbar in CustomToolbarBinding. bind constructs the instance
 * only after every lookup succeeds. A missing child stops the lookups at that point and raises a
 * NullPointerException carrying the resource name of the id that failed.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ActivityConfigChannelBinding implements ViewBinding {
  /**
   * The same object as listItem, because bind passes the root view, cast to ConstraintLayout, into
   * both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomToolbarBinding configChannelToolbar;

  @NonNull
  public final AppCompatTextView descriptionEncoder;

  @NonNull
  public final AppCompatTextView descriptionParams;

  /**
   * Held as a plain View, so the divider ids may point at a view of any class without a cast
   * failure.
   */
  @NonNull
  public final View dividerEncoder;

  @NonNull
  public final View dividerParams;

  @NonNull
  public final AppCompatImageView endIconEncoder;

  @NonNull
  public final AppCompatImageView endIconParams;

  @NonNull
  public final AppCompatImageView iconEncoder;

  @NonNull
  public final AppCompatImageView iconParams;

  @NonNull
  public final ConstraintLayout layoutEnconder;

  @NonNull
  public final ConstraintLayout layoutParams;

  /**
   * Not looked up: bind assigns the root view itself here rather than a child.
   */
  @NonNull
  public final ConstraintLayout listItem;

  @NonNull
  public final AppCompatTextView titleEncoder;

  @NonNull
  public final AppCompatTextView titleParams;

  /**
   * Private, so an instance exists only once bind has resolved every one of the fourteen views.
   */
  private ActivityConfigChannelBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomToolbarBinding configChannelToolbar,
      @NonNull AppCompatTextView descriptionEncoder, @NonNull AppCompatTextView descriptionParams,
      @NonNull View dividerEncoder, @NonNull View dividerParams,
      @NonNull AppCompatImageView endIconEncoder, @NonNull AppCompatImageView endIconParams,
      @NonNull AppCompatImageView iconEncoder, @NonNull AppCompatImageView iconParams,
      @NonNull ConstraintLayout layoutEnconder, @NonNull ConstraintLayout layoutParams,
      @NonNull ConstraintLayout listItem, @NonNull AppCompatTextView titleEncoder,
      @NonNull AppCompatTextView titleParams) {
    this.rootView = rootView;
    this.configChannelToolbar = configChannelToolbar;
    this.descriptionEncoder = descriptionEncoder;
    this.descriptionParams = descriptionParams;
    this.dividerEncoder = dividerEncoder;
    this.dividerParams = dividerParams;
    this.endIconEncoder = endIconEncoder;
    this.endIconParams = endIconParams;
    this.iconEncoder = iconEncoder;
    this.iconParams = iconParams;
    this.layoutEnconder = layoutEnconder;
    this.layoutParams = layoutParams;
    this.listItem = listItem;
    this.titleEncoder = titleEncoder;
    this.titleParams = titleParams;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root, not the parent;
    // attaching afterwards by hand requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_config_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigChannelBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call; id keeps the value
    // of the last lookup tried, which is the one that failed.
    missingId: {
      id = R.id.configChannelToolbar;
      // Fetched as a plain View because the typed toolbar views come from
      // CustomToolbarBinding.bind on the next line.
      View configChannelToolbar = ViewBindings.findChildViewById(rootView, id);
      if (configChannelToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_configChannelToolbar = CustomToolbarBinding.bind(configChannelToolbar);

      id = R.id.descriptionEncoder;
      // findChildViewById returns its result through a generic cast, so a view of another class
      // under this id fails here with ClassCastException instead of the missing-view error.
      AppCompatTextView descriptionEncoder = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEncoder == null) {
        break missingId;
      }

      id = R.id.descriptionParams;
      AppCompatTextView descriptionParams = ViewBindings.findChildViewById(rootView, id);
      if (descriptionParams == null) {
        break missingId;
      }

      id = R.id.dividerEncoder;
      View dividerEncoder = ViewBindings.findChildViewById(rootView, id);
      if (dividerEncoder == null) {
        break missingId;
      }

      id = R.id.dividerParams;
      View dividerParams = ViewBindings.findChildViewById(rootView, id);
      if (dividerParams == null) {
        break missingId;
      }

      id = R.id.endIconEncoder;
      AppCompatImageView endIconEncoder = ViewBindings.findChildViewById(rootView, id);
      if (endIconEncoder == null) {
        break missingId;
      }

      id = R.id.endIconParams;
      AppCompatImageView endIconParams = ViewBindings.findChildViewById(rootView, id);
      if (endIconParams == null) {
        break missingId;
      }

      id = R.id.iconEncoder;
      AppCompatImageView iconEncoder = ViewBindings.findChildViewById(rootView, id);
      if (iconEncoder == null) {
        break missingId;
      }

      id = R.id.iconParams;
      AppCompatImageView iconParams = ViewBindings.findChildViewById(rootView, id);
      if (iconParams == null) {
        break missingId;
      }

      id = R.id.layoutEnconder;
      ConstraintLayout layoutEnconder = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnconder == null) {
        break missingId;
      }

      id = R.id.layoutParams;
      ConstraintLayout layoutParams = ViewBindings.findChildViewById(rootView, id);
      if (layoutParams == null) {
        break missingId;
      }

      // This cast comes after the earlier lookups, so a missing child among them is reported
      // before a wrong root type would be; the result is the same object later passed as the root.
      ConstraintLayout listItem = (ConstraintLayout) rootView;

      id = R.id.titleEncoder;
      AppCompatTextView titleEncoder = ViewBindings.findChildViewById(rootView, id);
      if (titleEncoder == null) {
        break missingId;
      }

      id = R.id.titleParams;
      AppCompatTextView titleParams = ViewBindings.findChildViewById(rootView, id);
      if (titleParams == null) {
        break missingId;
      }

      return new ActivityConfigChannelBinding((ConstraintLayout) rootView,
          binding_configChannelToolbar, descriptionEncoder, descriptionParams, dividerEncoder,
          dividerParams, endIconEncoder, endIconParams, iconEncoder, iconParams, layoutEnconder,
          layoutParams, listItem, titleEncoder, titleParams);
    }
    // Reached only by a break. For example, if iconParams is absent, id equals R.id.iconParams,
    // and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
