/*
 * Gives typed references to the views of the activity_date_time layout, whose root is a
 * LinearLayoutCompat holding date-time, time-zone and NTP rows, a sync button, a progress bar and
 * an included toolbar. Both inflate overloads defer to bind. bind takes the root itself as one
 * field, finds the other views by ID, wraps the toolbar's included layout in a
 * CustomToolbarBinding, and throws on the first missing view. The binding is immutable once built;
 * callers read its public fields and display getRoot.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * ViewBinding para ActivityDateTime
 */
public final class ActivityDateTimeBinding implements ViewBinding {
    /**
     * Same object as DateTimeLayout, since bind assigns both from the root view it receives.
     */
    @NonNull
    private final LinearLayoutCompat rootView;

    /**
     * Refers to the layout's root, not a child found by ID. It differs only by its capital first
     * letter from dateTimeLayout, which is a ConstraintLayout inside it.
     */
    @NonNull
    public final LinearLayoutCompat DateTimeLayout;

    @NonNull
    public final AppCompatTextView dateTimeDescription;

    @NonNull
    public final AppCompatImageView dateTimeEndIcon;

    @NonNull
    public final ConstraintLayout dateTimeLayout;

    @NonNull
    public final ProgressBar dateTimeProgressBar;

    @NonNull
    public final AppCompatTextView dateTimeTittle;

    @NonNull
    public final ConstraintLayout ntpLayout;

    @NonNull
    public final TextView ntpTittle;

    @NonNull
    public final SwitchMaterial switchNtpStatus;

    @NonNull
    public final MaterialButton syncTimeButton;

    @NonNull
    public final AppCompatTextView timeZoneDescription;

    @NonNull
    public final AppCompatImageView timeZoneEndIcon;

    @NonNull
    public final ConstraintLayout timeZoneLayout;

    @NonNull
    public final AppCompatTextView timeZoneTittle;

    /**
     * Binding for the included toolbar layout, created by CustomToolbarBinding.bind from the view
     * found under R.id.toolbarDatetime.
     */
    @NonNull
    public final CustomToolbarBinding toolbarDatetime;

    /**
     * Private so that only bind creates instances, after every lookup has succeeded; rootView and
     * DateTimeLayout receive the same view.
     */
    private ActivityDateTimeBinding(@NonNull LinearLayoutCompat rootView,
                                   @NonNull LinearLayoutCompat DateTimeLayout,
                                   @NonNull AppCompatTextView dateTimeDescription,
                                   @NonNull AppCompatImageView dateTimeEndIcon,
                                   @NonNull ConstraintLayout dateTimeLayout,
                                   @NonNull ProgressBar dateTimeProgressBar,
                                   @NonNull AppCompatTextView dateTimeTittle,
                                   @NonNull ConstraintLayout ntpLayout,
                                   @NonNull TextView ntpTittle,
                                   @NonNull SwitchMaterial switchNtpStatus,
                                   @NonNull MaterialButton syncTimeButton,
                                   @NonNull AppCompatTextView timeZoneDescription,
                                   @NonNull AppCompatImageView timeZoneEndIcon,
                                   @NonNull ConstraintLayout timeZoneLayout,
                                   @NonNull AppCompatTextView timeZoneTittle,
                                   @NonNull CustomToolbarBinding toolbarDatetime) {
        this.rootView = rootView;
        this.DateTimeLayout = DateTimeLayout;
        this.dateTimeDescription = dateTimeDescription;
        this.dateTimeEndIcon = dateTimeEndIcon;
        this.dateTimeLayout = dateTimeLayout;
        this.dateTimeProgressBar = dateTimeProgressBar;
        this.dateTimeTittle = dateTimeTittle;
        this.ntpLayout = ntpLayout;
        this.ntpTittle = ntpTittle;
        this.switchNtpStatus = switchNtpStatus;
        this.syncTimeButton = syncTimeButton;
        this.timeZoneDescription = timeZoneDescription;
        this.timeZoneEndIcon = timeZoneEndIcon;
        this.timeZoneLayout = timeZoneLayout;
        this.timeZoneTittle = timeZoneTittle;
        this.toolbarDatetime = toolbarDatetime;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        // Returns the root with its LinearLayoutCompat type, the view to set as content or add to
        // a parent.
        return rootView;
    }

