/*
 * Binds the wrappable chip layout, whose only bound view is its root MaterialButton. bind needs no
 * child lookups: it casts the root and stores it in both the private root field and the public
 * wrappableChip field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class ItemWrappableChipBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  @NonNull
  public final MaterialButton wrappableChip;

  private ItemWrappableChipBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton wrappableChip) {
    this.rootView = rootView;
    this.wrappableChip = wrappableChip;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWrappableChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWrappableChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_wrappable_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWrappableChipBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so this check is what stops a null rootView from producing a
    // binding whose non-null fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialButton throws ClassCastException here.
    MaterialButton wrappableChip = (MaterialButton) rootView;

    return new ItemWrappableChipBinding((MaterialButton) rootView, wrappableChip);
  }
}
