/*
 * Binds the custom-bitrate row: a radio labelled custom plus a text input that is checked live
 * against the ends of a given bitrate range. The input's text stream is subscribed to first and
 * then seeded with the selected bitrate, so each text change, the seed included, passes through
 * validation and is forwarded raw to onCustomValueInputed. Checking the radio reports
 * onCustomBitrateChecked, and a custom selection shows the input.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemCustomBitrateBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.BitrateDialogListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

import com.jakewharton.rxbinding4.widget.textChanges

class CustomBitrateViewHolder(
    private val binding: ItemCustomBitrateBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        isCustomSelected: Boolean,
        bitrateRange: IntArray,
        selectedBitrate: Int,
        listener: BitrateDialogListener
    ) {
        val layoutRadio = binding.layoutRadio

        layoutRadio.itemTitle.text = itemView.context.getString(R.string.custom)

        // Must run before the setText below, so the seeded value is validated and reported like
        // typed text.
        setupFormListener(bitrateRange, listener)

        binding.textCustomBitrate.setText(
            itemView.context.getString(
                R.string.custom_bitrate_value,
                selectedBitrate
            )
        )

        if (isCustomSelected) {
            layoutRadio.radioBtnItem.isChecked = true
            binding.inputCustomBitrate.visibility = View.VISIBLE
        }

        layoutRadio.root.setOnClickListener {
            layoutRadio.radioBtnItem.performClick()
        }
        with(ContentDescriptionValues) {
            layoutRadio.root.setContentId(
                "RADIO_BUTTON",
                layoutRadio.itemTitle.text.toString()
            )
        }

        layoutRadio.radioBtnItem.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                listener.onCustomBitrateChecked()
            }
        }
    }

    private fun setupFormListener(bitrateRange: IntArray, listener: BitrateDialogListener) {
        // bitrateRange must not be empty, since first() throws on an empty array; only its first
        // and last entries are used, as inclusive bounds.
        val min = bitrateRange.first()
        val max = bitrateRange.last()

        val invalidBitrateField = binding.textCustomBitrate.textChanges()
            .map {
                // Blank text is invalid, and so is text that toInt rejects. With bounds 500 and
                // 3000, "1500" is valid while "4000" and "15a" are not. The raw text goes to the
                // listener whatever the outcome.
                when (it.isBlank()) {
                    true -> false
                    else -> try {
                        val value = it.toString().toInt()
                        value in min..max
                    } catch (exception: Exception) {
                        false
                    }
                }.also { _ ->
                    listener.onCustomValueInputed(it.toString())
                }
            }
            .map { !it }

        // An error shows the range message, while a valid value shows the range as helper text;
        // isErrorEnabled follows the flag.
        invalidBitrateField.subscribe { showError ->
            if (showError) {
                binding.inputCustomBitrate.error = itemView.context.getString(
                    R.string.invalid_bitrate_field_error,
                    min,
                    max
                )
            } else {
                binding.inputCustomBitrate.helperText = itemView.context.getString(
                    R.string.bitrate_range_reference,
                    min,
                    max
                )

            }
            binding.inputCustomBitrate.isErrorEnabled = showError
        }
    }
}
