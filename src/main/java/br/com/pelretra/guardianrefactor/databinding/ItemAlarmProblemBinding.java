/*
 * Gives typed access to the three required children of the item_alarm_problem layout: colorView,
 * problemText and warningIcon, under a CardView root. Both inflate overloads create the layout and
 * pass the new root to bind. bind can also wrap a view that is already inflated. It looks up each
 * child in a fixed order and fails on the first one it cannot find. After construction the binding
 * only holds references and never changes them.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemAlarmProblemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final View colorView;

  @NonNull
  public final TextView problemText;

  @NonNull
  public final ImageView warningIcon;

  private ItemAlarmProblemBinding(@NonNull CardView rootView, @NonNull View colorView,
      @NonNull TextView problemText, @NonNull ImageView warningIcon) {
    this.rootView = rootView;
    this.colorView = colorView;
    this.problemText = problemText;
    this.warningIcon = warningIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmProblemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to derive layout parameters from, and the new
    // root is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so matching layout parameters can be built, while attaching is
    // done by hand below. A caller asking for attachToParent must therefore pass a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_alarm_problem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmProblemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.colorView;
      View colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.problemText;
      TextView problemText = ViewBindings.findChildViewById(rootView, id);
      if (problemText == null) {
        break missingId;
      }

      id = R.id.warningIcon;
      ImageView warningIcon = ViewBindings.findChildViewById(rootView, id);
      if (warningIcon == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView, and any other root type fails here
      // with a ClassCastException.
      return new ItemAlarmProblemBinding((CardView) rootView, colorView, problemText, warningIcon);
    }
    // If colorView is found but problemText is not, id still holds R.id.problemText at the break,
    // so the message names that view; only the first missing child in lookup order is ever
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
