/*
 * Binds the item_alarm_content layout: its labels, warning and reconnection areas, panic controls
 * and two buttons become typed final fields. The nested alarmButtons child gets its own
 * ItemAlarmButtonsBinding. inflate creates the tree and passes the root to bind. bind checks the
 * ids in a fixed order and either builds the holder or throws with the first absent id. Fields are
 * set once in the constructor, so a holder refers to the views of one inflated tree.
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
import com.google.android.material.button.MaterialButton;

public final class ItemAlarmContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a view but a binding for the child found under R.id.alarmButtons; that child's own inner
   * views are reached through this object's fields.
   */
  @NonNull
  public final ItemAlarmButtonsBinding alarmButtons;

  /**
   * Same object as rootView: the root carries this id and is taken by a cast, since
   * ViewBindings.findChildViewById searches only beneath the root.
   */
  @NonNull
  public final ConstraintLayout alarmContent;

  @NonNull
  public final TextView alarmLabelTxt;

  @NonNull
  public final LinearLayout alarmProblemLabel;

  @NonNull
  public final TextView alarmProblemText;

  @NonNull
  public final LinearLayout alarmTriggeredLabel;

  /**
   * A Barrier is itself a view inside the ConstraintLayout, so it is looked up and required like
   * any other child.
   */
  @NonNull
  public final Barrier buttonsBarrier;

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
  public final MaterialButton partitionsButton;

  @NonNull
  public final TextView reconnectButton;

  @NonNull
  public final LoadingProgressBar reconnectProgressBar;

  @NonNull
  public final TextView reconnectText;

  @NonNull
  public final ConstraintLayout reconnectionContainer;

  @NonNull
  public final MaterialButton sectorsButton;

  @NonNull
  public final ConstraintLayout warningContainer;

  @NonNull
  public final ImageView warningIcon;

  @NonNull
  public final TextView warningText;

  /**
   * Private, so instances come only from bind, which passes every argument after checking it is
   * non-null.
   */
  private ItemAlarmContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemAlarmButtonsBinding alarmButtons, @NonNull ConstraintLayout alarmContent,
      @NonNull TextView alarmLabelTxt, @NonNull LinearLayout alarmProblemLabel,
      @NonNull TextView alarmProblemText, @NonNull LinearLayout alarmTriggeredLabel,
      @NonNull Barrier buttonsBarrier, @NonNull ImageView icAttention,
      @NonNull TextView lastStatusLabel, @NonNull GuardianSeekBar panicSeekBar,
      @NonNull LottieAnimationView panicSilence, @NonNull LottieAnimationView panicSound,
      @NonNull MaterialButton partitionsButton, @NonNull TextView reconnectButton,
      @NonNull LoadingProgressBar reconnectProgressBar, @NonNull TextView reconnectText,
      @NonNull ConstraintLayout reconnectionContainer, @NonNull MaterialButton sectorsButton,
      @NonNull ConstraintLayout warningContainer, @NonNull ImageView warningIcon,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.alarmButtons = alarmButtons;
    this.alarmContent = alarmContent;
    this.alarmLabelTxt = alarmLabelTxt;
    this.alarmProblemLabel = alarmProblemLabel;
    this.alarmProblemText = alarmProblemText;
    this.alarmTriggeredLabel = alarmTriggeredLabel;
    this.buttonsBarrier = buttonsBarrier;
    this.icAttention = icAttention;
    this.lastStatusLabel = lastStatusLabel;
    this.panicSeekBar = panicSeekBar;
    this.panicSilence = panicSilence;
    this.panicSound = panicSound;
    this.partitionsButton = partitionsButton;
    this.reconnectButton = reconnectButton;
    this.reconnectProgressBar = reconnectProgressBar;
    this.reconnectText = reconnectText;
    this.reconnectionContainer = reconnectionContainer;
    this.sectorsButton = sectorsButton;
    this.warningContainer = warningContainer;
    this.warningIcon = warningIcon;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false applies the parent's layout parameters without attaching.
    // Attaching happens below only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_alarm_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block gives every failed lookup one exit to the error path below, with id
    // already set to the id that was searched.
    missingId: {
      // alarmButtons is checked first, so its absence is reported before any other child of this
      // layout.
      id = R.id.alarmButtons;
      View alarmButtons = ViewBindings.findChildViewById(rootView, id);
      if (alarmButtons == null) {
        break missingId;
      }
      // If this nested bind throws, the exception leaves this method at once, before the remaining
      // children here are checked.
      ItemAlarmButtonsBinding binding_alarmButtons = ItemAlarmButtonsBinding.bind(alarmButtons);

      // The cast comes after the alarmButtons lookup, so a missing alarmButtons is reported even
      // when the root has the wrong type. Otherwise a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      ConstraintLayout alarmContent = (ConstraintLayout) rootView;

      id = R.id.alarmLabelTxt;
      // findChildViewById returns the match cast to the declared type, so a view with this id but
      // another class ends in ClassCastException, not in the missing-view error.
      TextView alarmLabelTxt = ViewBindings.findChildViewById(rootView, id);
      if (alarmLabelTxt == null) {
        break missingId;
      }

      id = R.id.alarmProblemLabel;
      LinearLayout alarmProblemLabel = ViewBindings.findChildViewById(rootView, id);
      if (alarmProblemLabel == null) {
        break missingId;
      }

      id = R.id.alarmProblemText;
      TextView alarmProblemText = ViewBindings.findChildViewById(rootView, id);
      if (alarmProblemText == null) {
        break missingId;
      }

      id = R.id.alarm_triggered_label;
      LinearLayout alarmTriggeredLabel = ViewBindings.findChildViewById(rootView, id);
      if (alarmTriggeredLabel == null) {
        break missingId;
      }

      id = R.id.buttonsBarrier;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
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

      id = R.id.partitionsButton;
      MaterialButton partitionsButton = ViewBindings.findChildViewById(rootView, id);
      if (partitionsButton == null) {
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

      id = R.id.sectorsButton;
      MaterialButton sectorsButton = ViewBindings.findChildViewById(rootView, id);
      if (sectorsButton == null) {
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

      // The root is passed twice, as rootView and as alarmContent, and both refer to the same
      // object.
      return new ItemAlarmContentBinding((ConstraintLayout) rootView, binding_alarmButtons,
          alarmContent, alarmLabelTxt, alarmProblemLabel, alarmProblemText, alarmTriggeredLabel,
          buttonsBarrier, icAttention, lastStatusLabel, panicSeekBar, panicSilence, panicSound,
          partitionsButton, reconnectButton, reconnectProgressBar, reconnectText,
          reconnectionContainer, sectorsButton, warningContainer, warningIcon, warningText);
    }
    // id holds the id of the first failing lookup. For example, if only warningIcon is absent,
    // every earlier check passes, id is R.id.warningIcon, and warningText is never looked up.
    // getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
