/*
 * Shows a popup as a dropdown under an anchor view. It is as wide as the display minus a margin on
 * each side, with a white background and elevation, and a touch outside closes it.
 */
package br.com.pelretra.integrador.utils.helpers

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

object PopupWindowHelper {

    /**
     * Show an anchored popup window with margin
     *
     * @param anchor Anchor view
     * @param marginDp Margin in DP
     */
    fun showAnchoredPopupWindowMenu(activity: Activity, popupWindow: PopupWindow, anchor: View, marginDp: Int) {
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val point = Point()
        activity.windowManager.defaultDisplay.getSize(point)
        // For example, a 1080-pixel display with a doubled margin that converts to 96 px gives a
        // width of 984 px.
        popupWindow.width = point.x - ViewHelper.dipToPx((marginDp * 2), activity)
        popupWindow.elevation = 16f
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Shifting x by one margin centres the narrowed popup, so the gap is equal on both sides.
        popupWindow.showAsDropDown(anchor, ViewHelper.dipToPx(marginDp, activity), 0, Gravity.CENTER)
    }
}
