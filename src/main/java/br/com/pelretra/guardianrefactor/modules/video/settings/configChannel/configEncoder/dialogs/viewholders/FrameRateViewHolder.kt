/*
 * Binds one frame-rate row, labelled through the fps string resource, whose radio is checked
 * exactly when the value equals selectedFps. Tapping the row checks the radio, and a check reports
 * the rate to the FrameDialogListener.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemRadioButtonTextBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.FrameDialogListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class FrameRateViewHolder(
    private val binding: ItemRadioButtonTextBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        frameRate: Int,
        selectedFps: Int,
        listener: FrameDialogListener
    ) {
        binding.itemTitle.text = itemView.context.getString(R.string.fps, frameRate)
        // The old listener is removed before the state is set, so rebinding a recycled row reports
        // nothing for its previous frame rate.
        binding.radioBtnItem.setOnCheckedChangeListener(null)
        binding.radioBtnItem.isChecked = (frameRate == selectedFps)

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
                listener.onFrameChecked(frameRate)
            }
        }
    }

}
