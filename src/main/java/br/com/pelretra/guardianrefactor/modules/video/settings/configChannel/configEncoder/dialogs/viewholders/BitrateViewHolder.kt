/*
 * Binds one preset bitrate row of a radio list. It shows the value as a kbps label and checks the
 * radio when the value matches the current selection. A tap anywhere on the row is forwarded to
 * the radio, and a newly checked preset is reported to the BitrateDialogListener.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemRadioButtonTextBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.BitrateDialogListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class BitrateViewHolder(
    private val binding: ItemRadioButtonTextBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        bitrate: Int,
        selectedBitrate: Int,
        isCustomSelected: Boolean,
        listener: BitrateDialogListener
    ) {
        binding.itemTitle.text = itemView.context.getString(R.string.kbps, bitrate)
        // Cleared before isChecked is touched, so the listener left by a recycled row's earlier
        // bind cannot report that row's old bitrate.
        binding.radioBtnItem.setOnCheckedChangeListener(null)
        // A custom selection takes priority: with selectedBitrate 2048, the row for 2048 is
        // checked only when isCustomSelected is false.
        if (bitrate == selectedBitrate && !isCustomSelected) {
            binding.radioBtnItem.isChecked = true
        }

        binding.root.setOnClickListener {
            binding.radioBtnItem.performClick()
        }
        with(ContentDescriptionValues) {
            binding.root.setContentId(
                "RADIO_BUTTON",
                binding.itemTitle.text.toString()
            )
        }

        // Only a change to checked is reported; unchecking is ignored.
        binding.radioBtnItem.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                listener.onBitrateChecked(bitrate)
            }
        }
    }
}
