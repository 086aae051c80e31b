/*
 * Wraps the dialog_select_network layout: inflate builds the view tree and passes its root to
 * bind, which finds each required child by ID and stores it in a public final field. The root must
 * be a SwipeRefreshLayout, and it appears both through getRoot and as the swipeRefreshLayout
 * field. If a required child is absent, bind stops at the first missing one and throws a
 * NullPointerException naming its ID, so an instance only exists with every field set.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogSelectNetworkBinding implements ViewBinding {
    /**
     * Held as a SwipeRefreshLayout because bind casts the given view to that type; the same object
     * also sits in swipeRefreshLayout.
     */
    private final SwipeRefreshLayout rootView;

    public final AppCompatImageButton closeButton;
    public final Group errorGroup;
    public final AppCompatImageView exclamationImage;
    public final Group listGroup;
    public final AppCompatTextView networkMessage;
    public final RecyclerView networksRecyclerView;
    public final AppCompatImageButton reloadButton;
    /**
     * Not looked up among the children: bind assigns the root view itself here, so this field and
     * getRoot() are one object.
     */
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final AppCompatTextView titleView;
    public final AppCompatTextView warningText;

    /**
     * Private, so instances come only from bind, which has already checked every argument against
     * null.
     */
    private DialogSelectNetworkBinding(
        @NonNull SwipeRefreshLayout rootView,
        @NonNull AppCompatImageButton closeButton,
        @NonNull Group errorGroup,
        @NonNull AppCompatImageView exclamationImage,
        @NonNull Group listGroup,
        @NonNull AppCompatTextView networkMessage,
        @NonNull RecyclerView networksRecyclerView,
        @NonNull AppCompatImageButton reloadButton,
        @NonNull SwipeRefreshLayout swipeRefreshLayout,
        @NonNull AppCompatTextView titleView,
        @NonNull AppCompatTextView warningText
    ) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.errorGroup = errorGroup;
        this.exclamationImage = exclamationImage;
        this.listGroup = listGroup;
        this.networkMessage = networkMessage;
        this.networksRecyclerView = networksRecyclerView;
        this.reloadButton = reloadButton;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.titleView = titleView;
        this.warningText = warningText;
    }

    @NonNull
    @Override
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSelectNetworkBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSelectNetworkBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // parent is passed only so the inflater can build layout params suited to it; attaching is
        // left to the step below, so the view is added at most once.
        View root = inflater.inflate(R.layout.dialog_select_network, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSelectNetworkBinding bind(@NonNull View rootView) {
        // id always holds the ID being tried, and each lookup sits inside the success branch of
        // the one before, so falling out of the nesting leaves id at the first missing view.
        // Example: with closeButton and errorGroup found but exclamationImage absent, the message
        // names exclamationImage.
        int id;
        id = R.id.closeButton;
        AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton != null) {
            id = R.id.errorGroup;
            Group errorGroup = ViewBindings.findChildViewById(rootView, id);
            if (errorGroup != null) {
                id = R.id.exclamationImage;
                AppCompatImageView exclamationImage = ViewBindings.findChildViewById(rootView, id);
                if (exclamationImage != null) {
                    id = R.id.listGroup;
                    Group listGroup = ViewBindings.findChildViewById(rootView, id);
                    if (listGroup != null) {
                        id = R.id.networkMessage;
                        AppCompatTextView networkMessage = ViewBindings.findChildViewById(rootView, id);
                        if (networkMessage != null) {
                            id = R.id.networksRecyclerView;
                            RecyclerView networksRecyclerView = ViewBindings.findChildViewById(rootView, id);
                            if (networksRecyclerView != null) {
                                id = R.id.reloadButton;
                                AppCompatImageButton reloadButton = ViewBindings.findChildViewById(rootView, id);
                                if (reloadButton != null) {
                                    // Cast rather than searched for, since findChildViewById looks
                                    // only below the given view; a root of any other type throws
                                    // ClassCastException here.
                                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;
                                    id = R.id.titleView;
                                    AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
                                    if (titleView != null) {
                                        id = R.id.warningText;
                                        AppCompatTextView warningText = ViewBindings.findChildViewById(rootView, id);
                                        if (warningText != null) {
                                            return new DialogSelectNetworkBinding(
                                                (SwipeRefreshLayout) rootView,
                                                closeButton, errorGroup, exclamationImage, listGroup,
                                                networkMessage, networksRecyclerView, reloadButton,
                                                swipeRefreshLayout, titleView, warningText
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null; the numeric ID is turned into
        // its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
