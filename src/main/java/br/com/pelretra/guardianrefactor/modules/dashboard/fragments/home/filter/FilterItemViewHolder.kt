package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemFilterChipBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class FilterItemViewHolder(
    val binding: ItemFilterChipBinding,
    val listener: HomeListener.FilterListener,
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Binds the item to the view
     *
     * @param item The filter item
     */
    fun bind(item: FilterItem) {
        with(binding.chip) {
            text = getItemTextByFilter(item)
            isChecked = item.isChecked

            // The content id is 1-based, so the first chip gets "1".
            ContentDescriptionValues.setContentId(this, "GROUP", (absoluteAdapterPosition + 1).toString())
        }

        setupClickListener()
    }

    /**
     * Updates the check status for the item
     *
     * @param isChecked If the item is checked
     */
    fun updateCheck(isChecked: Boolean) {
        // Used for Boolean payloads; it leaves the text and the click listener untouched.
        binding.chip.isChecked = isChecked
    }

    /**
     * Gets the text label for an item
     *
     * @param item The filter item
     * @return A String text
     */
    private fun getItemTextByFilter(item: FilterItem): String {
        return when (item) {
            is FilterItem.AllFilterItem -> itemView.context.getString(R.string.all)
            is FilterItem.BookmarkFilterItem -> itemView.context.getString(R.string.bookmarks)
            is FilterItem.GroupFilterItem -> item.group.name
        }
    }

    /**
     * Sets the click listener for the chip
     */
    private fun setupClickListener() {
        with(binding) {
            // The position is read when the click fires, not at bind time.
            chip.setOnClickListener {
                // revert the automatic toggle and report the requested state
                chip.isChecked = !chip.isChecked
                // An unchecked chip auto-toggles to true and is reverted to false, so this passes
                // true, the state the user asked for.
                listener.onChipPressed(absoluteAdapterPosition, !chip.isChecked)
            }
        }
    }
}
