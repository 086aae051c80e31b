/*
 * Wraps one inflated item_eletricfier_content layout and exposes its required child views as final
 * fields, so callers reach them without repeated lookups. The two static inflate methods create
 * the view tree and pass it to bind. bind looks up each child by ID, binds the two nested button
 * groups through their own binding classes, and builds the instance only when every lookup
 * succeeds. A missing child stops bind with a NullPointerException naming that ID, so a returned
 * binding never holds a null field. Instances hold nothing but these view references and can only
 * be created through bind.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.GuardianSeekBar;
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;

import com.airbnb.lottie.LottieAnimationView;

public final class ItemEletricfierContentBinding implements ViewBinding {
  /**
   * Same object as eletricfierContent; kept private and handed out through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for an included layout; the views inside that include are reached through its
   * own fields.
   */
  @NonNull
  public final ItemEletricfierAlarmButtonsBinding alarmButtons;

  @NonNull
  public final TextView alarmLabelTxt;

  @NonNull
  public final LinearLayout alarmProblemLabel;

  @NonNull
  public final LinearLayout alarmTriggeredLabel;

  @NonNull
  public final Barrier buttonsBarrier;

  /**
   * Built by ItemEletricfierShockButtonsBinding.bind, so its three child views were checked for
   * presence as well.
   */
  @NonNull
  public final ItemEletricfierShockButtonsBinding eletricfierButtons;

  /**
   * Not found by ID: bind stores the root view itself here, so this field and getRoot return the
   * same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout eletricfierContent;

  @NonNull
  public final LinearLayout eletricfierTriggeredLabel;

  @NonNull
  public final ImageView icAttention;

  @NonNull
  public final TextView lastStatusLabel;

  @NonNull
  public final GuardianSeekBar panicSeekBar;

  @NonNull
  public final LottieAnimationView panicSilence;

  @NonNull
  public final LottieAnimationView panicSound;

  @NonNull
  public final TextView problemsText;

  @NonNull
  public final TextView reconnectButton;

  @NonNull
  public final LoadingProgressBar reconnectProgressBar;

  @NonNull
  public final TextView reconnectText;

  @NonNull
  public final ConstraintLayout reconnectionContainer;

  @NonNull
  public final ConstraintLayout warningContainer;

  @NonNull
  public final ImageView warningIcon;

  @NonNull
  public final TextView warningText;

  /**
   * Private, so every instance comes through bind, which has already rejected null for each
   * argument; the constructor stores them without further checks.
   */
  private ItemEletricfierContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemEletricfierAlarmButtonsBinding alarmButtons,
      @NonNull TextView alarmLabelTxt, @NonNull LinearLayout alarmProblemLabel,
      @NonNull LinearLayout alarmTriggeredLabel, @NonNull Barrier buttonsBarrier,
      @NonNull ItemEletricfierShockButtonsBinding eletricfierButtons,
      @NonNull ConstraintLayout eletricfierContent, @NonNull LinearLayout eletricfierTriggeredLabel,
      @NonNull ImageView icAttention, @NonNull TextView lastStatusLabel,
      @NonNull GuardianSeekBar panicSeekBar, @NonNull LottieAnimationView panicSilence,
      @NonNull LottieAnimationView panicSound, @NonNull TextView problemsText,
      @NonNull TextView reconnectButton, @NonNull LoadingProgressBar reconnectProgressBar,
      @NonNull TextView reconnectText, @NonNull ConstraintLayout reconnectionContainer,
      @NonNull ConstraintLayout warningContainer, @NonNull ImageView warningIcon,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.alarmButtons = alarmButtons;
    this.alarmLabelTxt = alarmLabelTxt;
    this.alarmProblemLabel = alarmProblemLabel;
    this.alarmTriggeredLabel = alarmTriggeredLabel;
    this.buttonsBarrier = buttonsBarrier;
    this.eletricfierButtons = eletricfierButtons;
    this.eletricfierContent = eletricfierContent;
    this.eletricfierTriggeredLabel = eletricfierTriggeredLabel;
    this.icAttention = icAttention;
    this.lastStatusLabel = lastStatusLabel;
    this.panicSeekBar = panicSeekBar;
    this.panicSilence = panicSilence;
    this.panicSound = panicSound;
    this.problemsText = problemsText;
    this.reconnectButton = reconnectButton;
    this.reconnectProgressBar = reconnectProgressBar;
    this.reconnectText = reconnectText;
    this.reconnectionContainer = reconnectionContainer;
    this.warningContainer = warningContainer;
    this.warningIcon = warningIcon;
    this.warningText = warningText;
  }

  /**
   * Returns the top view of the inflated layout, the object a caller attaches to the screen.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * container; use the three-argument form when a parent is known.
   */
  @NonNull
  public static ItemEletricfierContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to LayoutInflater only to build the root's layout parameters; attaching is
   * done afterwards with addView, and only when attachToParent is true. If attachToParent is true,
   * parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ItemEletricfierContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so inflate returns the layout root itself rather than the
    // parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.item_eletricfier_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout; the root must be a ConstraintLayout or the
   * casts below throw ClassCastException, and the children are searched beneath it in a fixed
   * order.
   */
  @NonNull
  public static ItemEletricfierContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id is reassigned before every lookup, so when a check fails and control leaves this block it
    // still holds the ID that was not found.
    missingId: {
      id = R.id.alarmButtons;
      View alarmButtons = ViewBindings.findChildViewById(rootView, id);
      if (alarmButtons == null) {
        break missingId;
      }
      // The include's root is passed to that class's own bind; any exception it throws propagates
      // out of this method unchanged.
      ItemEletricfierAlarmButtonsBinding binding_alarmButtons = ItemEletricfierAlarmButtonsBinding.bind(alarmButtons);

      id = R.id.alarmLabelTxt;
      TextView alarmLabelTxt = ViewBindings.findChildViewById(rootView, id);
      if (alarmLabelTxt == null) {
        break missingId;
      }

      id = R.id.alarmProblemLabel;
      LinearLayout alarmProblemLabel = ViewBindings.findChildViewById(rootView, id);
      if (alarmProblemLabel == null) {
        break missingId;
      }

      id = R.id.alarmTriggeredLabel;
      LinearLayout alarmTriggeredLabel = ViewBindings.findChildViewById(rootView, id);
      if (alarmTriggeredLabel == null) {
        break missingId;
      }

      id = R.id.buttonsBarrier;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
        break missingId;
      }

      id = R.id.eletricfierButtons;
      View eletricfierButtons = ViewBindings.findChildViewById(rootView, id);
      if (eletricfierButtons == null) {
        break missingId;
      }
      // If a view inside the shock-buttons include is missing, that bind throws a
      // NullPointerException naming the inner ID, such as activateView, and this method never
      // returns.
      ItemEletricfierShockButtonsBinding binding_eletricfierButtons = ItemEletricfierShockButtonsBinding.bind(eletricfierButtons);

      // The root doubles as this field; no lookup or null check is needed because the searches
      // above already went through rootView.
      ConstraintLayout eletricfierContent = (ConstraintLayout) rootView;

      id = R.id.eletricfierTriggeredLabel;
      LinearLayout eletricfierTriggeredLabel = ViewBindings.findChildViewById(rootView, id);
      if (eletricfierTriggeredLabel == null) {
        break missingId;
      }

      id = R.id.icAttention;
      ImageView icAttention = ViewBindings.findChildViewById(rootView, id);
      if (icAttention == null) {
        break missingId;
      }

      id = R.id.lastStatusLabel;
      TextView lastStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (lastStatusLabel == null) {
        break missingId;
      }

      id = R.id.panicSeekBar;
      GuardianSeekBar panicSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (panicSeekBar == null) {
        break missingId;
      }

      id = R.id.panicSilence;
      LottieAnimationView panicSilence = ViewBindings.findChildViewById(rootView, id);
      if (panicSilence == null) {
        break missingId;
      }

      id = R.id.panicSound;
      LottieAnimationView panicSound = ViewBindings.findChildViewById(rootView, id);
      if (panicSound == null) {
        break missingId;
      }

      id = R.id.problemsText;
      TextView problemsText = ViewBindings.findChildViewById(rootView, id);
      if (problemsText == null) {
        break missingId;
      }

      id = R.id.reconnectButton;
      TextView reconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (reconnectButton == null) {
        break missingId;
      }

      id = R.id.reconnectProgressBar;
      LoadingProgressBar reconnectProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (reconnectProgressBar == null) {
        break missingId;
      }

      id = R.id.reconnectText;
      TextView reconnectText = ViewBindings.findChildViewById(rootView, id);
      if (reconnectText == null) {
        break missingId;
      }

      id = R.id.reconnectionContainer;
      ConstraintLayout reconnectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (reconnectionContainer == null) {
        break missingId;
      }

      id = R.id.warningContainer;
      ConstraintLayout warningContainer = ViewBindings.findChildViewById(rootView, id);
      if (warningContainer == null) {
        break missingId;
      }

      id = R.id.warningIcon;
      ImageView warningIcon = ViewBindings.findChildViewById(rootView, id);
      if (warningIcon == null) {
        break missingId;
      }

      id = R.id.warningText;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view; the root is cast a second time here for
      // the private rootView field.
      return new ItemEletricfierContentBinding((ConstraintLayout) rootView, binding_alarmButtons,
          alarmLabelTxt, alarmProblemLabel, alarmTriggeredLabel, buttonsBarrier,
          binding_eletricfierButtons, eletricfierContent, eletricfierTriggeredLabel, icAttention,
          lastStatusLabel, panicSeekBar, panicSilence, panicSound, problemsText, reconnectButton,
          reconnectProgressBar, reconnectText, reconnectionContainer, warningContainer, warningIcon,
          warningText);
    }
    // Only the first failed ID is reported: if both panicSound and warningText are absent, the
    // search stops at panicSound and its full resource name, with package, type and entry, goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required child fails here at bind time, instead of leaving a null field
    // to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
