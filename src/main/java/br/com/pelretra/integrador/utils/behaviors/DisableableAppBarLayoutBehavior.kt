/*
 * Gates AppBarLayout's nested-scroll handling on a flag, so the bar stays put while scrolling is
 * turned off.
 */
package br.com.pelretra.integrador.utils.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * AppBarLayout behaviour whose scrolling can be turned off (isEnabled = false).
 */
class DisableableAppBarLayoutBehavior : AppBarLayout.Behavior {
    var isEnabled = true

    constructor() : super()
    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout's XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Refusing the start keeps the bar out of the whole gesture.
     */
    override fun onStartNestedScroll(
        parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int
    ): Boolean = isEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int
    ) {
        // Also checked here, so a gesture already running when the flag flips stops moving the
        // bar.
        if (isEnabled) super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }
}
