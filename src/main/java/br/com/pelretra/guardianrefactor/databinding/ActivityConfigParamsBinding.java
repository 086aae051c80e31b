/*
 * Gives typed, null-checked references to the views of the activity_config_params layout. The
 * layout has a ConstraintLayout root holding brightness, contrast, hue and saturation rows, each
 * with an icon, a title and a Slider, plus a restore-default button, a scroll view, a text and two
 * included layouts wrapped in their own bindings. Both inflate overloads end in bind, which looks
 * up each view by ID under the root, throws on the first one that is absent, and passes everything
 * to the private constructor. The resulting object is immutable: callers read its public fields
 * and use getRoot as the view to show.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

/**
 * Binding class for the ConfigParams activity layout.
 */
public final class ActivityConfigParamsBinding implements ViewBinding {
    /**
     * The layout's top view, returned by getRoot; it is the same object passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView brightnessIcon;

    @NonNull
    public final Slider brightnessSlider;

    @NonNull
    public final AppCompatTextView brightnessTitle;

    /**
     * Binding for the included toolbar layout, built by CustomToolbarBinding.bind from the
     * included view's root, so it does not hold a plain view.
     */
    @NonNull
    public final CustomToolbarBinding configParamsToolbar;

    @NonNull
    public final AppCompatImageView contrastIcon;

    @NonNull
    public final Slider contrastSlider;

    @NonNull
    public final AppCompatTextView contrastTitle;

    @NonNull
    public final AppCompatImageView hueIcon;

    @NonNull
    public final Slider hueSlider;

    @NonNull
    public final AppCompatTextView hueTitle;

    @NonNull
    public final AppCompatTextView imageConfigText;

    @NonNull
    public final MaterialButton restoreDefaultButton;

    @NonNull
    public final AppCompatImageView saturationIcon;

    @NonNull
    public final Slider saturationSlider;

    @NonNull
    public final AppCompatTextView saturationTitle;

    @NonNull
    public final ScrollView scrollView;

    /**
     * Binding for the included video layout, built the same way as configParamsToolbar from the
     * view found under R.id.videoView.
     */
    @NonNull
    public final ViewVideoBinding videoView;

