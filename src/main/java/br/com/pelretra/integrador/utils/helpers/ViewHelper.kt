/*
 * Provides view utilities: converting dp to pixels for the context's display density, and setting
 * the side margins of a TabLayout's tabs.
 */
package br.com.pelretra.integrador.utils.helpers

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

object ViewHelper {
    fun dipToPx(dip: Int, context: Context): Int {
        val r = context.resources
        // Rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5, which returns
        // 5.
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip.toFloat(),
                r.displayMetrics
            )
        )
    }

    fun reduceMarginsInTabs(tabLayout: TabLayout, marginOffset: Int) {
        // Acts only when the layout's first child is a ViewGroup holding the tab views; otherwise
        // nothing changes.
        val tabStrip = tabLayout.getChildAt(0)
        if (tabStrip is ViewGroup) {
            for (i in 0 until tabStrip.childCount) {
                val tabView = tabStrip.getChildAt(i)
                (tabView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    // Both margins are set to marginOffset itself rather than reduced by it, and
                    // tabs without margin params are skipped.
                    leftMargin = marginOffset
                }
                (tabView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    rightMargin = marginOffset
                }
            }
            tabLayout.requestLayout()
        }
    }
}
