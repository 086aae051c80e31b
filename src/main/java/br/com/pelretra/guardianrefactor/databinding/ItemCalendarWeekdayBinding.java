/*
 * Wraps the item_calendar_weekday layout, whose root view is itself the weekday TextView. For that
 * reason the binding holds one view twice, as its root and as calendarWeekdayText. Both inflate
 * overloads end in bind, which also serves a view that already exists.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import br.com.pelretra.guardianrefactor.R;

public final class ItemCalendarWeekdayBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView calendarWeekdayText;

    private ItemCalendarWeekdayBinding(@NonNull TextView rootView,
            @NonNull TextView calendarWeekdayText) {
        this.rootView = rootView;
        this.calendarWeekdayText = calendarWeekdayText;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCalendarWeekdayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCalendarWeekdayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent gives the root the parent's layout parameters, and false keeps it
        // unattached. Attaching then happens by hand, so attachToParent set to true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_calendar_weekday, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCalendarWeekdayBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No child lookup is needed because the root is the label itself. A root of any other
        // class fails with ClassCastException.
        TextView calendarWeekdayText = (TextView) rootView;

        return new ItemCalendarWeekdayBinding((TextView) rootView, calendarWeekdayText);
    }
}
