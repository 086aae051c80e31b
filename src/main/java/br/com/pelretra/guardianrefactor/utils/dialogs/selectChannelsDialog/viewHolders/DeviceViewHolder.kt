/*
 * Shows one device card in the channel-selection dialog: a header with the device name and an
 * arrow, over a nested grid of that device's channel tiles. Bind takes the device's channel items
 * and the expanded flag. Tapping the header doesn't toggle the card here; it reports the position
 * and the wanted state to the listener, and the view changes only on the next bind. Unbind
 * detaches the nested adapter.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.viewHolders

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemSelectChannelsCardBinding
import br.com.pelretra.guardianrefactor.utils.decorators.ThumbnailDecorator
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.adapters.ChannelsListAdapter
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelListItem
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.VideoManager

class DeviceViewHolder(
    private val binding: ItemSelectChannelsCardBinding,
    private val listener: ChannelsListInterface
): RecyclerView.ViewHolder(binding.root), Unbindable {

    /**
     * Saved from the last bind so the header click can ask for the opposite state.
     */
    private var isExpanded = false


    fun bind(items: List<ChannelListItem>, isExpanded: Boolean) {
        // The list must not be empty, because first() throws. The device id comes from the first
        // item, and the id itself is the title when no device is found.
        val deviceId = items.first().channelPair.deviceId
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)
        val deviceName = videoDevice?.getName ?: deviceId

        setupExpandedOrCollapsedState(isExpanded)
        setTitle(deviceName)
        setupChannelsList(items)
        setupListener()
    }

    private fun setupExpandedOrCollapsedState(isExpanded: Boolean) {
        this.isExpanded = isExpanded
        val icon = if (isExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
        binding.channelsList.isVisible = isExpanded
        binding.showButton.setImageResource(icon)
    }

    private fun setTitle(deviceName: String) {
        binding.titleText.text = deviceName
    }

    private fun setupChannelsList(items: List<ChannelListItem>) {
        binding.channelsList.apply {
            // A new adapter is built on each bind and shares this listener, so tile clicks reach
            // the same handler as the header.
            adapter = ChannelsListAdapter(items, listener)
            // Without the count check, each rebind of a reused card would stack another
            // ThumbnailDecorator.
            if (itemDecorationCount < 1) addItemDecoration(ThumbnailDecorator(8))
            // With no animator, a tile redraw after selection happens in place without a change
            // animation.
            itemAnimator = null
        }
    }

    private fun setupListener() {
        binding.addChannelCardHeader.setOnClickListener {
            listener.onExpandClicked(absoluteAdapterPosition, !isExpanded)
        }
    }

    override fun unbind() {
        binding.channelsList.apply {
            // Only the adapter is removed. The decoration stays, which the count check in
            // setupChannelsList relies on.
            adapter = null
            invalidateItemDecorations()
        }
    }
}
