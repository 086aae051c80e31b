/*
 * Shows a header row followed by one card per video device, each card listing channels the user
 * can pick. Adapter positions count the header at 0, so every list index is shifted by one in both
 * directions. Two state properties drive updates: the expanded device position and the selected
 * (device, channel) pair. Their setters change the item models and send targeted payloads so that
 * only the affected card rebinds. Payload binds fall back to a full bind when no recognised
 * payload applies.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemExpandableHeaderDefaultBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSelectChannelsCardBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.VideoChannelsItem
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders.ChannelListItem
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders.VideoChannelsViewHolder
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.utils.viewholders.ExpandableHeaderViewHolder
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class VideoChannelsAdapter(
    private val videoChannelsItems: List<VideoChannelsItem>,
    private val listener: ChannelsListInterface,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val HEADER_TYPE = 0
        const val ITEM_TYPE = 1
    }

    /**
     * A single pool shared by every device card, so the inner channel lists reuse each other's
     * views.
     */
    private val channelsRecyclerPool = RecyclerView.RecycledViewPool()

    /**
     * Holds the device's list index (not its adapter position) and the channel index. The
     * initializer sets the backing field directly, so startup skips changeSelectedChannel and
     * sends no notifications.
     */
    private var selectedChannelIndex: Pair<Int, Int>? = initSelectedChannelIndex()
        set(value) {
            // The setter deselects the old channel and selects the new one on the models before
            // storing the value.
            field = changeSelectedChannel(field, value)
        }

    private var isAllDevicesExpanded = true
        set(value) {
            // The field is stored before notifying so that getItemCount already reports the new
            // count when the range insert or remove is applied.
            field = value
            expandOrCollapseVideoItems(value)
        }

    /**
     * Holds an adapter position, header included. Assigning the current value again collapses that
     * card and clears the property, while a different value collapses the old card and expands the
     * new one.
     */
    var expandedDevicePosition: Int? = initExpandedDevicePosition()
        set(value) {
            field = if (value == field) {
                collapseDeviceInPosition(value)
                null
            } else {
                changeExpandedDevice(field, value)
            }
        }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) HEADER_TYPE else ITEM_TYPE
    }

    /**
     * With no devices, or when the list is collapsed, only the header remains, so the count is 1.
     * With three devices expanded it is 4.
     */
    override fun getItemCount(): Int {
        val videoChannelsItemsCount = if (isAllDevicesExpanded) videoChannelsItems.size else 0
        return 1 + videoChannelsItemsCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == HEADER_TYPE) {
            val binding = ItemExpandableHeaderDefaultBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ExpandableHeaderViewHolder(binding)
        } else {
            val binding = ItemSelectChannelsCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            VideoChannelsViewHolder(
                binding,
                channelsRecyclerPool,
                listener,
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ExpandableHeaderViewHolder -> {
                val headerTitle = holder.itemView.context.getString(R.string.video_rule_association)
                holder.bind(headerTitle, isAllDevicesExpanded, false)
            }

            is VideoChannelsViewHolder -> {
                val videoChannelsItem = getVideoChannelsItem(position)
                holder.bind(videoChannelsItem)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads of other types are ignored. If none remain, or the holder is the header, super
        // performs a full bind through the two-argument overload.
        val newPayloads = payloads.filterIsInstance<VideoChannelsPayload>()

        if (newPayloads.isNotEmpty() && holder is VideoChannelsViewHolder) {
            newPayloads.forEach { payload ->
                handlePayload(position, payload, holder)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Each payload rebinds only part of the card. Channel payloads toggle one channel, and expand
     * or collapse payloads redraw the card's open state from the model.
     */
    private fun handlePayload(
        position: Int,
        payload: VideoChannelsPayload,
        holder: VideoChannelsViewHolder
    ) {
        val videoChannelsItem = getVideoChannelsItem(position)

        when (payload.type) {
            VideoChannelsPayload.CHANNEL_SELECTED, VideoChannelsPayload.CHANNEL_UNSELECTED -> {
                // A payload whose channel was not found in the item carries null, and this line
                // then does nothing.
                payload.channel?.let(holder::setChannelSelected)
            }

            VideoChannelsPayload.ITEM_EXPANDED, VideoChannelsPayload.ITEM_COLLAPSED -> {
                holder.setupExpandedOrCollapsedState(videoChannelsItem)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is VideoChannelsViewHolder) {
            // Lets the card release what it holds before its views are reused for another device.
            holder.unbind()
        }

        super.onViewRecycled(holder)
    }

    /**
     * Matches on deviceId. An unknown device leaves the selection unchanged. A known one goes
     * through the selectedChannelIndex setter, which updates the models and notifies.
     */
    fun setSelectedChannel(pair: ChannelPair) {
        val deviceIndex = videoChannelsItems.indexOfFirst { item ->
            item.deviceId == pair.deviceId
        }

        if (deviceIndex != -1) {
            selectedChannelIndex = deviceIndex to pair.channelIndex
        }
    }

    /**
     * Picks the first item that is expanded and has at least one selected channel, and uses that
     * item's first selected channel. If no item matches, the result is null.
     */
    private fun initSelectedChannelIndex(): Pair<Int, Int>? {
        val currentItem = videoChannelsItems.find { item ->
            item.isExpanded && item.selectedChannels.firstOrNull() != null
        } ?: return null

        val currentItemPosition = videoChannelsItems.indexOf(currentItem)
        val currentChannelIndex = currentItem.selectedChannels.first().channelPair.channelIndex

        return currentItemPosition to currentChannelIndex
    }

    /**
     * For example, when the item at index 2 is the first expanded one, the result is adapter
     * position 3. When no item is expanded, the result is null.
     */
    private fun initExpandedDevicePosition(): Int? {
        val currentItemPosition = videoChannelsItems.indexOfFirst { item ->
            item.isExpanded
        }

        return if (currentItemPosition != -1) {
            /**
             * Y position must take the header into account
             */
            currentItemPosition.inc()
        } else {
            null
        }
    }

    /**
     * Adapter positions (as used by [notifyItemChanged]) include the header, while [videoChannelsItems]
     * doesn't, so positions passed in [getVideoChannelsItem] must remove the header by subtracting 1
     */
    private fun getVideoChannelsItem(itemPosition: Int): VideoChannelsItem {
        // Any position must therefore be at least 1. Position 0 would give index -1 and throw.
        return videoChannelsItems[itemPosition.dec()]
    }

    private fun expandOrCollapseVideoItems(isAllDevicesExpanded: Boolean) {
        // An empty list sends no range notification, because it would be a zero-length range.
        if (videoChannelsItems.isEmpty()) return

        val videoChannelsItemsCount = videoChannelsItems.size

        if (isAllDevicesExpanded) {
            /**
             * Items should been inserted starting at position 1, so it accounts the header
             */
            notifyItemRangeInserted(1, videoChannelsItemsCount)
        } else {
            /**
             * Items should been removed starting at position 1, so it accounts the header
             */
            notifyItemRangeRemoved(1, videoChannelsItemsCount)
        }
    }

    /**
     * Both arguments are list indices paired with channel indices, and each is shifted by one only
     * when notifying. For example, moving from (0, 2) to (1, 3) unselects channel 2 on the card at
     * position 1, then selects channel 3 on the card at position 2.
     */
    private fun changeSelectedChannel(
        oldIndex: Pair<Int, Int>?,
        newIndex: Pair<Int, Int>?
    ): Pair<Int, Int>? {
        // Re-selecting the same pair sends no payloads and leaves the models untouched.
        if (oldIndex == newIndex) return newIndex

        if (oldIndex != null) {
            /**
             * Y position must take the header into account
             */
            val oldItemPosition = oldIndex.first.inc()
            val oldItem = getVideoChannelsItem(oldItemPosition)
            val oldChannel = oldItem.channels.find { channelItem ->
                channelItem.channelPair.channelIndex == oldIndex.second
            }

            // If no channel has that index, the model stays as it is, but the card is still
            // notified with a null channel.
            oldChannel?.isSelected = false
            oldChannel?.let(oldItem.selectedChannels::remove)

            notifyItemChanged(
                /**
                 * Y position must take the header into account
                 */
                oldIndex.first.inc(),
                VideoChannelsPayload(
                    type = VideoChannelsPayload.CHANNEL_UNSELECTED,
                    channel = oldChannel?.channelPair
                )
            )
        }

        if (newIndex != null) {
            /**
             * Y position must take the header into account
             */
            val newItemPosition = newIndex.first.inc()
            val newItem = getVideoChannelsItem(newItemPosition)
            val newChannel = newItem.channels.find { channelItem ->
                channelItem.channelPair.channelIndex == newIndex.second
            }

            newChannel?.isSelected = true
            // The channel is appended to selectedChannels, so this order decides which channel
            // initSelectedChannelIndex would treat as first.
            newChannel?.let(newItem.selectedChannels::add)

            notifyItemChanged(
                /**
                 * Y position must take the header into account
                 */
                newIndex.first.inc(),
                VideoChannelsPayload(
                    type = VideoChannelsPayload.CHANNEL_SELECTED,
                    channel = newChannel?.channelPair
                )
            )
        }

        return newIndex
    }

    /**
     * Both arguments are adapter positions, already including the header. The old card is
     * collapsed before the new one is expanded, so at most one card handled here ends up expanded.
     * A null old position means no card was expanded before.
     */
    private fun changeExpandedDevice(
        oldPosition: Int?,
        newPosition: Int?
    ): Int? {
        if (oldPosition != null) {
            val oldItem = getVideoChannelsItem(oldPosition)

            oldItem.isExpanded = false

            notifyItemChanged(
                oldPosition,
                VideoChannelsPayload(type = VideoChannelsPayload.ITEM_COLLAPSED)
            )
        }

        if (newPosition != null) {
            val newItem = getVideoChannelsItem(newPosition)

            newItem.isExpanded = true

            notifyItemChanged(
                newPosition,
                VideoChannelsPayload(type = VideoChannelsPayload.ITEM_EXPANDED)
            )
        }

        return newPosition
    }

    private fun collapseDeviceInPosition(position: Int?) {
        // A null position means nothing is expanded, so there is nothing to collapse.
        if (position == null) return

        val item = getVideoChannelsItem(position)

        item.isExpanded = false

        notifyItemChanged(
            position,
            VideoChannelsPayload(type = VideoChannelsPayload.ITEM_COLLAPSED)
        )
    }

    /**
     * The payload tells handlePayload which partial update to apply. Only the channel payloads
     * carry a ChannelPair, while the expand and collapse payloads leave it null.
     */
    private data class VideoChannelsPayload(
        val type: Int,
        val channel: ChannelPair? = null,
    ) {
        companion object {
            const val CHANNEL_UNSELECTED = 1
            const val CHANNEL_SELECTED = 0
            const val ITEM_COLLAPSED = 3
            const val ITEM_EXPANDED = 2
        }
    }
}
