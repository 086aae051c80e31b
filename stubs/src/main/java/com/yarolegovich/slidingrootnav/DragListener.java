// Stand-in for the SlidingRootNav library (not served here): told the menu's opening, 0 closed to 1 open.
package com.yarolegovich.slidingrootnav;

public interface DragListener {
    void onDrag(float progress);
}
