/*
 * Inflates or wraps the item_ptz_seek_bar layout and keeps its minus button, plus button and
 * GuardianSeekBar in final fields, so callers skip repeated view lookups. Both inflate overloads
 * end in bind, which looks up every required child and builds the instance through the private
 * constructor only after all of them are found.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.GuardianSeekBar;

public final class ItemPtzSeekBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton minusButton;

  @NonNull
  public final ImageButton plusButton;

  @NonNull
  public final GuardianSeekBar seekBar;

  private ItemPtzSeekBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton minusButton, @NonNull ImageButton plusButton,
      @NonNull GuardianSeekBar seekBar) {
    this.rootView = rootView;
    this.minusButton = minusButton;
    this.plusButton = plusButton;
    this.seekBar = seekBar;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPtzSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPtzSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned View is the layout's own root, which is what
    // bind expects. The parent still supplies layout params. Attaching happens on the next lines,
    // so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_ptz_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPtzSeekBarBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. A failed lookup breaks out with id still set, so the
    // exception names the first absent view in the order minus, plus, seek bar.
    int id;
    missingId: {
      id = R.id.minusButton;
      ImageButton minusButton = ViewBindings.findChildViewById(rootView, id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.plusButton;
      ImageButton plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      id = R.id.seekBar;
      GuardianSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ItemPtzSeekBarBinding((ConstraintLayout) rootView, minusButton, plusButton,
          seekBar);
    }
    // For example, if only the plus button is absent, id is still R.id.plusButton and the message
    // ends with a name like "<package>:id/plusButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
