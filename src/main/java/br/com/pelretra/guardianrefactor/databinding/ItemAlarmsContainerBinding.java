/*
 * Exposes two MaterialButtons, alarmOutputs and pgmControls, and the alarmText view from the
 * item_alarms_container layout. Unlike a binding with its own inflated root, this one requires a
 * parent: the layout is inflated straight into that parent. The parent itself, not a new view,
 * then becomes the binding's root. bind can also be called on any view that already contains these
 * three children.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class ItemAlarmsContainerBinding implements ViewBinding {
  /**
   * Typed only as View because the root is whatever container the caller supplied, so bind needs
   * no cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton alarmOutputs;

  @NonNull
  public final AppCompatTextView alarmText;

  @NonNull
  public final MaterialButton pgmControls;

  private ItemAlarmsContainerBinding(@NonNull View rootView, @NonNull MaterialButton alarmOutputs,
      @NonNull AppCompatTextView alarmText, @NonNull MaterialButton pgmControls) {
    this.rootView = rootView;
    this.alarmOutputs = alarmOutputs;
    this.alarmText = alarmText;
    this.pgmControls = pgmControls;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check rejects a null parent with a NullPointerException naming the argument
    // before the inflater is touched.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate adds the layout's content to parent. That is why parent, rather
    // than the inflater's return value, is what bind searches.
    inflater.inflate(R.layout.item_alarms_container, parent);
    return bind(parent);
  }

  @NonNull
  public static ItemAlarmsContainerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.alarmOutputs;
      MaterialButton alarmOutputs = ViewBindings.findChildViewById(rootView, id);
      if (alarmOutputs == null) {
        break missingId;
      }

      id = R.id.alarmText;
      AppCompatTextView alarmText = ViewBindings.findChildViewById(rootView, id);
      if (alarmText == null) {
        break missingId;
      }

      id = R.id.pgmControls;
      MaterialButton pgmControls = ViewBindings.findChildViewById(rootView, id);
      if (pgmControls == null) {
        break missingId;
      }

      return new ItemAlarmsContainerBinding(rootView, alarmOutputs, alarmText, pgmControls);
    }
    // If alarmOutputs and alarmText are found but pgmControls is not, id is R.id.pgmControls at
    // this point, and its resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
