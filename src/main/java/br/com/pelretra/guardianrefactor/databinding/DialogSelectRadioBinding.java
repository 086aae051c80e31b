/*
 * Binds the dialog_select_radio layout, whose root is a LinearLayout, to typed fields: inflate
 * creates the tree and passes its root to bind, which finds the title text view and the
 * RecyclerView among its children. A missing child stops bind with a NullPointerException naming
 * that ID.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogSelectRadioBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final AppCompatTextView dialogTitle;
    public final RecyclerView itemsList;
    /**
     * Holds the root LinearLayout itself, not a child; bind assigns the cast root here, so this
     * field and getRoot() are one object.
     */
    public final LinearLayout layoutBitrate;

    private DialogSelectRadioBinding(
        @NonNull LinearLayout rootView,
        @NonNull AppCompatTextView dialogTitle,
        @NonNull RecyclerView itemsList,
        @NonNull LinearLayout layoutBitrate
    ) {
        this.rootView = rootView;
        this.dialogTitle = dialogTitle;
        this.itemsList = itemsList;
        this.layoutBitrate = layoutBitrate;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSelectRadioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSelectRadioBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Layout params come from parent when one is given; attaching happens below only when
        // asked, and then parent must be non-null.
        View root = inflater.inflate(R.layout.dialog_select_radio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSelectRadioBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so if dialogTitle is found but itemsList is not, the
        // thrown message names itemsList.
        int id;
        id = R.id.dialogTitle;
        AppCompatTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
        if (dialogTitle != null) {
            id = R.id.itemsList;
            RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
            if (itemsList != null) {
                // Taken from the root by cast, as findChildViewById does not match the root view;
                // a root that is not a LinearLayout throws ClassCastException here.
                LinearLayout layoutBitrate = (LinearLayout) rootView;
                return new DialogSelectRadioBinding(
                    (LinearLayout) rootView,
                    dialogTitle,
                    itemsList,
                    layoutBitrate
                );
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
