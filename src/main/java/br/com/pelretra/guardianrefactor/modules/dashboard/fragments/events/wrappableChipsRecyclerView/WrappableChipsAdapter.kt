package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.wrappableChipsRecyclerView

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemWrappableChipBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventDeviceFilter

/**
 * Adapter for the Chips
 *
 * @param items the list of model items to bind to the Chip
 * @param onClickCallback the callback to be run when a specific item is selected (clicked)
 */
class WrappableChipsAdapter(
    private val items: List<EventDeviceFilter>,
    private val onClickCallback: (position: Int, isChecked: Boolean) -> Unit
) : RecyclerView.Adapter<WrappableChipsViewHolder>() {

    /**
     * Checked item is item with that index in array
     */
    var checkedItem = 0
        set(value) {
            // Assigning the current index does nothing. A different index redraws both the old and
            // the new row, so only one chip shows as checked.
            field = if (value != field) changeCheckedItem(field, value) else field
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WrappableChipsViewHolder {
        val binding = ItemWrappableChipBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WrappableChipsViewHolder(binding, onClickCallback)
    }

    override fun onBindViewHolder(holder: WrappableChipsViewHolder, position: Int) {
        // A chip is checked only when its position equals checkedItem. An index outside the list
        // leaves every chip unchecked.
        holder.bind(
            item = items[position],
            isChecked = checkedItem == position
        )
    }

    override fun getItemCount() = items.size

    /**
     * Called when changing the checked item
     *
     * @param oldPosition old checked item index
     * @param newPosition new checked item index
     * @return new checked item index
     */
    private fun changeCheckedItem(oldPosition: Int, newPosition: Int): Int {
        // Both rows re-bind on a later layout pass, once the setter has stored the new index, so
        // bind compares against the new checkedItem.
        notifyItemChanged(oldPosition)
        notifyItemChanged(newPosition)
        return newPosition
    }
}
