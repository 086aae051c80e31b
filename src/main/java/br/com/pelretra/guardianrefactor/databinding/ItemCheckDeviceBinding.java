/*
 * Binds item_check_device, a ConstraintLayout holding a CheckBox, a name label, a bottom line and
 * a separate clickable area. inflate creates the view and passes it to bind. bind looks up the
 * four children by id in order and throws, naming the first id it could not find. When all are
 * present it returns a binding that keeps each one in a field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemCheckDeviceBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Held as a plain View, so any view class under this id satisfies bind.
     */
    @NonNull
    public final View bottomLine;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final View clickableArea;

    @NonNull
    public final TextView name;

    private ItemCheckDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomLine,
            @NonNull CheckBox checkbox, @NonNull View clickableArea, @NonNull TextView name) {
        this.rootView = rootView;
        this.bottomLine = bottomLine;
        this.checkbox = checkbox;
        this.clickableArea = clickableArea;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCheckDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCheckDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes the layout parameters, but attaching is a separate manual step. That
        // step runs only when attachToParent is true and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_check_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCheckDeviceBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        // A missing child breaks out here with id unchanged. Views after it in the order are never
        // searched.
        missingId: {
            id = R.id.bottomLine;
            View bottomLine = ViewBindings.findChildViewById(rootView, id);
            if (bottomLine == null) {
                break missingId;
            }

            id = R.id.checkbox;
            CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.clickableArea;
            View clickableArea = ViewBindings.findChildViewById(rootView, id);
            if (clickableArea == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            return new ItemCheckDeviceBinding((ConstraintLayout) rootView, bottomLine, checkbox,
                    clickableArea, name);
        }
        // Example: with checkbox absent, id holds R.id.checkbox, and the exception names that id
        // even if clickableArea and name are missing too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
