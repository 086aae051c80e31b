/*
 * Binds the fragment_channel_alerts layout, a ConstraintLayout root, to typed fields for two
 * parallel controls, light and siren, each with its own container, LoadingProgressBar, background
 * image and ImageButton, plus a separate LoadingProgressBar. inflate creates the tree and passes
 * its root to bind, which resolves all nine children in a fixed order and throws a
 * NullPointerException naming the first one it cannot find, so a returned binding never carries a
 * null field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;

public final class FragmentChannelAlertsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout lightLayout;
    /**
     * LoadingProgressBar is the app's own view type; the lookup result is cast to it, so a view of
     * another class under this ID throws ClassCastException in bind.
     */
    public final LoadingProgressBar lightLoader;
    public final ImageView lightStateBackgroundIcon;
    public final ImageButton lightStateIcon;
    public final LoadingProgressBar loadingProgressBar;
    public final ConstraintLayout sirenLayout;
    public final LoadingProgressBar sirenLoader;
    public final ImageView sirenStateBackgroundIcon;
    public final ImageButton sirenStateIcon;

    /**
     * Private, so callers get instances only through inflate or bind.
     */
    private FragmentChannelAlertsBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout lightLayout,
        @NonNull LoadingProgressBar lightLoader,
        @NonNull ImageView lightStateBackgroundIcon,
        @NonNull ImageButton lightStateIcon,
        @NonNull LoadingProgressBar loadingProgressBar,
        @NonNull ConstraintLayout sirenLayout,
        @NonNull LoadingProgressBar sirenLoader,
        @NonNull ImageView sirenStateBackgroundIcon,
        @NonNull ImageButton sirenStateIcon
    ) {
        this.rootView = rootView;
        this.lightLayout = lightLayout;
        this.lightLoader = lightLoader;
        this.lightStateBackgroundIcon = lightStateBackgroundIcon;
        this.lightStateIcon = lightStateIcon;
        this.loadingProgressBar = loadingProgressBar;
        this.sirenLayout = sirenLayout;
        this.sirenLoader = sirenLoader;
        this.sirenStateBackgroundIcon = sirenStateBackgroundIcon;
        this.sirenStateIcon = sirenStateIcon;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChannelAlertsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is left unattached and without container-specific layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChannelAlertsBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // parent is given to the inflater only for layout params; addView below attaches once, and
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_channel_alerts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChannelAlertsBinding bind(@NonNull View rootView) {
        // id tracks the ID being tried, so on failure it names the first missing view in lookup
        // order: lightLayout, lightLoader, lightStateBackgroundIcon, lightStateIcon,
        // loadingProgressBar, sirenLayout, sirenLoader, sirenStateBackgroundIcon, sirenStateIcon.
        // Example: with all light views present but loadingProgressBar absent, the message names
        // loadingProgressBar and the siren views are never looked up.
        int id;
        id = R.id.lightLayout;
        ConstraintLayout lightLayout = ViewBindings.findChildViewById(rootView, id);
        if (lightLayout != null) {
            id = R.id.lightLoader;
            LoadingProgressBar lightLoader = ViewBindings.findChildViewById(rootView, id);
            if (lightLoader != null) {
                id = R.id.lightStateBackgroundIcon;
                ImageView lightStateBackgroundIcon = ViewBindings.findChildViewById(rootView, id);
                if (lightStateBackgroundIcon != null) {
                    id = R.id.lightStateIcon;
                    ImageButton lightStateIcon = ViewBindings.findChildViewById(rootView, id);
                    if (lightStateIcon != null) {
                        id = R.id.loadingProgressBar;
                        LoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
                        if (loadingProgressBar != null) {
                            id = R.id.sirenLayout;
                            ConstraintLayout sirenLayout = ViewBindings.findChildViewById(rootView, id);
                            if (sirenLayout != null) {
                                id = R.id.sirenLoader;
                                LoadingProgressBar sirenLoader = ViewBindings.findChildViewById(rootView, id);
                                if (sirenLoader != null) {
                                    id = R.id.sirenStateBackgroundIcon;
                                    ImageView sirenStateBackgroundIcon = ViewBindings.findChildViewById(rootView, id);
                                    if (sirenStateBackgroundIcon != null) {
                                        id = R.id.sirenStateIcon;
                                        ImageButton sirenStateIcon = ViewBindings.findChildViewById(rootView, id);
                                        if (sirenStateIcon != null) {
                                            // The root is cast to ConstraintLayout only here, so a
                                            // root of another type throws ClassCastException even
                                            // after all children were found.
                                            return new FragmentChannelAlertsBinding(
                                                (ConstraintLayout) rootView,
                                                lightLayout, lightLoader, lightStateBackgroundIcon,
                                                lightStateIcon, loadingProgressBar, sirenLayout,
                                                sirenLoader, sirenStateBackgroundIcon, sirenStateIcon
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
        // getResourceName turns the numeric ID into a package:type/name string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
