/*
 * Binds a bookmark card on the home list, where one bookmark can hold channels from several video
 * devices. bind first releases whatever the recycled holder still held. It then stores only the
 * bookmark id and looks the bookmark up again from BookmarkManager on every access. The popup
 * menu, header, thumbnail pager and play-all button are wired to that lookup and to cardListener.
 * Paging, detaching and rebinding all stop the thumbnails of every device in the bookmark.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import android.os.Build

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.databinding.ItemVideoCardBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.AlarmDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.BookmarkItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.HomeDeviceItem
import br.com.pelretra.guardianrefactor.modules.video.dashboard.ThumbnailPagesAdapter
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

import com.google.android.material.tabs.TabLayoutMediator

/**
 * This class is responsible for binding the bookmarkItem on home page,
 * handling channels from more than one device on the vpAdapter
 */
class BookmarkViewHolder(
    private val binding: ItemVideoCardBinding,
    private val cardListener: HomeListener.VideoCardListener,
    private val videoRecyclerPool: RecyclerView.RecycledViewPool,
    private val items: List<HomeDeviceItem>
) : BaseDeviceViewHolder(binding, binding.cardHeader, null) {
    /**
     * This id is the only link to the data. It is cleared in releaseResources, after which
     * bookmark is null and the menu and play actions do nothing.
     */
    private var bookmarkId: Int? = null
    private var vpAdapter: ThumbnailPagesAdapter? = null
    private var popupMenu: PopupMenu? = null
    private var tabMediator: TabLayoutMediator? = null
    /**
     * Looked up on each read, so it reflects later changes in BookmarkManager. It is null if the
     * id is unset or the manager no longer knows it.
     */
    private val bookmark: Bookmark?
        get() = bookmarkId?.let { BookmarkManager.getBookmarkById(it) }

    /**
     * Turns the adapter position into a 1-based bookmark ordinal for content ids and the pager.
     * For example, position 3 with 2 alarm items gives 3 - 2 + 1 = 2.
     */
    private val alarmDevicesSize: Int
        get() = items.filterIsInstance<AlarmDeviceItem>().size

    /**
     * Any page change stops the running thumbnails of all devices in the bookmark.
     */
    private var vpCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            stopThumbnails()
        }
    }

    /**
     * The order matters. releaseResources drops the previous menu, pager callback and tab
     * mediator. bookmarkId must be set before the setup calls, because they all read bookmark
     * through it.
     */
    fun bind(item: BookmarkItem) {
        releaseResources()
        setupGroupLabel(null, false)
        bookmarkId = item.id
        setupPopupMenu()
        setupBookmarkCardHeader(item)
        setupView()
        setupContentDescription()
    }

    /**
     * Updates the channels shown in the thumbnails pager.
     */
    fun refreshChannels() {
        updateChannels()
    }

    /**
     * This reuses the adapter built in setupVpThumbnails. If none was built because the bookmark
     * had no channels, nothing is refreshed.
     */
    private fun updateChannels() {
        bookmark?.apply {
            val channelsList = this.getChannelListFromBookmark()
                ?.filterNotNull()
                ?: return

            vpAdapter?.updateItems(channelsList, cardListener)
        }
    }

    fun onDetached() {
        stopThumbnails()
    }

    override fun showCardLoading() {
        binding.cardHeader.loadingProgressBar.isVisible = true
    }

    override fun hideCardLoading() {
        binding.cardHeader.loadingProgressBar.isGone = true
    }

    /**
     * Channels are reduced to distinct device ids, so each device gets one stop call even when
     * several of its channels are bookmarked.
     */
    private fun stopThumbnails() {
        bookmark?.channels
            ?.map { channel -> channel.deviceId }
            ?.toSet()
            ?.forEach { deviceId -> cardListener.onStopThumbnail(deviceId) }
    }

    private fun setupBookmarkCardHeader(item: BookmarkItem) {
        binding.cardHeader.apply {
            deviceIcon.setImageResource(R.drawable.ic_bookmark_white)
            cardTitleText.text = itemView.context.getString(
                R.string.bookmark_name,
                item.name
            )
            loadingProgressBar.isVisible = item.showCardLoading
        }
    }

    /**
     * If the bookmark or its channel list is null, the pager and the empty message keep their
     * previous visibility. The play-all button is shown in every case.
     */
    private fun setupView() {
        binding.reconnectProgressBar.isGone = true
        bookmark?.let {
            it.channels?.let { bookmarkChannels ->
                if (bookmarkChannels.isNotEmpty()) {
                    setupNoChannelsMessage(false)
                    setupVpThumbnails()
                } else {
                    setupNoChannelsMessage(true)
                }
            }
        }

        setupPlayAllButton()
    }

    /**
     * Both content ids use the same ordinal as the popup items and the pager, so one card's ids
     * all share one suffix.
     */
    private fun setupContentDescription() {
        with(ContentDescriptionValues) {
            binding.cardHeader.optionsButton.apply {
                setContentId(
                    contentIdPrefix = "POPUP_FAVORITE",
                    contentIdSuffix = (this@BookmarkViewHolder.absoluteAdapterPosition - alarmDevicesSize + 1).toString()
                )
            }

            binding.cardHeader.playAllButton.apply {
                setContentId(
                    contentIdPrefix = "PLAY_ALL_FAVORITE",
                    contentIdSuffix = (this@BookmarkViewHolder.absoluteAdapterPosition - alarmDevicesSize + 1).toString()
                )
            }
        }
    }

    /**
     * When the empty message shows, addChannelsText runs the play-all flow, which then passes an
     * empty channel list to onThumbnailSelected. When hidden, its listener is cleared so a reused
     * view has no stale action.
     */
    private fun setupNoChannelsMessage(isShown: Boolean) {
        binding.apply {
            vpVideos.isVisible = !isShown
            tabDots.isVisible = !isShown
            noChannelsWarn.root.isVisible = isShown
            addChannelsText.isGone = !isShown

            if (isShown) {
                addChannelsText.setOnClickListener {
                    onPlayAllPressed()
                }
            } else {
                addChannelsText.setOnClickListener(null)
            }
        }
    }

    /**
     * The menu is rebuilt on every bind. Casting to MenuBuilder is what lets the item icons show,
     * and content ids are set on the items only from API 26 on.
     */
    private fun setupPopupMenu() {
        val options = binding.cardHeader.optionsButton
        popupMenu = PopupMenu(itemView.context, options).also {
            it.menuInflater?.inflate(R.menu.menu_bookmark_card, it.menu)
        }
        (popupMenu?.menu as MenuBuilder).setOptionalIconsVisible(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            with(ContentDescriptionValues) {
                popupMenu!!.menu.apply {
                    findItem(R.id.renameBookmark).setMenuContentId(
                        contentIdPrefix = "EDIT_FAVORITE",
                        contentIdSuffix = (this@BookmarkViewHolder.absoluteAdapterPosition - alarmDevicesSize + 1).toString()
                    )
                    findItem(R.id.removeBookmark).setMenuContentId(
                        contentIdPrefix = "REMOVE_FAVORITE",
                        contentIdSuffix = (this@BookmarkViewHolder.absoluteAdapterPosition - alarmDevicesSize + 1).toString()
                    )
                }
            }
        }
        // Every click returns true, so the menu treats any item, even an unknown one, as handled.
        popupMenu?.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.renameBookmark -> {
                    bookmarkId?.let { id ->
                        sendOverflowAnalyticsEvent("rename")
                        // If the bookmark can no longer be found, rename still fires with an empty
                        // name.
                        cardListener.onRenameBookmarkPressed(id, bookmark?.name.orEmpty())
                    }
                }
                R.id.removeBookmark -> {
                    bookmarkId?.let {
                        sendOverflowAnalyticsEvent("delete")
                        cardListener.onDeleteVideoPressed(it, HomeItemType.BOOKMARK)
                    }
                }
            }
            true
        }
        options.setOnClickListener {
            popupMenu?.show()
        }
    }

    private fun sendOverflowAnalyticsEvent(action: String) {
        FirebaseAnalyticsHelper.sendOverflowActionEvent(
            "bookmark",
            action
        )
    }

    private fun setupVpThumbnails() {
        bookmark?.let { bookmark ->
            val bookmarkChannels: List<ChannelPair> =
                bookmark.getChannelListFromBookmark()
                    ?.filterNotNull()
                    ?: return

            // The adapter is given the bookmark id and the ordinal, and it is also kept in
            // vpAdapter so refreshChannels can update it later.
            vpAdapter = ThumbnailPagesAdapter(
                videoRecyclerPool,
                bookmarkId = bookmarkId,
                isFromBookmark = true,
                devicePosition = absoluteAdapterPosition - alarmDevicesSize + 1,
            ).also {
                it.updateItems(bookmarkChannels, cardListener)
            }

            binding.apply {
                vpVideos.apply {
                    adapter = vpAdapter
                    isVisible = true
                    registerOnPageChangeCallback(vpCallback)
                }
                // Dots show only above 4 resolved channels. For example, 4 channels hide them and
                // 5 show them.
                tabDots.isGone = bookmarkChannels.size <= 4

                // The mediator only mirrors pages as dots, so the tab setup lambda is empty.
                tabMediator = TabLayoutMediator(tabDots, vpVideos) { _, _ ->
                }.also { it.attach() }
            }
        }
    }

    private fun setupPlayAllButton() {
        val playAll = binding.cardHeader.playAllButton
        playAll.isVisible = true

        playAll.setOnClickListener {
            onPlayAllPressed()
        }
    }

    private fun onPlayAllPressed() {
        bookmark?.apply {
            val channels = this.getChannelListFromBookmark()
            FirebaseAnalyticsHelper.sendPlayAllVisualizationEvent(
                "bookmark"
            )
            cardListener.onThumbnailSelected(channels.filterNotNull(), bookmarkId, true)
        }
    }

    /**
     * Builds a list indexed by each channel's position, sized by the highest position plus one. A
     * slot is filled only when both the device and its channel resolve in VideoManager. For
     * example, positions 0 and 3 give 4 slots, with 1 and 2 left null, and filterNotNull then
     * keeps 2 pairs. No channels gives an empty list.
     */
    private fun Bookmark.getChannelListFromBookmark(): List<ChannelPair?> {
        val currentBookmarkChannelList = channels.sortedBy { it.position }

        return currentBookmarkChannelList.lastOrNull()?.let { bookmarkChannel ->
            Array<ChannelPair?>(bookmarkChannel.position + 1) { null }
                .apply {
                    currentBookmarkChannelList.forEach { channel ->
                        channel.deviceId?.let { deviceId ->
                            VideoManager.getVideoDeviceByDeviceId(deviceId)?.let { device ->
                                device.getChannelById(channel.channelId)?.let {
                                    this[channel.position] = ChannelPair(
                                        deviceId, it.index
                                    )
                                }
                            }
                        }
                    }
                }.toList()
        } ?: emptyList()
    }

    /**
     * The callback is unregistered and the mediator detached before the adapter is dropped, so the
     * old pager cannot stop thumbnails or drive dots for a new binding.
     */
    private fun clearVpAdapter() {
        binding.vpVideos.apply {
            unregisterOnPageChangeCallback(vpCallback)
            tabMediator?.detach()
            tabMediator = null
            adapter = null
        }
    }

    private fun releaseResources() {
        // The menu is closed and dismissed before it is dropped, so a popup left open from the old
        // binding goes away.
        popupMenu?.menu?.close()
        popupMenu?.dismiss()
        popupMenu = null
        bookmarkId = null
        clearVpAdapter()
    }

    /**
     * Shares releaseResources with bind, so unbinding leaves the same cleared state a fresh bind
     * starts from.
     */
    override fun unbind() {
        releaseResources()
    }
}
