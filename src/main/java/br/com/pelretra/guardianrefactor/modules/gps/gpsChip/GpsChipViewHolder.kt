/*
 * Binds one chip's text and checked state, then forwards each click to the listener with the row's
 * position.
 */
package br.com.pelretra.guardianrefactor.modules.gps.gpsChip

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemGpsChipBinding

class GpsChipViewHolder(
    private val binding: ItemGpsChipBinding,
    private val listener: GpsChipListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: GpsChipItem) {
        binding.chip.apply {
            text = item.text
            isChecked = item.isChecked
            setupClickListener()
        }
    }

    private fun setupClickListener() {
        binding.chip.setOnClickListener {
            // For an unchecked chip, this sets it to checked, and the next line then reports false
            // as isChecked.
            binding.chip.isChecked = !binding.chip.isChecked
            listener.onChipPressed(absoluteAdapterPosition, !binding.chip.isChecked)
        }
    }
}
