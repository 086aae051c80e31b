/*
 * Lists frame-rate integers as radio rows, and each FrameRateViewHolder receives its value, the
 * current selectedFps and the listener when it is bound. Changing selectedFps alone does not
 * refresh rows already on screen until they are bound again.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import br.com.pelretra.guardianrefactor.databinding.ItemRadioButtonTextBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.FrameDialogListener
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders.FrameRateViewHolder

class FrameRateAdapter(
    private val listener: FrameDialogListener
) : ListAdapter<Int, FrameRateViewHolder>(Companion) {

    /**
     * Starts at 0 and is passed unchanged to every row on bind.
     */
    var selectedFps = 0

    /**
     * Ints are compared by value for both identity and contents, so submitting an equal list
     * produces no row updates.
     */
    private companion object : DiffUtil.ItemCallback<Int>() {
        override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrameRateViewHolder {
        val binding = ItemRadioButtonTextBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return FrameRateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FrameRateViewHolder, position: Int) {
        // Marks the holder as not recyclable, so it is not reused for another position.
        holder.setIsRecyclable(false)

        holder.bind(
            frameRate = getItem(position),
            selectedFps = selectedFps,
            listener = listener
        )
    }
}
