/*
 * Compound view that lays out bottom navigation entries as a single-row grid inside a
 * RecyclerView. setItems sets the column count to the number of entries, reinstalls the spacing
 * decoration and hands the list to CustomBottomNavigationAdapter. updateSelectedPosition forwards
 * selection changes to that same adapter. The adapter is created once in init and fetched later by
 * casting, so both public methods depend on it staying installed.
 */
package br.com.pelretra.guardianrefactor.utils.view.customBottomNavigationView

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.CustomNavigationBarViewBinding
import br.com.pelretra.guardianrefactor.utils.extensions.removeDecorators

class CustomBottomNavigation
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : ConstraintLayout(context, attrs, defStyleAttr) {
        private val binding = CustomNavigationBarViewBinding.inflate(LayoutInflater.from(context), this, true)

        init {
            binding.itemsRecyclerView.apply {
                // Starts with four columns. setItems replaces this with the entry count, so each
                // entry gets one column in one row.
                layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
                adapter = CustomBottomNavigationAdapter()
            }
        }

        private fun getAdapter(): CustomBottomNavigationAdapter = binding.itemsRecyclerView.adapter as CustomBottomNavigationAdapter

        fun setItems(items: ArrayList<BottomNavigationItem>) {
            binding.itemsRecyclerView.apply {
                // Runs before a new BottomItemDecorator is added on every setItems call.
                removeDecorators()
                (layoutManager as GridLayoutManager).spanCount = items.size
                // Offsets set in the Rect are pixels, so each gap is 8 px.
                addItemDecoration(BottomItemDecorator(8))
                this@CustomBottomNavigation.getAdapter().updateBottomItems(items)
            }
        }

        fun updateSelectedPosition(newPosition: Int) {
            getAdapter().updateSelectedPosition(newPosition)
        }

        inner class BottomItemDecorator(
            val padding: Int,
        ) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                rect: Rect,
                view: View,
                parent: RecyclerView,
                s: RecyclerView.State,
            ) {
                var left = 0
                // A view with no adapter position (-1) is treated like any non-first entry and
                // gets only right padding.
                val position: Int = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    left = padding
                }

                // Every entry gets padding on its right, and only the first also gets it on its
                // left. With 8 and three entries the spacing reads 8|A|8|B|8|C|8, and gaps between
                // neighbours are never doubled.
                rect.set(left, 0, padding, 0)
            }
        }
    }
