/*
 * Lists VideoResolution values as radio rows, and each row is bound with its value, the current
 * selectedResolution and the listener. DiffUtil applies the companion callback to submitted lists,
 * and selectedResolution is read only when a row binds.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import br.com.pelretra.guardianrefactor.databinding.ItemRadioButtonTextBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.ResolutionDialogListener
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.viewholders.ResolutionViewHolder
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution

class ResolutionAdapter(
    private val listener: ResolutionDialogListener
) : ListAdapter<VideoResolution, ResolutionViewHolder>(Companion) {

    /**
     * Needs a value before any row binds, otherwise accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedResolution: VideoResolution

    /**
     * Two items are the same when their hash codes are equal, and their contents are the same only
     * for the very same instance, so an equal but distinct object is rebound.
     */
    private companion object : DiffUtil.ItemCallback<VideoResolution>() {
        override fun areItemsTheSame(
            oldItem: VideoResolution,
            newItem: VideoResolution
        ): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }

        override fun areContentsTheSame(
            oldItem: VideoResolution,
            newItem: VideoResolution
        ): Boolean {
            return oldItem === newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResolutionViewHolder {
        val binding = ItemRadioButtonTextBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ResolutionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ResolutionViewHolder, position: Int) {
        // Stops RecyclerView from handing this holder to another position.
        holder.setIsRecyclable(false)

        // The current selectedResolution is passed on every bind, so a rebind picks up a changed
        // selection.
        holder.bind(
            resolution = getItem(position),
            selectedResolution = selectedResolution,
            listener = listener
        )
    }
}
