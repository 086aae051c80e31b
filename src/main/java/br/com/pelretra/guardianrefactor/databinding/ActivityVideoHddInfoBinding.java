/*
 * Binds the storage device screen layout: a LinearLayout root with a banner image, a RecyclerView
 * for the device list, an included toolbar, and the emptyStorage views (a constraint layout, a
 * card and a text) plus a warning icon. inflate builds the view tree and passes its root to bind,
 * which resolves all seven children by ID in declaration order. A missing child aborts binding
 * with a NullPointerException naming it, so code using the fields never sees null for them.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.card.MaterialCardView;

public final class ActivityVideoHddInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bannerStorage;

  /**
   * emptyStorageConstraintLayout, emptyStorageLayoutCardView, emptyStorageText and
   * iconStorageWarning are separate lookups, so each must exist under its own ID even if one sits
   * inside another.
   */
  @NonNull
  public final ConstraintLayout emptyStorageConstraintLayout;

  @NonNull
  public final MaterialCardView emptyStorageLayoutCardView;

  @NonNull
  public final TextView emptyStorageText;

  @NonNull
  public final ImageView iconStorageWarning;

  @NonNull
  public final RecyclerView storageListRecyclerView;

  /**
   * Stores the toolbar's binding, produced from the included view by CustomToolbarBinding.bind.
   */
  @NonNull
  public final CustomToolbarBinding toolbarStorageDevices;

  /**
   * Private; only bind calls it, once all seven references are non-null.
   */
  private ActivityVideoHddInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bannerStorage, @NonNull ConstraintLayout emptyStorageConstraintLayout,
      @NonNull MaterialCardView emptyStorageLayoutCardView, @NonNull TextView emptyStorageText,
      @NonNull ImageView iconStorageWarning, @NonNull RecyclerView storageListRecyclerView,
      @NonNull CustomToolbarBinding toolbarStorageDevices) {
    this.rootView = rootView;
    this.bannerStorage = bannerStorage;
    this.emptyStorageConstraintLayout = emptyStorageConstraintLayout;
    this.emptyStorageLayoutCardView = emptyStorageLayoutCardView;
    this.emptyStorageText = emptyStorageText;
    this.iconStorageWarning = iconStorageWarning;
    this.storageListRecyclerView = storageListRecyclerView;
    this.toolbarStorageDevices = toolbarStorageDevices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoHddInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoHddInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root even when a
    // parent is supplied; the parent still shapes its layout parameters, and addView attaches it
    // only when asked.
    View root = inflater.inflate(R.layout.activity_video_hdd_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoHddInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow field order; the first null breaks out with id still set to that view's ID,
    // e.g. a layout without iconStorageWarning reports that ID even if storageListRecyclerView is
    // missing too.
    missingId: {
      id = R.id.bannerStorage;
      ImageView bannerStorage = ViewBindings.findChildViewById(rootView, id);
      if (bannerStorage == null) {
        break missingId;
      }

      id = R.id.emptyStorageConstraintLayout;
      ConstraintLayout emptyStorageConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStorageConstraintLayout == null) {
        break missingId;
      }

      id = R.id.emptyStorageLayoutCardView;
      MaterialCardView emptyStorageLayoutCardView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStorageLayoutCardView == null) {
        break missingId;
      }

      id = R.id.emptyStorageText;
      TextView emptyStorageText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStorageText == null) {
        break missingId;
      }

      id = R.id.iconStorageWarning;
      ImageView iconStorageWarning = ViewBindings.findChildViewById(rootView, id);
      if (iconStorageWarning == null) {
        break missingId;
      }

      id = R.id.storageListRecyclerView;
      RecyclerView storageListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (storageListRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbarStorageDevices;
      View toolbarStorageDevices = ViewBindings.findChildViewById(rootView, id);
      if (toolbarStorageDevices == null) {
        break missingId;
      }
      // Only reached after the toolbar view was found, so CustomToolbarBinding.bind never gets
      // null here.
      CustomToolbarBinding binding_toolbarStorageDevices = CustomToolbarBinding.bind(toolbarStorageDevices);

      return new ActivityVideoHddInfoBinding((LinearLayout) rootView, bannerStorage,
          emptyStorageConstraintLayout, emptyStorageLayoutCardView, emptyStorageText,
          iconStorageWarning, storageListRecyclerView, binding_toolbarStorageDevices);
    }
    // Turns the numeric ID into a readable name, e.g.
    // "br.com.pelretra.guardianrefactor:id/bannerStorage".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
