/*
 * Binds item_config_channel_list, a ConstraintLayout showing a channel name, a snapshot image, an
 * end icon and a divider. inflate creates the view tree and hands it to bind. bind resolves the
 * four children by id in order, stops at the first one missing and throws with that resource name.
 * When all are found, the binding keeps each view in a public final field next to the root.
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

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemConfigChannelListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView channelName;

    /**
     * Typed as a plain View, so the divider can be any view class in the layout.
     */
    @NonNull
    public final View dividerChannelList;

    @NonNull
    public final AppCompatImageView endIcon;

    @NonNull
    public final ShapeableImageView snapshotImage;

    private ItemConfigChannelListBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView channelName, @NonNull View dividerChannelList,
            @NonNull AppCompatImageView endIcon, @NonNull ShapeableImageView snapshotImage) {
        this.rootView = rootView;
        this.channelName = channelName;
        this.dividerChannelList = dividerChannelList;
        this.endIcon = endIcon;
        this.snapshotImage = snapshotImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemConfigChannelListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemConfigChannelListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but not attaching applies the parent's layout parameters. The
        // later addView needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.item_config_channel_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemConfigChannelListBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        // Each failed lookup leaves the block with id naming the missing view. Success falls
        // through to the return, and failure reaches the exception below.
        missingId: {
            id = R.id.channelName;
            AppCompatTextView channelName = ViewBindings.findChildViewById(rootView, id);
            if (channelName == null) {
                break missingId;
            }

            id = R.id.dividerChannelList;
            View dividerChannelList = ViewBindings.findChildViewById(rootView, id);
            if (dividerChannelList == null) {
                break missingId;
            }

            id = R.id.endIcon;
            AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
            if (endIcon == null) {
                break missingId;
            }

            // snapshotImage is searched last, so the error reports it only after channelName,
            // dividerChannelList and endIcon have all been found.
            id = R.id.snapshotImage;
            ShapeableImageView snapshotImage = ViewBindings.findChildViewById(rootView, id);
            if (snapshotImage == null) {
                break missingId;
            }

            // Casting the root happens only after all four children exist, so a root of the wrong
            // class fails here rather than earlier.
            return new ItemConfigChannelListBinding((ConstraintLayout) rootView, channelName,
                    dividerChannelList, endIcon, snapshotImage);
        }
        // Example: with endIcon absent, id holds R.id.endIcon, and snapshotImage is never searched
        // before the exception is thrown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
