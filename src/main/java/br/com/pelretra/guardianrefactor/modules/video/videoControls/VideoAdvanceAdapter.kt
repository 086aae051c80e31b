/*
 * Feeds every speed from PlaybackSpeed.getAll() into the list, one row per value, and hands each
 * row the listener, the highlighted speed and the dismiss callback.
 */
package br.com.pelretra.guardianrefactor.modules.video.videoControls

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemVideoAdvanceBinding
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed

class VideoAdvanceAdapter(
    val listener: SelectSpeedListener,
    private val selectedSpeed: PlaybackSpeed,
    private val dialogCallback: () -> Unit
) : RecyclerView.Adapter<VideoAdvanceViewHolder>() {

    private var items = PlaybackSpeed.getAll()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoAdvanceViewHolder {
        val binding = ItemVideoAdvanceBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return VideoAdvanceViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: VideoAdvanceViewHolder, position: Int) {
        // Every row receives the same selectedSpeed, and the holder compares it with its own item
        // to decide the highlight.
        holder.bind(items[position], selectedSpeed, dialogCallback)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
