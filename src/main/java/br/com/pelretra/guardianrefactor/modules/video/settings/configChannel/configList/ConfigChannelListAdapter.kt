/*
 * Turns a list of ChannelModel items into rows: each created holder gets an inflated item binding
 * plus the shared listener, binding passes the item at a position to the holder, and the companion
 * DiffUtil callback tells which rows changed when a new list is submitted.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import br.com.pelretra.guardianrefactor.databinding.ItemConfigChannelListBinding
import br.com.pelretra.guardianrefactor.video.models.ChannelModel

class ConfigChannelListAdapter(
    private val listener: ConfigChannelListListener
) : ListAdapter<ChannelModel, ConfigChannelListViewHolder>(Companion) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigChannelListViewHolder {

        // getting view binding reference
        val binding = ItemConfigChannelListBinding.inflate(
            LayoutInflater.from(parent.context),parent,false
        )
        return ConfigChannelListViewHolder(binding,listener)
    }

    override fun onBindViewHolder(holder: ConfigChannelListViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private companion object : DiffUtil.ItemCallback<ChannelModel>() {

        /**
         * Rows are matched by equal hashCode values, and only matched rows then get the equals
         * check below.
         */
        override fun areItemsTheSame(
            oldItem: ChannelModel,
            newItem: ChannelModel
        ): Boolean = oldItem.hashCode() == newItem.hashCode()

        override fun areContentsTheSame(
            oldItem: ChannelModel,
            newItem: ChannelModel
        ): Boolean = oldItem == newItem
    }
}
