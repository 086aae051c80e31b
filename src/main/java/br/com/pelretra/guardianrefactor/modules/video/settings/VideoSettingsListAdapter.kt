/*
 * Binds EnumConfig entries to settings rows and gives every row holder the same ConfigListener, so
 * taps reach whoever created the adapter. ListAdapter compares each submitted list with the
 * companion callback.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import br.com.pelretra.guardianrefactor.databinding.ItemVideoSettingsBinding

class VideoSettingsListAdapter(private val listener: ConfigListener) :
    ListAdapter<EnumConfig, VideoSettingsViewHolder>(Companion) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoSettingsViewHolder {
        val binding = ItemVideoSettingsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return VideoSettingsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VideoSettingsViewHolder, position: Int) {
        holder.bind(getItem(position), listener)
    }

    private companion object : DiffUtil.ItemCallback<EnumConfig>() {
        /**
         * Enum constants are single instances, so an entry kept between two lists matches on both
         * checks, and only added or removed entries change rows.
         */
        override fun areItemsTheSame(oldItem: EnumConfig, newItem: EnumConfig): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }

        override fun areContentsTheSame(oldItem: EnumConfig, newItem: EnumConfig): Boolean {
            return oldItem == newItem
        }
    }

}
