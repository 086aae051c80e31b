/*
 * Binds the dialog_video_advance layout, a LinearLayout root holding one RecyclerView, to typed
 * fields; inflate creates the tree and bind resolves the list, throwing a NullPointerException
 * with the list's resource name if it is absent.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogVideoAdvanceBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final RecyclerView rvVideoAdvance;

    private DialogVideoAdvanceBinding(
        @NonNull LinearLayout rootView,
        @NonNull RecyclerView rvVideoAdvance
    ) {
        this.rootView = rootView;
        this.rvVideoAdvance = rvVideoAdvance;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogVideoAdvanceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogVideoAdvanceBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The inflater gets parent only for layout params and addView does the attaching, so with
        // attachToParent true parent must be non-null.
        View root = inflater.inflate(R.layout.dialog_video_advance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogVideoAdvanceBinding bind(@NonNull View rootView) {
        // The only child lookup, so a failure message can only name this ID.
        int id = R.id.rvVideoAdvance;
        RecyclerView rvVideoAdvance = ViewBindings.findChildViewById(rootView, id);
        if (rvVideoAdvance == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root is cast without a check, so bind fails with ClassCastException when given a
        // view that is not a LinearLayout.
        return new DialogVideoAdvanceBinding((LinearLayout) rootView, rvVideoAdvance);
    }
}