    @NonNull
    public static ActivityDateTimeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root is inflated without parent layout params and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDateTimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout's root, which bind
        // casts. parent, when present, only supplies layout params until addView below, and it
        // must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.activity_date_time, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDateTimeBinding bind(@NonNull View rootView) {
        // The root itself becomes DateTimeLayout, with no ID lookup or null check. If the layout's
        // top view is not a LinearLayoutCompat, this cast throws ClassCastException before any
        // child is looked up.
        LinearLayoutCompat DateTimeLayout = (LinearLayoutCompat) rootView;

        // Child lookups run in field order and search the views below rootView. The first one not
        // found ends bind with a NullPointerException naming its resource, and each found view is
        // cast to the type of its variable.
        int id = R.id.dateTimeDescription;
        AppCompatTextView dateTimeDescription = ViewBindings.findChildViewById(rootView, id);
        if (dateTimeDescription == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.dateTimeEndIcon;
        AppCompatImageView dateTimeEndIcon = ViewBindings.findChildViewById(rootView, id);
        if (dateTimeEndIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.dateTimeLayout;
        ConstraintLayout dateTimeLayout = ViewBindings.findChildViewById(rootView, id);
        if (dateTimeLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.dateTimeProgressBar;
        ProgressBar dateTimeProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (dateTimeProgressBar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.dateTimeTittle;
        AppCompatTextView dateTimeTittle = ViewBindings.findChildViewById(rootView, id);
        if (dateTimeTittle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ntpLayout;
        ConstraintLayout ntpLayout = ViewBindings.findChildViewById(rootView, id);
        if (ntpLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ntpTittle;
        TextView ntpTittle = ViewBindings.findChildViewById(rootView, id);
        if (ntpTittle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.switchNtpStatus;
        // The view under this ID must be a SwitchMaterial, or the cast from the generic lookup
        // fails.
        SwitchMaterial switchNtpStatus = ViewBindings.findChildViewById(rootView, id);
        if (switchNtpStatus == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.syncTimeButton;
        MaterialButton syncTimeButton = ViewBindings.findChildViewById(rootView, id);
        if (syncTimeButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.timeZoneDescription;
        AppCompatTextView timeZoneDescription = ViewBindings.findChildViewById(rootView, id);
        if (timeZoneDescription == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.timeZoneEndIcon;
        AppCompatImageView timeZoneEndIcon = ViewBindings.findChildViewById(rootView, id);
        if (timeZoneEndIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.timeZoneLayout;
        ConstraintLayout timeZoneLayout = ViewBindings.findChildViewById(rootView, id);
        if (timeZoneLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.timeZoneTittle;
        AppCompatTextView timeZoneTittle = ViewBindings.findChildViewById(rootView, id);
        if (timeZoneTittle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbarDatetime;
        // Located as a plain View because it is the root of an included layout, then bound by
        // CustomToolbarBinding.bind to expose the toolbar's own views.
        View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
        if (toolbarRoot == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        CustomToolbarBinding toolbarDatetime = CustomToolbarBinding.bind(toolbarRoot);

        // The root is cast a second time here for the rootView field; since DateTimeLayout came
        // from the same view, both fields hold one object.
        return new ActivityDateTimeBinding((LinearLayoutCompat) rootView, DateTimeLayout,
                dateTimeDescription, dateTimeEndIcon, dateTimeLayout, dateTimeProgressBar,
                dateTimeTittle, ntpLayout, ntpTittle, switchNtpStatus, syncTimeButton,
                timeZoneDescription, timeZoneEndIcon, timeZoneLayout, timeZoneTittle,
                toolbarDatetime);
    }
}
