/*
 * Feeds the home screen list with alarm, electrifier, video and bookmark cards, keeping two lists
 * that share the same item instances: allItems holds every card the adapter knows, and
 * visibleItems holds the ones the current filter lets through. Public add, edit and remove calls
 * rebuild an item from AlarmManager, VideoManager, BookmarkManager and GroupManager, change
 * allItems first, then visibleItems, and only then notify the RecyclerView at the visible
 * position. State changes such as loading, panic or PGM expansion are written onto the item first
 * and then sent as a HomePayload, which handlePayload turns into one narrow view holder call
 * instead of a full rebind. New items are inserted where they keep type order, then id order.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.sdk.models.PanicState
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmCardBinding
import br.com.pelretra.guardianrefactor.databinding.ItemEletricfierCardBinding
import br.com.pelretra.guardianrefactor.databinding.ItemVideoCardBinding
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums.HomePayload
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterItemType
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.LastSelectedFilterItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.AlarmDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.BookmarkItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.EletricfierDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.HomeDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.VideoDeviceItem
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.viewholders.AlarmControllerViewHolder
import br.com.pelretra.guardianrefactor.utils.viewholders.BaseDeviceViewHolder
import br.com.pelretra.guardianrefactor.utils.viewholders.BookmarkViewHolder
import br.com.pelretra.guardianrefactor.utils.viewholders.EletricfierDeviceViewHolder
import br.com.pelretra.guardianrefactor.utils.viewholders.VideoDeviceViewHolder
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.PicturesUpdatedData

/**
 * allItems is the caller's own list and is changed in place by addItem and removeItem; filter is
 * replaced by onNewFilterSelected and read by addItem through hasNoFilter.
 */
