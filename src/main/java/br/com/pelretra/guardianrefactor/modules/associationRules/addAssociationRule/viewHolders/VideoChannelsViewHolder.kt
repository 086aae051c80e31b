/*
 * Shows one video device as a card with a title header and an expandable grid of selectable
 * channels. Construction wires the header tap, adjusts margins and sets up the nested grid to
 * share a view pool supplied by the parent list. `bind` sets the title and applies the item's
 * expanded state: expanding gives the device id and channels to the nested adapter, and collapsing
 * detaches it. A header tap does not toggle anything locally. It reports the requested state to
 * the listener, and the card changes only when `bind` runs again with an updated item.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders

import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemSelectChannelsCardBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.VideoChannelsItem
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.decorators.ThumbnailDecorator
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class VideoChannelsViewHolder(
    val binding: ItemSelectChannelsCardBinding,
    channelsRecyclerPool: RecyclerView.RecycledViewPool,
    val listener: ChannelsListInterface
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    /**
     * Mirrors `item.isExpanded` from the last bind. It is reset by `unbind` and checked by
     * `setChannelSelected`.
     */
    private var isExpanded: Boolean = false
    /**
     * One adapter per holder, reused across binds. Only its data changes on each expansion.
     */
    private var channelListAdapter = SelectableChannelListAdapter(listener)

    init {
        setupClickListeners()
        setupCustomMargins()
        setupRecyclerView(channelsRecyclerPool)
    }

    /**
     * The title gets the custom margin on both sides, but the bottom line gets it only at its
     * start. The safe casts skip any view whose layout params are not margin params.
     */
    private fun setupCustomMargins() {
        val customMarginHorizontal =
            binding.root.resources.getDimensionPixelSize(R.dimen.rule_custom_margin_horizontal)

        (binding.titleText.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            MarginLayoutParamsCompat.setMarginStart(params, customMarginHorizontal)
            MarginLayoutParamsCompat.setMarginEnd(params, customMarginHorizontal)
            // Reassigning the params requests a new layout, so the changed margins take effect.
            binding.titleText.layoutParams = params
        }

        (binding.bottomLine.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            MarginLayoutParamsCompat.setMarginStart(params, customMarginHorizontal)
            binding.bottomLine.layoutParams = params
        }
    }

    fun bind(item: VideoChannelsItem) {
        setupDeviceName(item)
        setupExpandedOrCollapsedState(item)
        with(ContentDescriptionValues) {
            // `setContentId` is resolved with `ContentDescriptionValues` as receiver. The id
            // carries the card's position, for example position 3 gives "3".
            binding.showButton.setContentId(
                "VIDEO_DEVICE",
                absoluteAdapterPosition.toString()
            )
        }
    }

    fun setupExpandedOrCollapsedState(item: VideoChannelsItem) {
        isExpanded = item.isExpanded
        val imgResId = if (isExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
        binding.showButton.setImageResource(imgResId)
        binding.channelsList.isVisible = isExpanded
        binding.showButton.setImageResource(imgResId)
        // Expanded means the adapter is filled and attached; collapsed means the list is hidden
        // and has no adapter.
        if (isExpanded) {
            setupChannelsAdapter(deviceId = item.deviceId, channels = item.channels)
        } else {
            clearChannelsRecyclerView()
        }
    }

    fun setChannelSelected(channelPair: ChannelPair) {
        // While collapsed no adapter is attached, so the selection is not applied.
        if (isExpanded) {
            channelListAdapter.setChannelSelected(channelPair)
        }
    }

    private fun setupClickListeners() {
        // The arrow only displays state; taps are handled by the header.
        binding.showButton.isClickable = false

        binding.addChannelCardHeader.setOnClickListener {
            // Sends the opposite of the current state, for example true when collapsed. The view
            // waits for a rebind to change.
            listener.onExpandClicked(absoluteAdapterPosition, !isExpanded)
        }
    }

    private fun setupRecyclerView(pool: RecyclerView.RecycledViewPool) {
        binding.channelsList.apply {
            (layoutManager as GridLayoutManager).setRecycleChildrenOnDetach(true)
            // Null disables change animations when channel items update.
            itemAnimator = null
            addItemDecoration(ThumbnailDecorator(8))
            setRecycledViewPool(pool)
        }
    }

    private fun setupDeviceName(item: VideoChannelsItem) {
        binding.titleText.text = item.name
    }

    private fun setupChannelsAdapter(
        deviceId: String,
        channels: List<ChannelListItem>,
    ) {
        binding.channelsList.apply {

            // Data is set before the adapter is attached, so the first layout already sees the
            // channel list.
            channelListAdapter.setVideoChannelsList(deviceId, channels)
            adapter = channelListAdapter
        }
    }

    private fun clearChannelsRecyclerView() {
        binding.channelsList.apply {
            // Removing the adapter lets the grid's child views be recycled into the shared pool.
            this.adapter = null
            this.isVisible = false
        }
    }

    /**
     * Leaves the holder collapsed with no nested adapter until it is bound again.
     */
    override fun unbind() {
        isExpanded = false
        clearChannelsRecyclerView()
    }
}
