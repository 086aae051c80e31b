/*
 * Gives typed, null-checked references to the views of the activity_data_migration layout, all
 * under a ConstraintLayout root. These are top and bottom background images, a close ImageButton,
 * a continue MaterialButton, title, description and in-progress texts, and a Lottie progress
 * animation. Either inflate overload creates the view tree and hands it to bind, which resolves
 * every view by ID and passes them to the private constructor, so a binding exists only when all
 * eight views were found. Fields are final and set once; getRoot returns the root for the caller
 * to display.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

/**
 * Binding class for the DataMigration activity layout.
 */
public final class ActivityDataMigrationBinding implements ViewBinding {
    /**
     * Root view of the layout, kept private and exposed through getRoot with its concrete
     * ConstraintLayout type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView bottomBackground;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final MaterialButton continueButton;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView migrationInProgressText;

    @NonNull
    public final LottieAnimationView progressAnimation;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImageView topBackground;

    /**
     * Reached only through bind, so all nine arguments are known to be non-null; the constructor
     * just stores them.
     */
    private ActivityDataMigrationBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull ImageView bottomBackground,
                                        @NonNull ImageButton closeButton,
                                        @NonNull MaterialButton continueButton,
                                        @NonNull TextView descriptionText,
                                        @NonNull TextView migrationInProgressText,
                                        @NonNull LottieAnimationView progressAnimation,
                                        @NonNull TextView titleView,
                                        @NonNull ImageView topBackground) {
        this.rootView = rootView;
        this.bottomBackground = bottomBackground;
        this.closeButton = closeButton;
        this.continueButton = continueButton;
        this.descriptionText = descriptionText;
        this.migrationInProgressText = migrationInProgressText;
        this.progressAnimation = progressAnimation;
        this.titleView = titleView;
        this.topBackground = topBackground;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDataMigrationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the caller is responsible for adding the returned root to
        // a view hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDataMigrationBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout's own root, which bind needs. A
        // given parent still provides layout params, and the root is added to it separately below.
        View root = inflater.inflate(R.layout.activity_data_migration, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDataMigrationBinding bind(@NonNull View rootView) {
        // Lookups follow field order and stop at the first missing view, whose resource name goes
        // into the exception message. Each found view is cast to its declared type, so a view of
        // another class under the same ID raises ClassCastException.
        int id = R.id.bottomBackground;
        ImageView bottomBackground = ViewBindings.findChildViewById(rootView, id);
        if (bottomBackground == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.closeButton;
        ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.continueButton;
        MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
        if (continueButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.descriptionText;
        TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
        if (descriptionText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.migrationInProgressText;
        TextView migrationInProgressText = ViewBindings.findChildViewById(rootView, id);
        if (migrationInProgressText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.progressAnimation;
        // The animation view comes from the Lottie library and is located the same way as the
        // platform views.
        LottieAnimationView progressAnimation = ViewBindings.findChildViewById(rootView, id);
        if (progressAnimation == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.titleView;
        TextView titleView = ViewBindings.findChildViewById(rootView, id);
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.topBackground;
        ImageView topBackground = ViewBindings.findChildViewById(rootView, id);
        if (topBackground == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Casting the root assumes the layout's top view is a ConstraintLayout.
        return new ActivityDataMigrationBinding((ConstraintLayout) rootView, bottomBackground,
                closeButton, continueButton, descriptionText, migrationInProgressText,
                progressAnimation, titleView, topBackground);
    }
}
