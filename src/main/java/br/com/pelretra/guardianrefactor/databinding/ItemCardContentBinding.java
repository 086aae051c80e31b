/*
 * Binds the item_card_content layout, a LinearLayout holding two TextViews named itemContent and
 * itemTitle. inflate creates the view tree and passes it to bind. bind finds each child by id and
 * returns a binding that holds all three views. If a child is absent, bind throws and names the
 * first id it could not find.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemCardContentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView itemContent;

    @NonNull
    public final TextView itemTitle;

    private ItemCardContentBinding(@NonNull LinearLayout rootView, @NonNull TextView itemContent,
            @NonNull TextView itemTitle) {
        this.rootView = rootView;
        this.itemContent = itemContent;
        this.itemTitle = itemTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCardContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCardContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters here. Adding the view to the parent is a
        // separate step, taken only when attachToParent is true, and that needs a non-null parent.
        View root = inflater.inflate(R.layout.item_card_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCardContentBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        // A failed lookup breaks out of this block with id still holding the view that was
        // missing. The return is reached only when both lookups succeed.
        missingId: {
            id = R.id.itemContent;
            TextView itemContent = ViewBindings.findChildViewById(rootView, id);
            if (itemContent == null) {
                break missingId;
            }

            id = R.id.itemTitle;
            TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
            // Example: if itemContent is found but itemTitle is not, id equals R.id.itemTitle at
            // this break, so the error message names itemTitle.
            if (itemTitle == null) {
                break missingId;
            }

            return new ItemCardContentBinding((LinearLayout) rootView, itemContent, itemTitle);
        }
        // getResourceName turns the numeric id into its package:type/entry name, which makes the
        // exception readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
