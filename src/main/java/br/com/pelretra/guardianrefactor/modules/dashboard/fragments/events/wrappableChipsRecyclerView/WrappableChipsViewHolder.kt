package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.wrappableChipsRecyclerView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemWrappableChipBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventDeviceFilter
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

import com.google.android.material.button.MaterialButton

/**
 * View holder for Chip
 *
 * @param binding Binding which contains view references
 * @param onClickCallback The callback to be run when the item is clicked (pressed)
 */
class WrappableChipsViewHolder(
    private val binding: ItemWrappableChipBinding,
    private val onClickCallback: (position: Int, isChecked: Boolean) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Bind model to view
     *
     * @param item Model item used to bind with view
     * @param isChecked Whether the item is checked (selected) or not
     */
    fun bind(item: EventDeviceFilter, isChecked: Boolean) {
        // UI
        binding.wrappableChip.apply {
            isSelected = true
            this.isChecked = isChecked
            text = when (item) {
                is EventDeviceFilter.EventAllFilter -> context.getString(R.string.all)
                is EventDeviceFilter.EventGroupFilter -> item.group.name
                is EventDeviceFilter.EventCustomFilter -> context.getString(R.string.customized)
            }
        }

        // The content id is built from the chip's text, so this must run after the text is set.
        // For example, "BUTTON" goes with the group name.
        ContentDescriptionValues.setContentId(
            view = binding.wrappableChip,
            contentIdPrefix = "BUTTON",
            contentIdSuffix = binding.wrappableChip.text.toString()
        )

        // Events
        binding.wrappableChip.setOnClickListener {
            // isChecked is read after the click has toggled it. A checked chip is made unclickable
            // below, so clicks come from unchecked chips. The position can be NO_POSITION (-1) if
            // the holder is no longer in the adapter.
            onClickCallback.invoke(absoluteAdapterPosition, (it as MaterialButton).isChecked)
        }

        // Logic
        binding.wrappableChip.isClickable = !binding.wrappableChip.isChecked
    }
}
