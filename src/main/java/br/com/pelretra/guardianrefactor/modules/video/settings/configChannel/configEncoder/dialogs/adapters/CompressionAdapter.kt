/*
 * Lists VideoCompression values as radio rows, and each CompressionViewHolder receives its value,
 * the current selectedCompression and the listener when it is bound. Submitted lists are diffed
 * with the companion callback, while selectedCompression is not part of that diff and is read only
 * during binding.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import br.com.pelretra.guardianrefactor.databinding.ItemRadioButtonTextBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.CompressionDialogListener
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders.CompressionViewHolder
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression

class CompressionAdapter(
    private val listener: CompressionDialogListener
) : ListAdapter<VideoCompression, CompressionViewHolder>(Companion) {

    /**
     * Must be assigned before the first row is bound, because reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedCompression: VideoCompression

    /**
     * Items count as the same when their hash codes match, and their contents count as the same
     * only when both references point to one object.
     */
    private companion object : DiffUtil.ItemCallback<VideoCompression>() {
        override fun areItemsTheSame(
            oldItem: VideoCompression,
            newItem: VideoCompression
        ): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }

        override fun areContentsTheSame(
            oldItem: VideoCompression,
            newItem: VideoCompression
        ): Boolean {
            return oldItem === newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompressionViewHolder {
        val binding = ItemRadioButtonTextBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return CompressionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CompressionViewHolder, position: Int) {
        // Keeps this holder out of RecyclerView's reuse pool, so it is not handed to another
        // position.
        holder.setIsRecyclable(false)

        // The current selectedCompression is passed on every bind, so a rebind picks up a changed
        // selection.
        holder.bind(
            compression = getItem(position),
            selectedCompression = selectedCompression,
            listener = listener
        )
    }
}
