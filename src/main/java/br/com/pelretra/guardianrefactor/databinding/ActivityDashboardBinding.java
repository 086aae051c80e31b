/*
 * Gives typed references to the two views of the activity_dashboard layout, a
 * CustomBottomNavigation and a ViewPager2, under a ConstraintLayout root. Inflation always
 * finishes in bind, which finds each view by ID, throws NullPointerException naming the first one
 * missing, and builds the immutable binding.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.customBottomNavigationView.CustomBottomNavigation;

/**
 * ViewBinding para ActivityDashboard
 */
public final class ActivityDashboardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CustomBottomNavigation bottomNav;

    @NonNull
    public final ViewPager2 viewPager;

    private ActivityDashboardBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull CustomBottomNavigation bottomNav,
                                    @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that parent only supplies layout params; attaching happens
        // through addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDashboardBinding bind(@NonNull View rootView) {
        // The resource ID here is bottom_nav while the field is bottomNav; the lookup searches the
        // views below rootView and casts the result to CustomBottomNavigation.
        int id = R.id.bottom_nav;
        CustomBottomNavigation bottomNav = ViewBindings.findChildViewById(rootView, id);
        if (bottomNav == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.viewPager;
        ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
        if (viewPager == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast requires the layout root to be a ConstraintLayout; otherwise ClassCastException
        // is thrown after both lookups have succeeded.
        return new ActivityDashboardBinding((ConstraintLayout) rootView, bottomNav, viewPager);
    }
}
