// Stand-in for the SlidingRootNav library (not served here), written from DashboardActivity's calls.
// inject() puts the menu layout over the activity's content view, hidden. Opening shows the menu and slides
// the content aside (not clickable when so built); closing hides the menu again. The toolbar's navigation
// button toggles it.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class SlidingRootNavBuilder {
    private final Activity activity;
    private int menuLayoutRes;
    private boolean contentClickableWhenMenuOpened = true;
    private Toolbar toolbar;
    private final List<DragListener> dragListeners = new ArrayList<>();

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        this.menuLayoutRes = layoutRes;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        this.contentClickableWhenMenuOpened = clickable;
        return this;
    }

    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public SlidingRootNavBuilder addDragListener(DragListener listener) {
        dragListeners.add(listener);
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup contentFrame = activity.findViewById(android.R.id.content);
        View content = contentFrame.getChildAt(0);
        contentFrame.removeView(content);

        FrameLayout root = new FrameLayout(activity);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, root, false);
        root.addView(content);
        // The menu goes on top of the content here, whereas the library lays it behind the
        // content.
        root.addView(menu);
        contentFrame.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Nav nav = new Nav(menu, content);
        menu.setVisibility(View.GONE);
        if (toolbar != null) {
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
            toolbar.setNavigationContentDescription("Menu");
            toolbar.setNavigationOnClickListener(v -> {
                if (nav.isMenuOpened()) nav.closeMenu(true); else nav.openMenu(true);
            });
        }
        return nav;
    }

    private class Nav implements SlidingRootNav {
        private final View menu;
        private final View content;
        private boolean opened;

        Nav(View menu, View content) {
            this.menu = menu;
            this.content = content;
        }

        @Override
        public void openMenu(boolean animated) {
            // The animated flag is ignored here and drag listeners hear only 1 or 0, while the
            // library animates the menu when asked and reports each step of a drag.
            opened = true;
            menu.setVisibility(View.VISIBLE);
            // The content slides by 60% of its width at once, not by the library's drag distance.
            content.setTranslationX(content.getWidth() * 0.6f);
            if (!contentClickableWhenMenuOpened) content.setEnabled(false);
            for (DragListener listener : dragListeners) listener.onDrag(1f);
        }

        @Override
        public void closeMenu(boolean animated) {
            opened = false;
            menu.setVisibility(View.GONE);
            content.setTranslationX(0f);
            content.setEnabled(true);
            for (DragListener listener : dragListeners) listener.onDrag(0f);
        }

        @Override
        public boolean isMenuOpened() {
            return opened;
        }
    }
}
