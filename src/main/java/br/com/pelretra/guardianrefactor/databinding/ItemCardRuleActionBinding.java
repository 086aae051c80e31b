/*
 * Binds item_card_rule_action, a CardView holding name and description texts, an option image and
 * two plain views, alphaView and colorView. inflate creates the tree and delegates to bind. bind
 * looks up the five children by id in order and stops at the first one that is absent, throwing an
 * exception with that resource name. Otherwise it returns a binding that keeps every view in a
 * final field.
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

public final class ItemCardRuleActionBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView actionDescription;

    @NonNull
    public final TextView actionName;

    @NonNull
    public final ImageView actionOptionImage;

    /**
     * Declared only as View, so any kind of view with this id satisfies bind.
     */
    @NonNull
    public final View alphaView;

    @NonNull
    public final View colorView;

    private ItemCardRuleActionBinding(@NonNull CardView rootView,
            @NonNull TextView actionDescription, @NonNull TextView actionName,
            @NonNull ImageView actionOptionImage, @NonNull View alphaView,
            @NonNull View colorView) {
        this.rootView = rootView;
        this.actionDescription = actionDescription;
        this.actionName = actionName;
        this.actionOptionImage = actionOptionImage;
        this.alphaView = alphaView;
        this.colorView = colorView;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCardRuleActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCardRuleActionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters without the view being attached. The manual
        // addView runs only for attachToParent and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_card_rule_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCardRuleActionBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        // The first absent id ends the block and later lookups are skipped, so the error names a
        // single view even when several are missing.
        missingId: {
            id = R.id.actionDescription;
            TextView actionDescription = ViewBindings.findChildViewById(rootView, id);
            if (actionDescription == null) {
                break missingId;
            }

            id = R.id.actionName;
            TextView actionName = ViewBindings.findChildViewById(rootView, id);
            if (actionName == null) {
                break missingId;
            }

            id = R.id.actionOptionImage;
            ImageView actionOptionImage = ViewBindings.findChildViewById(rootView, id);
            if (actionOptionImage == null) {
                break missingId;
            }

            id = R.id.alphaView;
            View alphaView = ViewBindings.findChildViewById(rootView, id);
            if (alphaView == null) {
                break missingId;
            }

            id = R.id.colorView;
            View colorView = ViewBindings.findChildViewById(rootView, id);
            if (colorView == null) {
                break missingId;
            }

            // The root is cast to CardView only here, after all five children are found. A root of
            // another class therefore fails with ClassCastException only when every child exists.
            return new ItemCardRuleActionBinding((CardView) rootView, actionDescription, actionName,
                    actionOptionImage, alphaView, colorView);
        }
        // Example: if actionOptionImage is absent, id still equals R.id.actionOptionImage, and its
        // resource name ends up in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
