/*
 * Binds item_channel_to_select, a ConstraintLayout with a channel image, a name label, a check
 * icon, a LoadingProgressBar, an update button shown as an ImageView and a plain white view.
 * inflate builds the tree and calls bind. bind resolves the six children by id in order, and the
 * first one absent ends the search with an exception naming it. Otherwise every view is stored in
 * a public final field so callers can use it without further lookups.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemChannelToSelectBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * ShapeableImageView comes from the Material components library, so the layout must declare
     * this exact class, or a subclass, under this id.
     */
    @NonNull
    public final ShapeableImageView channelImage;

    @NonNull
    public final TextView channelNameChip;

    @NonNull
    public final ImageView iconCheck;

    @NonNull
    public final LoadingProgressBar loadingProgressBar;

    @NonNull
    public final ImageView updateSnapshotButton;

    @NonNull
    public final View whiteView;

    private ItemChannelToSelectBinding(@NonNull ConstraintLayout rootView,
            @NonNull ShapeableImageView channelImage, @NonNull TextView channelNameChip,
            @NonNull ImageView iconCheck, @NonNull LoadingProgressBar loadingProgressBar,
            @NonNull ImageView updateSnapshotButton, @NonNull View whiteView) {
        this.rootView = rootView;
        this.channelImage = channelImage;
        this.channelNameChip = channelNameChip;
        this.iconCheck = iconCheck;
        this.loadingProgressBar = loadingProgressBar;
        this.updateSnapshotButton = updateSnapshotButton;
        this.whiteView = whiteView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemChannelToSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemChannelToSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but false applies the parent's layout parameters without
        // adding the view. The view is attached only below, so attachToParent needs a parent that
        // is not null.
        View root = inflater.inflate(R.layout.item_channel_to_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemChannelToSelectBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        // Each lookup sets id before searching, so whichever lookup breaks out leaves id pointing
        // at the view that was not found.
        missingId: {
            id = R.id.channelImage;
            ShapeableImageView channelImage = ViewBindings.findChildViewById(rootView, id);
            if (channelImage == null) {
                break missingId;
            }

            id = R.id.channelNameChip;
            TextView channelNameChip = ViewBindings.findChildViewById(rootView, id);
            if (channelNameChip == null) {
                break missingId;
            }

            id = R.id.iconCheck;
            ImageView iconCheck = ViewBindings.findChildViewById(rootView, id);
            if (iconCheck == null) {
                break missingId;
            }

            id = R.id.loadingProgressBar;
            // The generic return takes the variable's type. A view with this id that is not a
            // LoadingProgressBar throws ClassCastException here instead of being reported as
            // missing.
            LoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgressBar == null) {
                break missingId;
            }

            id = R.id.updateSnapshotButton;
            ImageView updateSnapshotButton = ViewBindings.findChildViewById(rootView, id);
            if (updateSnapshotButton == null) {
                break missingId;
            }

            id = R.id.whiteView;
            View whiteView = ViewBindings.findChildViewById(rootView, id);
            if (whiteView == null) {
                break missingId;
            }

            // The ConstraintLayout cast happens only after all six children are found, so a root
            // of the wrong class is detected last.
            return new ItemChannelToSelectBinding((ConstraintLayout) rootView, channelImage,
                    channelNameChip, iconCheck, loadingProgressBar, updateSnapshotButton,
                    whiteView);
        }
        // Example: if only whiteView is absent, all five earlier lookups succeed, id is
        // R.id.whiteView, and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
