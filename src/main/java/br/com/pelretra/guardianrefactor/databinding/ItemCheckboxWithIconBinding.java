/*
 * Binds item_checkbox_with_icon, a ConstraintLayout that pairs a MaterialCheckBox with an icon and
 * a text label, using the AppCompat view classes. inflate creates the tree and delegates to bind.
 * bind resolves the three children by id in order and throws on the first one that is absent.
 * Otherwise it returns a binding holding them together with the root.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class ItemCheckboxWithIconBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialCheckBox itemCheckbox;

    @NonNull
    public final AppCompatImageView itemIcon;

    @NonNull
    public final AppCompatTextView itemText;

    private ItemCheckboxWithIconBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialCheckBox itemCheckbox, @NonNull AppCompatImageView itemIcon,
            @NonNull AppCompatTextView itemText) {
        this.rootView = rootView;
        this.itemCheckbox = itemCheckbox;
        this.itemIcon = itemIcon;
        this.itemText = itemText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCheckboxWithIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCheckboxWithIconBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching gives the root its layout parameters. The
        // explicit addView afterwards needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.item_checkbox_with_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCheckboxWithIconBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        // The labeled block lets any failed lookup jump straight to the error, with id recording
        // which view was not found.
        missingId: {
            id = R.id.itemCheckbox;
            MaterialCheckBox itemCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (itemCheckbox == null) {
                break missingId;
            }

            id = R.id.itemIcon;
            AppCompatImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
            if (itemIcon == null) {
                break missingId;
            }

            id = R.id.itemText;
            AppCompatTextView itemText = ViewBindings.findChildViewById(rootView, id);
            if (itemText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only once all three children are found, so a
            // root of another class fails at this point.
            return new ItemCheckboxWithIconBinding((ConstraintLayout) rootView, itemCheckbox,
                    itemIcon, itemText);
        }
        // Example: if itemIcon is absent, id equals R.id.itemIcon, and its full resource name goes
        // into the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