class HomeAdapter(
    private val allItems: MutableList<HomeDeviceItem>,
    private var alarmCardListener: HomeListener.AlarmCardListener,
    private var videoCardListener: HomeListener.VideoCardListener,
    private var filter: FilterItem?
) : RecyclerView.Adapter<BaseDeviceViewHolder>() {

    //HOME ITENS
    private val visibleItems: MutableList<HomeDeviceItem> = allItems.toMutableList()

    //VIDEO RECYCLERVIEW POOL
    private val videoRecyclerPool = RecyclerView.RecycledViewPool().apply {
        // Keeps up to 12 recycled views of view type 0 in the pool that every video and bookmark
        // holder is given.
        setMaxRecycledViews(0, 12)
    }


    //INFO
    private val hasNoFilter: Boolean
        get() = filter?.let { it is FilterItem.AllFilterItem } ?: true

    //VIEW TYPES
    override fun getItemViewType(position: Int): Int {
        // View types are HomeItemType ordinals, matched again in onCreateViewHolder; an
        // out-of-range position falls back to 0.
        return visibleItems.getOrNull(position)?.type?.ordinal ?: 0
    }

    //VIEW HOLDERS
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDeviceViewHolder {

        // Each branch inflates the binding without attaching it, because the RecyclerView attaches
        // the item view itself.
        val inflater = LayoutInflater.from(parent.context)
        // Any view type that is not the alarm, electrifier or bookmark ordinal ends in the video
        // branch.
        return when (viewType) {
            HomeItemType.ALARM_DEVICE.ordinal -> {
                val binding = ItemAlarmCardBinding.inflate(inflater, parent, false)
                // The holder gets changeGroupNameVisibility as a callback, so a tap on a card
                // toggles the flag on the item here and comes back as a payload.
                AlarmControllerViewHolder(
                    binding,
                    alarmCardListener,
                    ::changeGroupNameVisibility
                )
            }

            HomeItemType.ELETRICFIER_DEVICE.ordinal -> {
                val binding = ItemEletricfierCardBinding.inflate(inflater, parent, false)
                // Shares the alarm card listener with the alarm holder and uses its own binding
                // layout.
                EletricfierDeviceViewHolder(
                    binding,
                    alarmCardListener,
                    ::changeGroupNameVisibility
                )
            }

            // Bookmark cards reuse the video card layout and the shared view pool.
            HomeItemType.BOOKMARK.ordinal -> {
                val binding = ItemVideoCardBinding.inflate(inflater, parent, false)
                // Gets the live visibleItems list, not a copy, so it sees every later insert and
                // removal.
                BookmarkViewHolder(
                    binding,
                    videoCardListener,
                    videoRecyclerPool,
                    visibleItems
                )
            }

            else -> {
                val binding = ItemVideoCardBinding.inflate(inflater, parent, false)
                // Like the bookmark holder, it gets the shared pool and the live visibleItems
                // list.
                VideoDeviceViewHolder(
                    binding,
                    videoCardListener,
                    videoRecyclerPool,
                    ::changeGroupNameVisibility,
                    visibleItems
                )
            }
        }
    }

    override fun onBindViewHolder(holder: BaseDeviceViewHolder, position: Int) {
        // A position outside visibleItems binds nothing.
        val item = visibleItems.getOrNull(position) ?: return

        // A holder is bound only when its class and the item class agree; any other pairing leaves
        // the holder as it is.
        when {
            holder is AlarmControllerViewHolder && item is AlarmDeviceItem -> holder.bind(item)

            holder is EletricfierDeviceViewHolder && item is EletricfierDeviceItem -> holder.bind(
                item
            )

            holder is VideoDeviceViewHolder && item is VideoDeviceItem -> holder.bind(
                item
            )

            holder is BookmarkViewHolder && item is BookmarkItem -> holder.bind(item)
        }
    }

    /**
     * Payloads come from notifyItemChanged calls in this adapter; the RecyclerView may merge
     * several into one list, so each is handled in order.
     */
    override fun onBindViewHolder(
        holder: BaseDeviceViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Values that are not HomePayload are dropped.
        val actions = payloads.mapNotNull { it as? HomePayload }
        if (actions.isNotEmpty()) {
            actions.forEach { action ->
                handlePayload(action, position, holder)
            }
        } else {
            // With no HomePayload, as after notifyItemChanged with a null payload, the base call
            // falls back to the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int = visibleItems.size

    /**
     * unbind runs before the holder goes back to the pool, both when it is recycled and when
     * recycling fails.
     */
    override fun onViewRecycled(holder: BaseDeviceViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: BaseDeviceViewHolder): Boolean {
        holder.unbind()
        return super.onFailedToRecycleView(holder)
    }

    /**
     * Only video and bookmark holders are told when their card leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: BaseDeviceViewHolder) {
        (holder as? VideoDeviceViewHolder)?.onDetached()
        (holder as? BookmarkViewHolder)?.onDetached()

        super.onViewDetachedFromWindow(holder)
    }

    //ADD
    fun addItem(id: Int, type: HomeItemType) {
        // Returns without changes when the manager no longer knows the id.
        val item = createItem(id, type) ?: return
        addToAllItems(item)

        when {
            // With no filter or the all filter, the item is shown; with the bookmark filter, only
            // bookmarks are shown. With a group filter it stays in allItems alone until a filter
            // is applied again.
            hasNoFilter -> addToVisibleItems(item)
            filter is FilterItem.BookmarkFilterItem && item.type.isBookmark() -> addToVisibleItems(item)
            else -> return
        }
    }

    //EDIT
    fun editItem(id: Int, type: HomeItemType, payload: HomePayload? = null) {
        // Returns without changes when the item is not in allItems.
        val allItemsPosition = getItemPosition(id, type, allItems) ?: return
        // updateItem edits the instance already stored in allItems, so the same object is put back
        // and visibleItems already holds it too.
        val item = updateItem(id, type) ?: return

        allItems[allItemsPosition] = item

        // The item may be hidden by the filter; then no notify is sent.
        val visibleItemsPosition = getItemPosition(item.id, item.type, visibleItems) ?: return
        visibleItems[visibleItemsPosition] = item
        // A null payload makes the bind fall back to a full rebind.
        notifyItemChanged(visibleItemsPosition, payload)
    }

    //REMOVE
    fun removeItem(id: Int, type: HomeItemType) {
        // Nothing happens when the id and type pair is not in allItems.
        val allItemsPosition = getItemPosition(id, type, allItems) ?: return
        // The item leaves allItems even when a filter hides it, so it can't come back with another filter.
        allItems.removeAt(allItemsPosition)
        // A hidden item has nothing to remove on screen, so no notify is sent.
        val visibleItemsPosition = getItemPosition(id, type, visibleItems) ?: return

        visibleItems.removeAt(visibleItemsPosition)
        notifyItemRemoved(visibleItemsPosition)
    }

    //UTILITIES
    fun hasVisibleItems(): Boolean {
        return visibleItems.isNotEmpty()
    }

    //GET FIRST VISIBLE ITEMS POSITION
    fun firstVisibleItemPosition(): Int? {
        // The returned number is an index into allItems, not into visibleItems: with allItems [A,
        // B, C] and visibleItems [B, C] it gives 1; with no visible items it gives null.
        val firstVisibleItem = visibleItems.firstOrNull()
        return firstVisibleItem?.let {
            allItems.indexOf(it)
        }
    }

    //ON GROUPS UPDATED
    fun updateGroups() {
        // Each item is rebuilt and, when visible, notified with EDIT_GROUP so only the group label
        // and menu are redrawn.
        for (item in allItems) {
            editItem(item.id, item.type, HomePayload.EDIT_GROUP)
        }
    }

    //ON CHANNELS UPDATED
    fun updatedChannels(
        picturesUpdated: PicturesUpdatedData,
        isFromBookmark: Boolean? = null
    ) {
        // true refreshes video cards only, false refreshes bookmark cards only, and null refreshes
        // both.
        if (isFromBookmark == true) {
            updateVideoViewHolders(picturesUpdated)
        } else if (isFromBookmark == false) {
            updateBookmarkViewHolders(picturesUpdated)
        } else {
            updateVideoViewHolders(picturesUpdated)
            updateBookmarkViewHolders(picturesUpdated)
        }
    }

    private fun updateVideoViewHolders(picturesUpdated: PicturesUpdatedData) {
        // The map keys are video device ids; devices without a visible video card are skipped.
        for (videoDevice in picturesUpdated.data) {
            val position = getItemPosition(
                videoDevice.key,
                HomeItemType.VIDEO_DEVICE,
                visibleItems
            ) ?: continue
            notifyItemChanged(position, HomePayload.REFRESH_CHANNELS)
        }
    }

    private fun updateBookmarkViewHolders(picturesUpdated: PicturesUpdatedData) {
        // Bookmarks are looked up by the updated video ids, and only the visible ones are
        // notified.
        val videoDeviceIdList = picturesUpdated.data.keys
        val bookmarks = BookmarkManager.getBookmarksByVideoId(videoDeviceIdList)

        for (bookmark in bookmarks) {
            val position = getItemPosition(
                bookmark.id,
                HomeItemType.BOOKMARK,
                visibleItems
            ) ?: continue

            notifyItemChanged(position, HomePayload.REFRESH_CHANNELS)
        }
    }

    //ON UPDATE THUMBNAILS
    fun updateThumb(deviceIdList: Set<Int>) {
        // For each id, the video card and every bookmark tied to that video are refreshed, each
        // only when visible.
        for (deviceId in deviceIdList) {
            val position = getItemPosition(
                deviceId,
                HomeItemType.VIDEO_DEVICE,
                visibleItems
            )

            if (position != null) {
                notifyItemChanged(position, HomePayload.REFRESH_CHANNELS)
            }

            val bookmarks = BookmarkManager.getBookmarksByVideoId(deviceId)
            for (bookmark in bookmarks) {
                val bookmarkPosition = getItemPosition(
                    bookmark.id,
                    HomeItemType.BOOKMARK,
                    visibleItems
                )

                if (bookmarkPosition != null) {
                    notifyItemChanged(bookmarkPosition, HomePayload.REFRESH_CHANNELS)
                }
            }
        }
    }


    // SPECIFIC CUSTOM ITEM
    fun setPanicState(id: Int, state: PanicState) {
        // The panic state is stored on the item whether or not it is visible.
        getAlarmDeviceItem(id)?.let {
            it.panicState = state
            // This return leaves setPanicState itself, so when the alarm card is hidden the
            // electrifier lookup below does not run for this id.
            val visiblePosition =
                getItemPosition(id, HomeItemType.ALARM_DEVICE, visibleItems) ?: return
            // Only the change to IDLE is pushed to the card; other states are just stored on the
            // item.
            if (state == PanicState.IDLE) {
                notifyItemChanged(visiblePosition, HomePayload.PANIC)
            }
        }

        // Runs when no alarm item had this id, or when one did and was visible.
        getEletricfierDeviceItem(id)?.let { device ->
            device.panicState = state
            getItemPosition(id, HomeItemType.ELETRICFIER_DEVICE, visibleItems)?.let {
                if (state == PanicState.IDLE) {
                    notifyItemChanged(it, HomePayload.ELETRICFIER_PANIC)
                }
            }
        }
    }

    /**
     * The flag is stored on the item first, because handlePayload reads isPgmExpanded from the
     * item when EXPAND_PGM arrives.
     */
    fun expandPgm(id: Int, expand: Boolean) {
        getAlarmDeviceItem(id)?.let { alarmDevice: AlarmDeviceItem ->
            alarmDevice.isPgmExpanded = expand
            // As in setPanicState, this return ends the whole method, skipping the electrifier
            // branch.
            val visiblePosition =
                getItemPosition(id, HomeItemType.ALARM_DEVICE, visibleItems) ?: return
            notifyItemChanged(visiblePosition, HomePayload.EXPAND_PGM)
        }

        // The electrifier card is told through its own payload, ELETRICFIER_EXPAND_PGM.
        getEletricfierDeviceItem(id)?.let { device ->
            device.isPgmExpanded = expand
            getItemPosition(id, HomeItemType.ELETRICFIER_DEVICE, visibleItems)?.let {
                notifyItemChanged(it, HomePayload.ELETRICFIER_EXPAND_PGM)
            }
        }
    }

    /**
     * A null operation means loading has ended; any other value is stored so handlePayload can
     * read it back when the payload is bound.
     */
    fun setProcessingActivation(id: Int, processingOperation: AlarmDevice.AlarmOperation?) {
        // notifyItemChanged returns Unit, so this let yields a value whenever the alarm item
        // exists; the run branch below only runs when there is no alarm item with this id.
        getAlarmDeviceItem(id)?.let {
            it.isProcessingActivation = processingOperation
            val visiblePosition =
                getItemPosition(id, HomeItemType.ALARM_DEVICE, visibleItems) ?: return
            // Any operation gives LOADING, null gives STOP_LOADING.
            val payload = processingOperation?.let { HomePayload.LOADING }
                ?: HomePayload.STOP_LOADING

            notifyItemChanged(visiblePosition, payload)
        } ?: run {
            // Electrifier shock operations are kept in their own field, apart from other
            // operations, so the two loading states can be read separately.
            getEletricfierDeviceItem(id)?.let { device ->

                if (
                    processingOperation == AlarmDevice.AlarmOperation.ACTIVATE_ELETRICFIER ||
                    processingOperation == AlarmDevice.AlarmOperation.DEACTIVATE_ELETRICFIER
                ) {
                    // A null operation is not one of the two shock operations, so it always clears
                    // isProcessingActivation, not eletricfierProcessingActivation.
                    device.eletricfierProcessingActivation = processingOperation
                } else {
                    device.isProcessingActivation = processingOperation
                }

                getItemPosition(id, HomeItemType.ELETRICFIER_DEVICE, visibleItems)?.let {
                    // Shock operations map to ELETRICFIER_SHOCK_LOADING, other operations to
                    // ELETRICFIER_LOADING, and null to ELETRICFIER_STOP_LOADING.
                    val payload = processingOperation?.let { operation ->
                        when (operation) {
                            AlarmDevice.AlarmOperation.ACTIVATE_ELETRICFIER,
                            AlarmDevice.AlarmOperation.DEACTIVATE_ELETRICFIER -> HomePayload.ELETRICFIER_SHOCK_LOADING

                            else -> HomePayload.ELETRICFIER_LOADING
                        }
                    } ?: HomePayload.ELETRICFIER_STOP_LOADING

                    notifyItemChanged(it, payload)
                }
            }
        }
    }

    /**
     * Sets the card loading flag on the alarm item, or on the electrifier item when no alarm item
     * has this id.
     */
    fun setSyncNames(id: Int, isLoading: Boolean) {
        getAlarmDeviceItem(id)?.let {
            it.showCardLoading = isLoading
            sendLoadingPayload(id, isLoading, HomeItemType.ALARM_DEVICE)
        } ?: run {
            getEletricfierDeviceItem(id)?.let {
                it.showCardLoading = isLoading
                sendLoadingPayload(id, isLoading, HomeItemType.ELETRICFIER_DEVICE)
            }
        }
    }

    /**
     * Does nothing when the item is hidden by the filter.
     */
    private fun sendLoadingPayload(id: Int, isLoading: Boolean, deviceType: HomeItemType) {
        val position = getItemPosition(id, deviceType, visibleItems) ?: return
        val payload = if (isLoading) HomePayload.SHOW_CARD_LOADING else HomePayload.HIDE_CARD_LOADING
        notifyItemChanged(position, payload)
    }

    /**
     * Only video device items take part; other ids are ignored.
     */
    fun setSyncThumbnails(id: Int, isLoading: Boolean) {
        (getVideoDeviceItem(id))?.let {
            it.showCardLoading = isLoading
            getItemPosition(id, HomeItemType.VIDEO_DEVICE, visibleItems)?.let { position ->
                val payload =
                    if (isLoading) HomePayload.SHOW_CARD_LOADING else HomePayload.HIDE_CARD_LOADING
                notifyItemChanged(position, payload)
            }

        }
    }

    /**
     * Starting shows the card loading through a payload; stopping sends no payload, which gives a
     * full rebind of the card.
     */
    fun setDetectMultiboxPressed(id: Int, showLoading: Boolean) {
        getVideoDeviceItem(id)?.let {
            it.showCardLoading = showLoading
            val position =
                getItemPosition(id, HomeItemType.VIDEO_DEVICE, visibleItems) ?: return
            if (showLoading) {
                notifyItemChanged(position, HomePayload.SHOW_CARD_LOADING)
            } else {
                notifyItemChanged(position)
            }
        }
    }

    // FILTER
    fun onNewFilterSelected(newFilter: FilterItem?) {
        // The filter is saved before the lists change, so addItem sees the new filter right away.
        filter = newFilter
        // A null filter is saved as the all filter.
        val filterType = FilterItemType.getFilterType(newFilter ?: FilterItem.AllFilterItem())
        // Filters other than a group filter are saved with group id 0.
        val groupId = (newFilter as? FilterItem.GroupFilterItem)?.group?.id ?: 0
        PreferencesHelper.setLastSelectedFilterItem(LastSelectedFilterItem(filterType, groupId))

        when (newFilter) {
            is FilterItem.BookmarkFilterItem -> {
                setBookmarkFilter()
            }
            is FilterItem.GroupFilterItem -> {
                setGroupFilter(newFilter.group.id)
            }

            else -> {
                // Covers the all filter and null: every item in allItems not yet shown is inserted
                // at its sorted position.
                addToVisibleItems(*allItems.toTypedArray())
            }
        }
    }

    /**
     * Splits allItems by whether the type is a bookmark.
     */
    private fun setBookmarkFilter() {
        val bookmarks = mutableListOf<HomeDeviceItem>()
        val others = mutableListOf<HomeDeviceItem>()

        for (item in allItems) {
            when {
                item.type.isBookmark() -> bookmarks.add(item)
                else -> others.add(item)
            }
        }

        // Adding before removing keeps each insert and removal notified at a position that matches
        // visibleItems at that moment.
        addToVisibleItems(*bookmarks.toTypedArray())
        removeFromVisibleItems(*others.toTypedArray())
    }

    private fun setGroupFilter(groupId: Int) {
        val itemsWithGroupId = mutableListOf<HomeDeviceItem>()
        val itemsWithoutGroupId = mutableListOf<HomeDeviceItem>()

        // Items with no group never match, so a group filter hides them.
        for (item in allItems) {
            if (item.group?.id == groupId) {
                itemsWithGroupId.add(item)
            } else {
                itemsWithoutGroupId.add(item)
            }
        }

        // Same order as in setBookmarkFilter: inserts first, then removals.
        addToVisibleItems(*itemsWithGroupId.toTypedArray())
        removeFromVisibleItems(*itemsWithoutGroupId.toTypedArray())
    }

    //UPDATE LIST
    private fun createItem(id: Int, type: HomeItemType): HomeDeviceItem? {
        // Returns null when the matching manager has no record for the id.
        return when (type) {
            HomeItemType.ALARM_DEVICE -> createAlarmDeviceItem(id)
            HomeItemType.ELETRICFIER_DEVICE -> createEletricfierDeviceItem(id)
            HomeItemType.VIDEO_DEVICE -> createVideoDeviceItem(id)
            HomeItemType.BOOKMARK -> createBookmarkItem(id)
        }
    }

    /**
     * Returns null only when the item is not in allItems; otherwise it returns that item, changed
     * or not.
     */
    private fun updateItem(id: Int, type: HomeItemType): HomeDeviceItem? {
        return when (type) {
            HomeItemType.ALARM_DEVICE -> updateAlarmDeviceItem(id)
            HomeItemType.ELETRICFIER_DEVICE -> updateEletricfierDeviceItem(id)
            HomeItemType.VIDEO_DEVICE -> updateVideoDeviceItem(id)
            HomeItemType.BOOKMARK -> updateBookmarkItem(id)
        }
    }

    /**
     * Matches on both id and type, because an alarm and a video device may share an id; the search
     * is linear.
     */
    private fun getItemPosition(id: Int, type: HomeItemType, list: MutableList<HomeDeviceItem>): Int? {
        for ((index, item) in list.withIndex()) {
            if (item.id == id && item.type == type) return index
        }

        return null
    }

    //ALARM DEVICE
    private fun createAlarmDeviceItem(id: Int): AlarmDeviceItem? {
        // The group is looked up only when the device has a group id, and it may be null when
        // GroupManager does not know it.
        val realDevice = AlarmManager.getAlarmDeviceById(id) ?: return null
        val group = realDevice.groupId?.let { GroupManager.getGroupById(it) }

        return AlarmDeviceItem(realDevice.getId, realDevice.description, group, realDevice.getMacAddress)
    }

    /**
     * Changes the stored instance in place instead of building a new one, so every list and holder
     * holding it sees the new name and group.
     */
    private fun updateAlarmDeviceItem(id: Int): AlarmDeviceItem? {
        val item = getAlarmDeviceItem(id) ?: return null
        // When the device is gone from AlarmManager, the item comes back unchanged and editItem
        // still redraws it.
        val realDevice = AlarmManager.getAlarmDeviceById(id) ?: return item
        val group = realDevice.groupId?.let { GroupManager.getGroupById(it) }

        item.apply {
            name = realDevice.description
            this.group = group
        }

        return item
    }

    //ELETRICFIER DEVICE
    private fun createEletricfierDeviceItem(id: Int): EletricfierDeviceItem? {
        // Electrifier items are also built from AlarmManager records.
        val realDevice = AlarmManager.getAlarmDeviceById(id) ?: return null
        val group = realDevice.groupId?.let { GroupManager.getGroupById(it) }

        return EletricfierDeviceItem(realDevice.getId, realDevice.description, group, realDevice.getMacAddress)
    }

    private fun updateEletricfierDeviceItem(id: Int): EletricfierDeviceItem? {
        val item = getEletricfierDeviceItem(id) ?: return null
        // Same rule as for alarms: the old item comes back when the record is gone.
        val realDevice = AlarmManager.getAlarmDeviceById(id) ?: return item
        val group = realDevice.groupId?.let { GroupManager.getGroupById(it) }

        item.apply {
            name = realDevice.description
            this.group = group
        }

        return item
    }


    //VIDEO DEVICE
    private fun createVideoDeviceItem(id: Int): VideoDeviceItem? {
        // Uses the video device's name and device id instead of a description and MAC address.
        val realDevice = VideoManager.getVideoDeviceById(id) ?: return null
        val group = realDevice.groupId?.let { GroupManager.getGroupById(it) }

        return VideoDeviceItem(
            realDevice.getId,
            realDevice.getName,
            group,
            realDevice.getDeviceId
        )
    }

    private fun updateVideoDeviceItem(id: Int): VideoDeviceItem? {
        val item = getVideoDeviceItem(id) ?: return null
        // The existing item is kept when VideoManager no longer has the device.
        val realDevice = VideoManager.getVideoDeviceById(id) ?: return item
        val group = realDevice.groupId?.let { GroupManager.getGroupById(it) }

        item.apply {
            name = realDevice.getName
            this.group = group
        }

        return item
    }

    //BOOKMARK ITEM
    private fun createBookmarkItem(id: Int): BookmarkItem? {
        // Bookmarks have no group, so only id and name are copied.
        val bookmark = BookmarkManager.getBookmarkById(id)
        return bookmark?.let {
            BookmarkItem(it.id, it.name)
        }
    }

    private fun updateBookmarkItem(id: Int): BookmarkItem? {
        val item = getBookmarkItem(id) ?: return null
        // Only the name is refreshed.
        val bookmark = BookmarkManager.getBookmarkById(id) ?: return item

        item.apply {
            name = bookmark.name
        }

        return item
    }

    //ADD/REMOVE ELEMENTS
    private fun addToVisibleItems(vararg items: HomeDeviceItem) {
        // Skips items already shown, as checked by contains, so a filter can be applied again
        // without duplicates.
        for (item in items ) {
            if (visibleItems.contains(item)) {
                continue
            }

            // The position is computed against visibleItems as it is now, so each insertion sees
            // the ones before it.
            val positionToInsert = getPositionToInsert(item, visibleItems)
            visibleItems.add(positionToInsert, item)
            notifyItemInserted(positionToInsert)
        }
    }

    private fun removeFromVisibleItems(vararg items: HomeDeviceItem) {
        for (item in items) {
            // Items not shown are skipped; the index is looked up again for each item because
            // every removal shifts the later positions.
            if (!visibleItems.contains(item)) {
                continue
            }

            val positionToRemove = visibleItems.indexOf(item)

            if (positionToRemove >= 0) {
                visibleItems.removeAt(positionToRemove)
                notifyItemRemoved(positionToRemove)
            }
        }
    }

    private fun addToAllItems(item: HomeDeviceItem) {
        // When the list already contains the item, nothing is inserted and the computed position
        // goes unused.
        val positionToInsert = getPositionToInsert(item, allItems)

        if (allItems.contains(item)) return

        allItems.add(positionToInsert, item)
    }

    // Items are kept sorted by type, then by id
    private fun getPositionToInsert(item: HomeDeviceItem, currentList: MutableList<HomeDeviceItem>): Int {
        // Works on a copy: adds the item, sorts by type ordinal then id, and reads where it
        // landed. For example, with types and ids [(0,3), (0,7), (2,1)] and a new (0,5), the
        // sorted copy puts it at index 1, so it is inserted between ids 3 and 7. Each call copies
        // and sorts the whole list.
        val listToAdd = currentList.toMutableList()
        listToAdd.add(item)
        listToAdd.sortWith(
            compareBy<HomeDeviceItem> { it.type.ordinal }
                .thenBy { it.id }
        )

        // indexOf uses equals, so an equal item already in the list would give its index instead.
        return listToAdd.indexOf(item)
    }

    //VISIBILITY
    fun changeGroupNameVisibility(index: Int) {
        val item = visibleItems[index]
        item.isGroupNameVisible = !item.isGroupNameVisible

        // The new flag value picks the payload, so the card shows or hides the name without a full
        // rebind.
        val payload = if (item.isGroupNameVisible) {
            HomePayload.SHOW_GROUP_NAME
        } else {
            HomePayload.HIDE_GROUP_NAME
        }

        notifyItemChanged(index, payload)
    }

    //GETTERS
    private fun getAlarmDeviceItem(id: Int): AlarmDeviceItem? {
        // Searches allItems, not visibleItems, so hidden items are found too; the class check also
        // keeps an alarm from matching a video id.
        val index = allItems.indexOfFirst {
            it is AlarmDeviceItem && it.id == id
        }

        if (index == -1) {
            return null
        }

        return allItems[index] as AlarmDeviceItem
    }

    /**
     * Same search as for alarms, limited to electrifier items.
     */
    private fun getEletricfierDeviceItem(id: Int): EletricfierDeviceItem? {
        val index = allItems.indexOfFirst {
            it is EletricfierDeviceItem && it.id == id
        }

        if (index == -1) {
            return null
        }

        return allItems[index] as EletricfierDeviceItem
    }

    /**
     * Same search as for alarms, limited to video items.
     */
    private fun getVideoDeviceItem(id: Int): VideoDeviceItem? {
        val index = allItems.indexOfFirst {
            it is VideoDeviceItem && it.id == id
        }

        if (index == -1) {
            return null
        }

        return allItems[index] as VideoDeviceItem
    }

    /**
     * Same search as for alarms, limited to bookmark items.
     */
    private fun getBookmarkItem(id: Int): BookmarkItem? {
        val index = allItems.indexOfFirst {
            it is BookmarkItem && it.id == id
        }

        if (index == -1) {
            return null
        }

        return allItems[index] as BookmarkItem
    }

    //HANDLE PAYLOADS
    private fun handlePayload(
        payload: HomePayload,
        position: Int,
        holder: BaseDeviceViewHolder
    ) {
        // Each branch checks the holder class and returns quietly when it does not fit; values are
        // read from the item at the bound position, which the public setters wrote before
        // notifying.
        when (payload) {
            HomePayload.LOADING -> {
                val currentHolder = holder as? AlarmControllerViewHolder ?: return
                // The holder runs a loading state for the stored operation; with no stored
                // operation nothing is shown.
                val operation = (visibleItems.getOrNull(position) as? AlarmDeviceItem)?.isProcessingActivation ?: return

                currentHolder.runActivationLoading(operation)
            }

            HomePayload.STOP_LOADING -> {
                val currentHolder = holder as? AlarmControllerViewHolder ?: return
                currentHolder.stopActivationLoading()
            }

            // PANIC is only sent when the state becomes IDLE.
            HomePayload.PANIC -> {
                val currentHolder = holder as? AlarmControllerViewHolder ?: return
                currentHolder.setPanicToIdle()
            }

            HomePayload.EXPAND_PGM -> {
                // The current flag is read from the item, so the payload only says that it
                // changed, not to which value.
                val isExpanded = (visibleItems.getOrNull(position) as? AlarmDeviceItem)?.isPgmExpanded ?: return
                val currentHolder = holder as? AlarmControllerViewHolder ?: return
                currentHolder.changePgmCardContentVisibility(isExpanded)
            }

            HomePayload.ELETRICFIER_LOADING -> {
                val currentHolder = holder as? EletricfierDeviceViewHolder ?: return
                val operation = (visibleItems.getOrNull(position) as? EletricfierDeviceItem)?.isProcessingActivation ?: return

                currentHolder.runActivationLoading(operation)
            }

            HomePayload.ELETRICFIER_SHOCK_LOADING -> {
                val currentHolder = holder as? EletricfierDeviceViewHolder ?: return
                // Reads the shock field, not isProcessingActivation, matching the field
                // setProcessingActivation wrote.
                val operation = (visibleItems.getOrNull(position) as? EletricfierDeviceItem)?.eletricfierProcessingActivation ?: return

                currentHolder.runActivationLoading(operation)
            }

            HomePayload.ELETRICFIER_STOP_LOADING -> {
                val currentHolder = holder as? EletricfierDeviceViewHolder ?: return
                currentHolder.stopActivationLoading()
            }

            HomePayload.ELETRICFIER_PANIC -> {
                val currentHolder = holder as? EletricfierDeviceViewHolder ?: return
                currentHolder.setPanicToIdle()
            }

            HomePayload.ELETRICFIER_EXPAND_PGM -> {
                val isExpanded = (visibleItems.getOrNull(position) as? EletricfierDeviceItem)?.isPgmExpanded ?: return
                val currentHolder = holder as? EletricfierDeviceViewHolder ?: return
                currentHolder.changePgmCardContentVisibility(isExpanded)
            }

            // Group name and card loading payloads go to any holder through BaseDeviceViewHolder.
            HomePayload.SHOW_GROUP_NAME -> {
                holder.showGroupName()
            }

            HomePayload.HIDE_GROUP_NAME -> {
                holder.hideGroupName()
            }

            HomePayload.SHOW_CARD_LOADING -> {
                holder.showCardLoading()
            }

            HomePayload.HIDE_CARD_LOADING -> {
                holder.hideCardLoading()
            }

            // Redraws the group label with the item's current flag, then lets device holders
            // update their menu; bookmarks only get the label.
            HomePayload.EDIT_GROUP -> {
                val item = visibleItems.getOrNull(position) ?: return

                holder.setupGroupLabel(item.group, item.isGroupNameVisible)
                when (item.type) {
                    HomeItemType.ALARM_DEVICE -> {
                        val currentHolder = holder as? AlarmControllerViewHolder ?: return
                        currentHolder.setupMenuVisibility()
                    }

                    HomeItemType.ELETRICFIER_DEVICE -> {
                        val currentHolder = holder as? EletricfierDeviceViewHolder ?: return
                        currentHolder.setupMenuVisibility()
                    }

                    HomeItemType.VIDEO_DEVICE -> {
                        val currentHolder = holder as? VideoDeviceViewHolder ?: return
                        currentHolder.setupMenuVisibility()
                    }

                    else -> {}
                }
            }

            // Only video and bookmark cards refresh their channels; other types ignore this
            // payload.
            HomePayload.REFRESH_CHANNELS -> {
                val item = visibleItems.getOrNull(position) ?: return
                when(item.type) {
                    HomeItemType.VIDEO_DEVICE -> {
                        val currentHolder = holder as? VideoDeviceViewHolder ?: return
                        currentHolder.refreshChannels()
                    }
                    HomeItemType.BOOKMARK -> {
                        val currentHolder = holder as? BookmarkViewHolder ?: return
                        currentHolder.refreshChannels()
                    }
                    else -> return
                }
            }
            else -> {}
        }
    }
}
