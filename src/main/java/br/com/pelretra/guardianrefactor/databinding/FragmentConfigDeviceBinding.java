/*
 * Binds the fragment_config_device layout, a ConstraintLayout root, to typed fields: three
 * sub-bindings for included step layouts (add, date and wifi) next to plain views such as warning
 * texts, background images, a group and a Lottie animation view. inflate creates the tree and
 * hands the root to bind, which resolves every child in a fixed order; for each step it first
 * finds the container view by ID, then passes it to that step's own bind to wrap its inner views.
 * Any missing view ends bind with a NullPointerException, so a returned binding has every field
 * set.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class FragmentConfigDeviceBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * A binding object rather than a view; its own fields reach the views inside the addStep
     * container.
     */
    public final ItemConfigDeviceAddStepBinding addStep;
    public final Group animationGroup;
    public final AppCompatImageView bottomBackground;
    public final com.airbnb.lottie.LottieAnimationView configAnimation;
    public final AppCompatTextView configText;
    public final ItemConfigDeviceDateStepBinding dateStep;
    public final AppCompatTextView firstConfigurationWarning;
    public final AppCompatTextView secondConfigurationWarning;
    public final AppCompatTextView thirdConfigurationWarning;
    public final AppCompatTextView titleView;
    public final AppCompatImageView topBackground;
    public final ItemConfigDeviceWifiStepBinding wifiStep;

    private FragmentConfigDeviceBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ItemConfigDeviceAddStepBinding addStep,
        @NonNull Group animationGroup,
        @NonNull AppCompatImageView bottomBackground,
        @NonNull com.airbnb.lottie.LottieAnimationView configAnimation,
        @NonNull AppCompatTextView configText,
        @NonNull ItemConfigDeviceDateStepBinding dateStep,
        @NonNull AppCompatTextView firstConfigurationWarning,
        @NonNull AppCompatTextView secondConfigurationWarning,
        @NonNull AppCompatTextView thirdConfigurationWarning,
        @NonNull AppCompatTextView titleView,
        @NonNull AppCompatImageView topBackground,
        @NonNull ItemConfigDeviceWifiStepBinding wifiStep
    ) {
        this.rootView = rootView;
        this.addStep = addStep;
        this.animationGroup = animationGroup;
        this.bottomBackground = bottomBackground;
        this.configAnimation = configAnimation;
        this.configText = configText;
        this.dateStep = dateStep;
        this.firstConfigurationWarning = firstConfigurationWarning;
        this.secondConfigurationWarning = secondConfigurationWarning;
        this.thirdConfigurationWarning = thirdConfigurationWarning;
        this.titleView = titleView;
        this.topBackground = topBackground;
        this.wifiStep = wifiStep;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root stays unattached and gets no container-specific layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentConfigDeviceBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // parent supplies layout params only; addView attaches once when asked, and then parent
        // must be non-null.
        View root = inflater.inflate(R.layout.fragment_config_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentConfigDeviceBinding bind(@NonNull View rootView) {
        // id records the ID being tried, so when a lookup returns null the exception names that
        // view; because the ifs nest, later views are not searched once one is missing.
        int id;
        id = R.id.addStep;
        // Found as a plain View, since only the included container is needed here; its children
        // are resolved by the step binding.
        View addStepView = ViewBindings.findChildViewById(rootView, id);
        if (addStepView != null) {
            // Runs before the remaining lookups, so any exception from this nested bind surfaces
            // here, before the views below are checked.
            ItemConfigDeviceAddStepBinding addStep = ItemConfigDeviceAddStepBinding.bind(addStepView);
            id = R.id.animationGroup;
            Group animationGroup = ViewBindings.findChildViewById(rootView, id);
            if (animationGroup != null) {
                id = R.id.bottomBackground;
                AppCompatImageView bottomBackground = ViewBindings.findChildViewById(rootView, id);
                if (bottomBackground != null) {
                    id = R.id.configAnimation;
                    // The lookup result is cast to LottieAnimationView; a view of another class
                    // under this ID throws ClassCastException at this assignment.
                    com.airbnb.lottie.LottieAnimationView configAnimation = ViewBindings.findChildViewById(rootView, id);
                    if (configAnimation != null) {
                        id = R.id.configText;
                        AppCompatTextView configText = ViewBindings.findChildViewById(rootView, id);
                        if (configText != null) {
                            id = R.id.dateStep;
                            View dateStepView = ViewBindings.findChildViewById(rootView, id);
                            if (dateStepView != null) {
                                // Same pattern as addStep: the container is found by dateStep's ID
                                // and its inner views are bound by the step's own binding.
                                ItemConfigDeviceDateStepBinding dateStep = ItemConfigDeviceDateStepBinding.bind(dateStepView);
                                id = R.id.firstConfigurationWarning;
                                // The three configuration warnings are checked in first, second,
                                // third order, so the earliest absent one is the one reported.
                                AppCompatTextView firstConfigurationWarning = ViewBindings.findChildViewById(rootView, id);
                                if (firstConfigurationWarning != null) {
                                    id = R.id.secondConfigurationWarning;
                                    AppCompatTextView secondConfigurationWarning = ViewBindings.findChildViewById(rootView, id);
                                    if (secondConfigurationWarning != null) {
                                        id = R.id.thirdConfigurationWarning;
                                        AppCompatTextView thirdConfigurationWarning = ViewBindings.findChildViewById(rootView, id);
                                        if (thirdConfigurationWarning != null) {
                                            id = R.id.titleView;
                                            AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
                                            if (titleView != null) {
                                                id = R.id.topBackground;
                                                AppCompatImageView topBackground = ViewBindings.findChildViewById(rootView, id);
                                                if (topBackground != null) {
                                                    id = R.id.wifiStep;
                                                    View wifiStepView = ViewBindings.findChildViewById(rootView, id);
                                                    if (wifiStepView != null) {
                                                        // Last lookup; if wifiStepView is null, id still
                                                        // holds R.id.wifiStep and the message below names
                                                        // it.
                                                        ItemConfigDeviceWifiStepBinding wifiStep = ItemConfigDeviceWifiStepBinding.bind(wifiStepView);
                                                        // The root is cast only after all lookups, so a root
                                                        // that is not a ConstraintLayout throws
                                                        // ClassCastException here, not earlier.
                                                        return new FragmentConfigDeviceBinding(
                                                            (ConstraintLayout) rootView,
                                                            addStep, animationGroup, bottomBackground,
                                                            configAnimation, configText, dateStep,
                                                            firstConfigurationWarning, secondConfigurationWarning,
                                                            thirdConfigurationWarning, titleView, topBackground,
                                                            wifiStep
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
                }
            }
        }
        // Reached only when one of the twelve lookups above returned null; exceptions from the
        // three nested bind calls pass straight through instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
