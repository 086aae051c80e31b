/*
 * Binds one resolution row that splits the enum's text into a title and a visible subtitle and
 * checks its radio when it matches the selection. A tap on the row is forwarded to the radio, and
 * a newly checked resolution is reported to the ResolutionDialogListener.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemRadioButtonTextBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.ResolutionDialogListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution

class ResolutionViewHolder(
    private val binding: ItemRadioButtonTextBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        resolution: VideoResolution,
        selectedResolution: VideoResolution,
        listener: ResolutionDialogListener
    ) {
        // Text after the last " - " becomes the title and text before the first becomes the
        // subtitle. A value rendering as "A - B" shows B over A, and one with no separator shows
        // the whole text in both.
        binding.itemTitle.text = getResolutionString(resolution).last()
        binding.itemSubtitle.text = getResolutionString(resolution).first()
        binding.itemSubtitle.visibility = View.VISIBLE

        // Detached first, so setting the state fires no stale callback.
        binding.radioBtnItem.setOnCheckedChangeListener(null)
        binding.radioBtnItem.isChecked = (resolution == selectedResolution)

        binding.root.setOnClickListener {
            binding.radioBtnItem.performClick()
        }
        with(ContentDescriptionValues) {
            binding.root.setContentId(
                "RADIO_BUTTON",
                binding.itemTitle.text.toString()
            )
        }

        binding.radioBtnItem.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                listener.onResolutionChecked(resolution)
            }
        }
    }

    private fun getResolutionString(resolution: VideoResolution): List<String> {
        return resolution.toString().split(" - ")
    }

}
