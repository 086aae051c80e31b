/*
 * Binds item_color_selector, a RelativeLayout root holding a color icon and a color name label.
 * The root is exposed twice, as rootView and as colorItem, because bind casts it rather than
 * looking it up. inflate builds the tree and calls bind, which throws naming the first child id it
 * could not find.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemColorSelectorBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView colorIcon;

    /**
     * Refers to the same RelativeLayout as getRoot, since bind takes it from the root cast.
     */
    @NonNull
    public final RelativeLayout colorItem;

    @NonNull
    public final TextView colorName;

    private ItemColorSelectorBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView colorIcon, @NonNull RelativeLayout colorItem,
            @NonNull TextView colorName) {
        this.rootView = rootView;
        this.colorIcon = colorIcon;
        this.colorItem = colorItem;
        this.colorName = colorName;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemColorSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemColorSelectorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching happens below, when requested, and
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.item_color_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemColorSelectorBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        missingId: {
            id = R.id.colorIcon;
            ImageView colorIcon = ViewBindings.findChildViewById(rootView, id);
            if (colorIcon == null) {
                break missingId;
            }

            // The cast sits between the two lookups, so a root that is not a RelativeLayout throws
            // ClassCastException after colorIcon is found and before colorName is searched.
            RelativeLayout colorItem = (RelativeLayout) rootView;

            id = R.id.colorName;
            TextView colorName = ViewBindings.findChildViewById(rootView, id);
            if (colorName == null) {
                break missingId;
            }

            return new ItemColorSelectorBinding((RelativeLayout) rootView, colorIcon, colorItem,
                    colorName);
        }
        // Example: if colorIcon is found but colorName is not, id equals R.id.colorName, and the
        // message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
