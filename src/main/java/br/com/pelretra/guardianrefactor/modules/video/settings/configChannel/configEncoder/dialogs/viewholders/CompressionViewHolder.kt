/*
 * Binds one compression option row, labelled by the enum's toString, with its radio checked
 * exactly when the option equals the current selection. A tap anywhere on the row checks the
 * radio, and checking reports the option to the CompressionDialogListener.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemRadioButtonTextBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.CompressionDialogListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression

class CompressionViewHolder(
    private val binding: ItemRadioButtonTextBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        compression: VideoCompression,
        selectedCompression: VideoCompression,
        listener: CompressionDialogListener
    ) {
        binding.itemTitle.text = compression.toString()
        // Detached first, so assigning isChecked below, which can be true or false here, fires no
        // callback left by a reused row's earlier binding.
        binding.radioBtnItem.setOnCheckedChangeListener(null)
        binding.radioBtnItem.isChecked = (compression == selectedCompression)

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
                listener.onCompressionChecked(compression)
            }
        }
    }

}
