/*
 * Wraps the views of the item_custom_bitrate layout, including a nested binding for an included
 * radio layout. inflate builds the tree and passes its root to bind, and bind can also take a root
 * inflated elsewhere. bind finds the text input views by id, takes the root as layoutListItem, and
 * hands the included view to ItemRadioButtonTextBinding.bind, throwing when any required id is
 * absent.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ItemCustomBitrateBinding implements ViewBinding {
  /**
   * Root returned by getRoot; layoutListItem holds the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout inputCustomBitrate;

  @NonNull
  public final LinearLayout layoutListItem;

  /**
   * A binding object, not a view, built from the child found under layoutRadio.
   */
  @NonNull
  public final ItemRadioButtonTextBinding layoutRadio;

  @NonNull
  public final TextInputEditText textCustomBitrate;

  /**
   * Private, so bind is the only way to build an instance; it stores the references without
   * checks.
   */
  private ItemCustomBitrateBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout inputCustomBitrate, @NonNull LinearLayout layoutListItem,
      @NonNull ItemRadioButtonTextBinding layoutRadio,
      @NonNull TextInputEditText textCustomBitrate) {
    this.rootView = rootView;
    this.inputCustomBitrate = inputCustomBitrate;
    this.layoutListItem = layoutListItem;
    this.layoutRadio = layoutRadio;
    this.textCustomBitrate = textCustomBitrate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the caller attaches the root and parent-dependent layout
   * attributes on it are dropped.
   */
  @NonNull
  public static ItemCustomBitrateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The false flag keeps inflate returning the new root; it is added by hand only when
   * attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static ItemCustomBitrateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_custom_bitrate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomBitrateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.inputCustomBitrate;
      TextInputLayout inputCustomBitrate = ViewBindings.findChildViewById(rootView, id);
      if (inputCustomBitrate == null) {
        break missingId;
      }

      // The root is taken by cast with no lookup; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout layoutListItem = (LinearLayout) rootView;

      id = R.id.layoutRadio;
      View layoutRadio = ViewBindings.findChildViewById(rootView, id);
      if (layoutRadio == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind is not caught and leaves this method as it is,
      // instead of reaching the throw below.
      ItemRadioButtonTextBinding binding_layoutRadio = ItemRadioButtonTextBinding.bind(layoutRadio);

      id = R.id.textCustomBitrate;
      TextInputEditText textCustomBitrate = ViewBindings.findChildViewById(rootView, id);
      if (textCustomBitrate == null) {
        break missingId;
      }

      return new ItemCustomBitrateBinding((LinearLayout) rootView, inputCustomBitrate,
          layoutListItem, binding_layoutRadio, textCustomBitrate);
    }
    // The message carries the full package:type/entry name of the id set last; for example, a
    // missing textCustomBitrate ends it in id/textCustomBitrate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
