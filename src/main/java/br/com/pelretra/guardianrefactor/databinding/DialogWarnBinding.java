/*
 * Binds the dialog_warn layout to a checkbox and a content TextView; inflate builds the tree and
 * bind looks up both children in turn, throwing a NullPointerException naming the first one
 * absent.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class DialogWarnBinding implements ViewBinding {
    /**
     * Kept as a plain View because bind does not cast the root, so this binding fixes no layout
     * type for it.
     */
    private final View rootView;

    public final MaterialCheckBox checkbox;
    public final TextView contentText;

    private DialogWarnBinding(
        @NonNull View rootView,
        @NonNull MaterialCheckBox checkbox,
        @NonNull TextView contentText
    ) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.contentText = contentText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWarnBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWarnBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // parent only supplies layout params here; when attachToParent is true, addView is called
        // on it, so it must be non-null.
        View root = inflater.inflate(R.layout.dialog_warn, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWarnBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.checkbox;
        MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
        // Each lookup exits at once on null instead of nesting, so checkbox is checked before
        // contentText and a layout missing both reports checkbox.
        if (checkbox == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.contentText;
        TextView contentText = ViewBindings.findChildViewById(rootView, id);
        if (contentText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Reached only after both lookups succeed, so the constructor never receives null.
        return new DialogWarnBinding(rootView, checkbox, contentText);
    }
}
