package br.com.pelretra.guardianrefactor.utils.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces list items: topMargin above each item and startMargin on both sides, in pixels.
 */
class RecyclerItemDecoration(
    private val topMargin: Int = 0,
    private val startMargin: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = topMargin
        outRect.left = startMargin
        outRect.right = startMargin
    }
}
