/*
 * Limits a bottom sheet dialog to a fraction of the usable window height once its view is created.
 * The measured height becomes the behavior's peek height, and a layout listener shrinks the sheet
 * whenever it lays out taller than that. One flag controls both swiping the sheet away and
 * cancelling the dialog.
 */
package br.com.pelretra.guardianrefactor.modules.base

import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.roundToInt

abstract class BaseBottomSheetFragment(
    private val isBottomCancelable: Boolean = true,
    private val screenPercentage: Double = BOTTOM_SHEET_MAX_HEIGHT
) : BottomSheetDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBottomMaxHeight(view)
    }

    private fun setupBottomMaxHeight(view: View) {
        // Before API 30 this is the display height from the old metrics API; from 30 on, the
        // system bar insets are subtracted from the window bounds, whether or not the bars are
        // visible.
        val size = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        } else {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val barsInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            windowMetrics.bounds.height() - barsInsets.top - barsInsets.bottom
        }

        val dialog = view.parent as View
        val behavior = BottomSheetBehavior.from(dialog)
        // With a usable height of 2000 px and the default 0.6, the peek height is 1200 px.
        behavior.peekHeight = (size * screenPercentage).roundToInt()
        // Max height equals peek height, so the sheet cannot expand beyond that fraction (material 1.4's
        // behavior has no maxHeight: the sheet's view is capped when it lays out taller).
        dialog.addOnLayoutChangeListener { v, _, top, _, bottom, _, _, _, _ -> if (bottom - top > behavior.peekHeight) v.layoutParams = v.layoutParams.apply { height = behavior.peekHeight } }
        // Passing false stops the sheet from being swiped hidden and stops the dialog from being
        // cancelled with back or an outside touch.
        behavior.isHideable = isBottomCancelable
        isCancelable = isBottomCancelable
        behavior.isFitToContents = true
        behavior.saveFlags = BottomSheetBehavior.SAVE_ALL
    }

    companion object {
        private const val BOTTOM_SHEET_MAX_HEIGHT = 0.6
    }
}
