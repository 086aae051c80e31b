// Stand-in for the SlidingRootNav library (not served here): the navigation menu behind the content.
package com.yarolegovich.slidingrootnav;

public interface SlidingRootNav {
    void openMenu(boolean animated);

    void closeMenu(boolean animated);

    boolean isMenuOpened();
}
