/*
 * Binds the item_card_header layout, a LinearLayout holding a title, a group label, a device icon,
 * a LoadingProgressBar and two ImageButtons. inflate builds the tree from the layout and hands it
 * to bind. bind resolves the children by id in a fixed order and stops at the first one that is
 * absent, throwing with that id's resource name. When all are present it returns a binding whose
 * fields reach each view directly.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;

public final class ItemCardHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * This is the same object as rootView, because bind gets it by casting the root rather than by
     * an id lookup. getRoot and cardHeader therefore return one LinearLayout.
     */
    @NonNull
    public final LinearLayout cardHeader;

    @NonNull
    public final TextView cardTitleText;

    @NonNull
    public final ImageView deviceIcon;

    @NonNull
    public final TextView groupNameLabel;

    @NonNull
    public final LoadingProgressBar loadingProgressBar;

    @NonNull
    public final ImageButton optionsButton;

    @NonNull
    public final ImageButton playAllButton;

    private ItemCardHeaderBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout cardHeader, @NonNull TextView cardTitleText,
            @NonNull ImageView deviceIcon, @NonNull TextView groupNameLabel,
            @NonNull LoadingProgressBar loadingProgressBar, @NonNull ImageButton optionsButton,
            @NonNull ImageButton playAllButton) {
        this.rootView = rootView;
        this.cardHeader = cardHeader;
        this.cardTitleText = cardTitleText;
        this.deviceIcon = deviceIcon;
        this.groupNameLabel = groupNameLabel;
        this.loadingProgressBar = loadingProgressBar;
        this.optionsButton = optionsButton;
        this.playAllButton = playAllButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCardHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCardHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching applies the parent's layout parameters.
        // The attach step below runs only when asked for and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_card_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCardHeaderBinding bind(@NonNull View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        missingId: {
            // The root is cast before any search, so a root that is not a LinearLayout throws
            // ClassCastException before any child lookup runs.
            LinearLayout cardHeader = (LinearLayout) rootView;

            id = R.id.cardTitleText;
            TextView cardTitleText = ViewBindings.findChildViewById(rootView, id);
            if (cardTitleText == null) {
                break missingId;
            }

            id = R.id.deviceIcon;
            ImageView deviceIcon = ViewBindings.findChildViewById(rootView, id);
            if (deviceIcon == null) {
                break missingId;
            }

            id = R.id.groupNameLabel;
            TextView groupNameLabel = ViewBindings.findChildViewById(rootView, id);
            if (groupNameLabel == null) {
                break missingId;
            }

            id = R.id.loadingProgressBar;
            // findChildViewById returns a result of the assigned variable's type. A view with this
            // id that is not a LoadingProgressBar therefore throws ClassCastException instead of
            // reaching the missing-view path.
            LoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgressBar == null) {
                break missingId;
            }

            id = R.id.optionsButton;
            ImageButton optionsButton = ViewBindings.findChildViewById(rootView, id);
            if (optionsButton == null) {
                break missingId;
            }

            id = R.id.playAllButton;
            ImageButton playAllButton = ViewBindings.findChildViewById(rootView, id);
            if (playAllButton == null) {
                break missingId;
            }

            return new ItemCardHeaderBinding((LinearLayout) rootView, cardHeader, cardTitleText,
                    deviceIcon, groupNameLabel, loadingProgressBar, optionsButton, playAllButton);
        }
        // id holds whichever lookup broke out. Example: with every view present except
        // optionsButton, id is R.id.optionsButton, and the lookup for playAllButton never runs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