    /**
     * Private so that instances only come from bind, which ensures every argument was found and is
     * non-null; the constructor only stores references and does no lookups of its own.
     */
    private ActivityConfigParamsBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull AppCompatImageView brightnessIcon,
                                       @NonNull Slider brightnessSlider,
                                       @NonNull AppCompatTextView brightnessTitle,
                                       @NonNull CustomToolbarBinding configParamsToolbar,
                                       @NonNull AppCompatImageView contrastIcon,
                                       @NonNull Slider contrastSlider,
                                       @NonNull AppCompatTextView contrastTitle,
                                       @NonNull AppCompatImageView hueIcon,
                                       @NonNull Slider hueSlider,
                                       @NonNull AppCompatTextView hueTitle,
                                       @NonNull AppCompatTextView imageConfigText,
                                       @NonNull MaterialButton restoreDefaultButton,
                                       @NonNull AppCompatImageView saturationIcon,
                                       @NonNull Slider saturationSlider,
                                       @NonNull AppCompatTextView saturationTitle,
                                       @NonNull ScrollView scrollView,
                                       @NonNull ViewVideoBinding videoView) {
        this.rootView = rootView;
        this.brightnessIcon = brightnessIcon;
        this.brightnessSlider = brightnessSlider;
        this.brightnessTitle = brightnessTitle;
        this.configParamsToolbar = configParamsToolbar;
        this.contrastIcon = contrastIcon;
        this.contrastSlider = contrastSlider;
        this.contrastTitle = contrastTitle;
        this.hueIcon = hueIcon;
        this.hueSlider = hueSlider;
        this.hueTitle = hueTitle;
        this.imageConfigText = imageConfigText;
        this.restoreDefaultButton = restoreDefaultButton;
        this.saturationIcon = saturationIcon;
        this.saturationSlider = saturationSlider;
        this.saturationTitle = saturationTitle;
        this.scrollView = scrollView;
        this.videoView = videoView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the view stored at construction, so repeated calls give the same instance; this
        // is the view to pass to setContentView or to add to a parent.
        return rootView;
    }

    @NonNull
    public static ActivityConfigParamsBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent and no attaching: the inflated root gets no layout params from a
        // parent and must be attached by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityConfigParamsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so parent is used only to build
        // the root's layout params. Attaching is done below with addView, so bind always receives
        // the layout's own root and never the parent.
        View root = inflater.inflate(R.layout.activity_config_params, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, since addView is called on it
            // directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityConfigParamsBinding bind(@NonNull View rootView) {
        // Each lookup searches the views below rootView for one ID and casts the generic result to
        // the declared type. Checks run in field order, so when several views are absent the
        // exception names only the first. The ID is turned into its resource name only for the
        // message.
        int id = R.id.brightnessIcon;
        AppCompatImageView brightnessIcon = ViewBindings.findChildViewById(rootView, id);
        if (brightnessIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.brightnessSlider;
        Slider brightnessSlider = ViewBindings.findChildViewById(rootView, id);
        if (brightnessSlider == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.brightnessTitle;
        AppCompatTextView brightnessTitle = ViewBindings.findChildViewById(rootView, id);
        if (brightnessTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.configParamsToolbar;
        // Found as a plain View because it is the root of an included layout; it is then handed to
        // CustomToolbarBinding.bind to reach the toolbar's own children.
        View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
        if (toolbarRoot == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        CustomToolbarBinding configParamsToolbar = CustomToolbarBinding.bind(toolbarRoot);

        id = R.id.contrastIcon;
        AppCompatImageView contrastIcon = ViewBindings.findChildViewById(rootView, id);
        if (contrastIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.contrastSlider;
        Slider contrastSlider = ViewBindings.findChildViewById(rootView, id);
        if (contrastSlider == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.contrastTitle;
        AppCompatTextView contrastTitle = ViewBindings.findChildViewById(rootView, id);
        if (contrastTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.hueIcon;
        AppCompatImageView hueIcon = ViewBindings.findChildViewById(rootView, id);
        if (hueIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.hueSlider;
        Slider hueSlider = ViewBindings.findChildViewById(rootView, id);
        if (hueSlider == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.hueTitle;
        AppCompatTextView hueTitle = ViewBindings.findChildViewById(rootView, id);
        if (hueTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.imageConfigText;
        AppCompatTextView imageConfigText = ViewBindings.findChildViewById(rootView, id);
        if (imageConfigText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.restoreDefaultButton;
        MaterialButton restoreDefaultButton = ViewBindings.findChildViewById(rootView, id);
        if (restoreDefaultButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.saturationIcon;
        AppCompatImageView saturationIcon = ViewBindings.findChildViewById(rootView, id);
        if (saturationIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.saturationSlider;
        Slider saturationSlider = ViewBindings.findChildViewById(rootView, id);
        if (saturationSlider == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.saturationTitle;
        AppCompatTextView saturationTitle = ViewBindings.findChildViewById(rootView, id);
        if (saturationTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.scrollView;
        ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
        if (scrollView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.videoView;
        // Same pattern as the toolbar: the included layout's root is located by ID, checked for
        // null, then bound by ViewVideoBinding.bind.
        View videoViewRoot = ViewBindings.findChildViewById(rootView, id);
        if (videoViewRoot == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        ViewVideoBinding videoView = ViewVideoBinding.bind(videoViewRoot);

        // The cast assumes the layout's top view is a ConstraintLayout; any other root type throws
        // ClassCastException here, after all lookups have succeeded.
        return new ActivityConfigParamsBinding((ConstraintLayout) rootView, brightnessIcon,
                brightnessSlider, brightnessTitle, configParamsToolbar, contrastIcon,
                contrastSlider, contrastTitle, hueIcon, hueSlider, hueTitle, imageConfigText,
                restoreDefaultButton, saturationIcon, saturationSlider, saturationTitle,
                scrollView, videoView);
    }
}
