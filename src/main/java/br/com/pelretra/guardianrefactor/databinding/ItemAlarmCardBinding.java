/*
 * Builds a binding for the item_alarm_card layout, whose root is a LinearLayout, out of three
 * nested bindings. bind finds each included view by id and immediately hands it to that nested
 * binding's own bind. A view that is absent stops the process and is named in a
 * NullPointerException. The finished binding exposes the three nested bindings rather than raw
 * views.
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

public final class ItemAlarmCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * These fields hold nested bindings, not views. Their own fields give access to the views inside
   * each included layout.
   */
  @NonNull
  public final ItemAlarmContentBinding alarmContent;

  @NonNull
  public final ItemCardHeaderBinding cardHeader;

  @NonNull
  public final ItemPgmCardBinding pgmsCard;

  /**
   * Private, so instances exist only after bind has built all three nested bindings.
   */
  private ItemAlarmCardBinding(@NonNull LinearLayout rootView,
      @NonNull ItemAlarmContentBinding alarmContent, @NonNull ItemCardHeaderBinding cardHeader,
      @NonNull ItemPgmCardBinding pgmsCard) {
    this.rootView = rootView;
    this.alarmContent = alarmContent;
    this.cardHeader = cardHeader;
    this.pgmsCard = pgmsCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_alarm_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmCardBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.alarmContent;
      // The included view is first looked up as a plain View. A null result means the include is
      // absent under the root.
      View alarmContent = ViewBindings.findChildViewById(rootView, id);
      if (alarmContent == null) {
        break missingId;
      }
      // Built before the next lookup. Anything this nested bind throws surfaces before cardHeader
      // and pgmsCard are checked.
      ItemAlarmContentBinding binding_alarmContent = ItemAlarmContentBinding.bind(alarmContent);

      id = R.id.cardHeader;
      View cardHeader = ViewBindings.findChildViewById(rootView, id);
      if (cardHeader == null) {
        break missingId;
      }
      // Same pattern as above. The header view is bound immediately, before the pgmsCard lookup
      // runs.
      ItemCardHeaderBinding binding_cardHeader = ItemCardHeaderBinding.bind(cardHeader);

      id = R.id.pgmsCard;
      View pgmsCard = ViewBindings.findChildViewById(rootView, id);
      if (pgmsCard == null) {
        break missingId;
      }
      ItemPgmCardBinding binding_pgmsCard = ItemPgmCardBinding.bind(pgmsCard);

      // Reached only when all three includes were found and bound. The root must be a
      // LinearLayout.
      return new ItemAlarmCardBinding((LinearLayout) rootView, binding_alarmContent,
          binding_cardHeader, binding_pgmsCard);
    }
    // id holds only ids checked in this method. For example, if pgmsCard is absent, the message
    // ends with id/pgmsCard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
