/*
 * Binds dialog_select_group, whose CardView root holds a title, a tip, a group RecyclerView and
 * two included sections, a button bar and a new-group item, each wrapped in its own nested
 * binding. Both inflate overloads end in bind. bind resolves the children in field order and
 * delegates the included ones to DialogBottomButtonsBinding.bind and ItemNewGroupBinding.bind. Any
 * absent id stops the walk with a NullPointerException naming that id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogSelectGroupBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final DialogBottomButtonsBinding bottomButtons;

  @NonNull
  public final RecyclerView groupList;

  /**
   * Found under the resource id new_group, not newGroup, so an error for this view names
   * id/new_group.
   */
  @NonNull
  public final ItemNewGroupBinding newGroup;

  @NonNull
  public final TextView tip;

  @NonNull
  public final TextView title;

  private DialogSelectGroupBinding(@NonNull CardView rootView,
      @NonNull DialogBottomButtonsBinding bottomButtons, @NonNull RecyclerView groupList,
      @NonNull ItemNewGroupBinding newGroup, @NonNull TextView tip, @NonNull TextView title) {
    this.rootView = rootView;
    this.bottomButtons = bottomButtons;
    this.groupList = groupList;
    this.newGroup = newGroup;
    this.tip = tip;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false and attaches by hand; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_select_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it names the first absent child in the order
    // bottomButtons, groupList, new_group, tip, title.
    missingId: {
      View bottomButtons;
      id = R.id.bottomButtons;
      bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }
      // Nested bind runs before the remaining lookups, so an exception it throws surfaces before
      // groupList, tip or title are checked.
      DialogBottomButtonsBinding binding_bottomButtons = DialogBottomButtonsBinding.bind(bottomButtons);

      id = R.id.groupList;
      RecyclerView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      View newGroup;
      id = R.id.new_group;
      newGroup = ViewBindings.findChildViewById(rootView, id);
      if (newGroup == null) {
        break missingId;
      }
      ItemNewGroupBinding binding_newGroup = ItemNewGroupBinding.bind(newGroup);

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView, otherwise ClassCastException is
      // thrown.
      return new DialogSelectGroupBinding((CardView) rootView, binding_bottomButtons, groupList,
          binding_newGroup, tip, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
