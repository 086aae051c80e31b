/*
 * Binds one video device card in a home list: a header with icon, title and loading bar, an
 * options popup menu, an alarm outputs row, and a ViewPager2 of channel thumbnails with dot tabs.
 * bind first tears down whatever the holder built before, stores the device id, then builds each
 * part in turn. Most later lookups resolve the device again from VideoManager by that id, so an
 * unknown id gives null and the matching actions do nothing. User actions go out through the card
 * listener, and most overflow actions also send an analytics event. unbind runs the same teardown
 * as the start of bind.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import android.os.Build
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemVideoCardBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.AlarmDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.BookmarkItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.HomeDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.VideoDeviceItem
import br.com.pelretra.guardianrefactor.modules.video.dashboard.ThumbnailPagesAdapter
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.rxjava3.disposables.Disposable

/**
 * items is the whole home list, not only video cards; it is read only to count alarm and bookmark
 * entries when position numbers are built for content ids and the thumbnail adapter.
 */
class VideoDeviceViewHolder(
    private val binding: ItemVideoCardBinding,
    private val cardListener: HomeListener.VideoCardListener,
    private val videoRecyclerPool: RecyclerView.RecycledViewPool,
    groupNameCallback: (value: Int) -> Unit,
    // lista completa (HomeDeviceItem) para contar alarmes + bookmarks
    private val items: List<HomeDeviceItem>
) : BaseDeviceViewHolder(binding, binding.cardHeader, groupNameCallback) {

    /**
     * String id that every lookup and listener call keys on; releaseResources sets it to null, and
     * bind assigns it again right after.
     */
    private var deviceId: String? = null
    private var popupMenu: PopupMenu? = null
    private var connectionDisposable: Disposable? = null
    /**
     * A new adapter is created on each successful setupVpThumbnails; refreshChannels pushes
     * channel lists into whichever one this field holds.
     */
    private var vpAdapter: ThumbnailPagesAdapter? = null
    /**
     * Attached in setupVpThumbnails and detached in clearVpAdapter, so each bind has at most one
     * mediator linking the dots to the pager.
     */
    private var tabMediator: TabLayoutMediator? = null

    /* ------------------------------------------------------------------ */
    /*                               Helpers                              */
    /* ------------------------------------------------------------------ */

    private fun getVideoDevice(): VideoDevice? =
        deviceId?.let { VideoManager.getVideoDeviceByDeviceId(it) }

    /**
     * Numeric device id, unlike the String deviceId; group, sync, delete and remove menu actions
     * pass this one.
     */
    private fun getId(): Int? = getVideoDevice()?.getId

    /** Conta quantos itens de alarme e bookmarks existem na lista atual */
    private fun getAlarmDevicesAndBookmarksSize(): Int {
        // Counts across the whole list, whatever this card's position; for example, 2 alarm items
        // and 1 bookmark give 3.
        val alarmCount = items.filterIsInstance<AlarmDeviceItem>().size
        val bookmarkCount = items.filterIsInstance<BookmarkItem>().size
        return alarmCount + bookmarkCount
    }

    /* ------------------------------------------------------------------ */
    /*                               Bind                                 */
    /* ------------------------------------------------------------------ */

    fun bind(item: VideoDeviceItem) {
        // Runs first so a recycled holder drops the previous popup, page callback, adapter and tab
        // mediator before new ones are made.
        releaseResources()

        // Must be set before the setup calls below, since each one resolves the device through
        // this id.
        deviceId = item.deviceId

        // The popup runs setupMenuVisibility while it is built, so group and mosaic items already
        // match the device.
        setupPopupMenu()
        setupAlarmsOutputsHeader()
        setupVpThumbnails()
        setupPlayAllButton()
        setupVideoCardHeader(item)
        setupContentDescription()
    }

    /**
     * Pushes the current visible channel list into the adapter held in vpAdapter; if the device no
     * longer resolves, nothing changes.
     */
    fun refreshChannels() = updateChannels(success = true)

    fun onDetached() {
        // Asks the listener to stop this device's thumbnail once the card leaves the screen.
        deviceId?.let { cardListener.onStopThumbnail(it) }
    }

    /* ------------------------------------------------------------------ */
    /*                         Card header & loading                      */
    /* ------------------------------------------------------------------ */

    override fun showCardLoading() {
        binding.cardHeader.loadingProgressBar.visibility = View.VISIBLE
    }

    override fun hideCardLoading() {
        binding.cardHeader.loadingProgressBar.visibility = View.GONE
    }

    private fun setupVideoCardHeader(item: VideoDeviceItem) {
        // Group label handling comes from the base class, which also owns the name animators
        // cleared on release.
        setupGroupLabel(item.group, item.isGroupNameVisible)

        val cardHeader = binding.cardHeader
        // A vehicle model gets the vehicle icon; a non-vehicle model, or a device or model that
        // cannot be found, gets the camera icon.
        cardHeader.deviceIcon.setImageResource(
            if (VideoManager.getVideoDeviceByDeviceId(item.deviceId)?.getVideoDeviceModel?.isVehicle == true) {
                R.drawable.ic_vehicle_device
            } else {
                R.drawable.ic_videocam
            }
        )
        cardHeader.cardTitleText.text = item.name
        // Loading state comes from the item at bind time; showCardLoading and hideCardLoading
        // change it later.
        cardHeader.loadingProgressBar.visibility = if (item.showCardLoading) View.VISIBLE else View.GONE
    }

    /* ------------------------------------------------------------------ */
    /*                       Content-description util                     */
    /* ------------------------------------------------------------------ */

    private fun setupContentDescription() {
        // Each id gets the same 1-based number: absoluteAdapterPosition minus alarm and bookmark
        // count plus one, so position 5 with 3 such items gives "3".
        val cardHeader = binding.cardHeader
        ContentDescriptionValues.setContentId(
            cardHeader.playAllButton,
            "PLAY_ALL_VIDEO",
            (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
        )
        ContentDescriptionValues.setContentId(
            cardHeader.optionsButton,
            "POPUP_VIDEO",
            (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
        )
        ContentDescriptionValues.setContentId(
            cardHeader.cardHeader,
            "SHOW_GROUP_VIDEO",
            (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
        )
        ContentDescriptionValues.setContentId(
            binding.vpVideos,
            "SWIPE_VIDEO_CHANNELS",
            (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
        )
    }

    /* ------------------------------------------------------------------ */
    /*                               Popup                                */
    /* ------------------------------------------------------------------ */

    private fun setupPopupMenu() {
        val cardHeader = binding.cardHeader
        // A new popup is built on every bind, anchored to the options button, and the menu layout
        // is inflated into it.
        popupMenu = PopupMenu(itemView.context, cardHeader.optionsButton).apply {
            menuInflater.inflate(R.menu.menu_video_card, menu)
        }
        (popupMenu!!.menu as MenuBuilder).apply {
            setOptionalIconsVisible(true)
            setGroupDividerEnabled(true)
        }

        // Menu item content ids are set only on API 26 and above; on older versions the items keep
        // no such id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            popupMenu!!.menu.apply {
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.editDevice),
                    "EDIT_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.menuSyncSnapshots),
                    "SYNC_THUMBNAILS_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.editMosaic),
                    "EDIT_MOSAIC_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.information),
                    "INFO_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.settings),
                    "SETTINGS_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.addGroup),
                    "ADD_TO_GROUP_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.changeGroup),
                    "CHANGE_GROUP_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.removeFromGroup),
                    "REMOVE_FROM_GROUP_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
                ContentDescriptionValues.setMenuContentId(
                    findItem(R.id.delete),
                    "REMOVE_VIDEO",
                    (absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1).toString()
                )
            }
        }

        // Runs after inflation so the visibility rules apply to the new menu's items.
        setupMenuVisibility()

        // Ids are resolved at click time, so a device that no longer resolves makes the action do
        // nothing. Every click returns true and is consumed, even for ids not listed.
        // detectMultibox is the only action listed without an analytics event.
        popupMenu?.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Add and change group both call onAddGroupToVideoPressed and differ only in the
                // analytics action name.
                R.id.addGroup    -> getId()?.let { sendOverflowAnalyticsEvent("include_to_group"); cardListener.onAddGroupToVideoPressed(it) }
                R.id.changeGroup -> getId()?.let { sendOverflowAnalyticsEvent("change_group"); cardListener.onAddGroupToVideoPressed(it) }
                R.id.delete      -> getVideoDevice()?.getId?.let { sendOverflowAnalyticsEvent("delete"); cardListener.onDeleteVideoPressed(it, HomeItemType.VIDEO_DEVICE) }
                R.id.detectMultibox -> deviceId?.let { cardListener.onDetectMultiboxPressed(it) }
                R.id.editDevice  -> deviceId?.let { sendOverflowAnalyticsEvent("update"); cardListener.onEditVideoPressed(it) }
                R.id.editMosaic  -> deviceId?.let { sendOverflowAnalyticsEvent("customize_mosaic"); cardListener.onClickEditMosaic(it, absoluteAdapterPosition) }
                R.id.information -> deviceId?.let { sendOverflowAnalyticsEvent("info"); cardListener.onClickVideoDeviceInformation(it) }
                R.id.menuSyncSnapshots -> getId()?.let { sendOverflowAnalyticsEvent("update_snapshots"); cardListener.onSyncSnapshotsButtonPressed(it) }
                R.id.removeFromGroup -> getVideoDevice()?.getId?.let { sendOverflowAnalyticsEvent("remove_from_group"); cardListener.onDetachGroupFromVideoPressed(it) }
                R.id.settings    -> deviceId?.let { sendOverflowAnalyticsEvent("settings"); cardListener.onClickSettings(it) }
            }
            true
        }
        // The click only shows the popup built for the current bind; after release the field is
        // null and the click does nothing.
        cardHeader.optionsButton.setOnClickListener { popupMenu?.show() }
    }

    private fun setupAlarmsOutputsHeader() {
        val videoDevice = getVideoDevice()
        // The row shows only when the model has a multibox or a local alarm; a missing device or
        // model gives false and hides it.
        val show = videoDevice?.getVideoDeviceModel?.let { it.hasMultibox || it.hasLocalAlarm } == true
        val alarmOutputsHeader = binding.alarmOutputsHeader

        alarmOutputsHeader.txtName.setText(R.string.video_alarm_outputs)
        alarmOutputsHeader.icArrow.setImageResource(R.drawable.ic_arrow_right)
        alarmOutputsHeader.icon.setImageResource(R.drawable.ic_multibox)
        alarmOutputsHeader.root.isVisible = show
        // deviceId is read when the row is tapped, not when the listener is set, so it follows the
        // current bind.
        alarmOutputsHeader.root.setOnClickListener { deviceId?.let { cardListener.onAlarmOutputsHeaderPressed(it) } }
    }

    private fun sendOverflowAnalyticsEvent(action: String) {
        FirebaseAnalyticsHelper.sendOverflowActionEvent("video_device", action)
    }

    /**
     * Edit mosaic shows only for DVR devices. The include and update groups are shown one at a
     * time, based on groupId; an unknown device has a null groupId, so include shows and update
     * hides.
     */
    fun setupMenuVisibility() {
        popupMenu?.menu?.apply {
            children.forEach {
                if (it.itemId == R.id.editMosaic) {
                    it.isVisible = getVideoDevice()?.getVideoType == VideoType.DVR
                }
            }
            setGroupVisible(R.id.includeGroup, getVideoDevice()?.groupId == null)
            setGroupVisible(R.id.updateGroup, getVideoDevice()?.groupId != null)
        }
    }

    /* ------------------------------------------------------------------ */
    /*                           Thumbnails / VP                          */
    /* ------------------------------------------------------------------ */

    private var vpCallback = object : ViewPager2.OnPageChangeCallback() {
        // Any page change stops the device's running thumbnail through the listener.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            deviceId?.let { cardListener.onStopThumbnail(it) }
        }
    }

    /**
     * A false flag returns at once; refreshChannels always passes true.
     */
    private fun updateChannels(success: Boolean) {
        if (!success) return
        val channelPairs = getChannelPairs() ?: return
        vpAdapter?.updateItems(channelPairs, cardListener)
    }

    private fun setupVpThumbnails() {
        // With no device or no channels it returns before making an adapter, so the pager keeps
        // the null adapter set in clearVpAdapter and the dots keep their earlier visibility.
        val channelPairs = getChannelPairs() ?: return

        // posição oficial = adapterPosition − número de alarmes/bookmarks + 1
        val officialPos = absoluteAdapterPosition - getAlarmDevicesAndBookmarksSize() + 1

        // The adapter gets the same 1-based number as the content ids; for example, position 4
        // with 2 alarms and bookmarks gives 3.
        vpAdapter = ThumbnailPagesAdapter(
            videoRecyclerPool, devicePosition = officialPos
        )

        vpAdapter!!.updateItems(channelPairs, cardListener)

        binding.vpVideos.apply {
            adapter = vpAdapter
            visibility = View.VISIBLE
            // Each registration here matches one unregister in clearVpAdapter, so a recycled
            // holder never stacks callbacks.
            registerOnPageChangeCallback(vpCallback)
        }
        // Dots show only for more than 4 visible channels, such as 5; the mediator's tab setup
        // does nothing to each tab.
        binding.tabDots.isVisible = channelPairs.size > 4
        tabMediator = TabLayoutMediator(binding.tabDots, binding.vpVideos) { _, _ -> }.also { it.attach() }
    }

    /**
     * Only visible channels are kept. The result is null if the device or its channel list is
     * missing, and an empty list if no channel is visible.
     */
    private fun getChannelPairs(): List<ChannelPair>? =
        getVideoDevice()?.getChannels
            ?.filter { it.isVisible }
            ?.map { ChannelPair(it.deviceId, it.index) }

    private fun setupPlayAllButton() {
        binding.cardHeader.playAllButton.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Channels are read at tap time. The analytics event is sent even when the list is
                // null and the listener is not called.
                val channelPairs = getChannelPairs()
                FirebaseAnalyticsHelper.sendPlayAllVisualizationEvent("video_device")
                if (channelPairs != null) cardListener.onThumbnailSelected(channelPairs)
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /*                        Clean-up / recycle                          */
    /* ------------------------------------------------------------------ */

    private fun clearVpAdapter() {
        // The mediator is detached before the adapter is removed, so the tabs stop following the
        // pager first.
        tabMediator?.detach()
        tabMediator = null
        binding.vpVideos.apply {
            // Removing the callback here keeps an old bind's page changes from reaching the
            // listener.
            unregisterOnPageChangeCallback(vpCallback)
            adapter = null
        }
    }

    private fun releaseResources() {
        connectionDisposable?.dispose()
        // The menu is closed and the popup dismissed so an open menu from the old bind does not
        // stay on screen.
        popupMenu?.menu?.close()
        popupMenu?.dismiss()
        popupMenu = null
        deviceId = null

        clearVpAdapter()
        // Group name animators live in the base class and are stopped along with this class's
        // resources.
        clearGroupNameAnimators()
    }

    override fun unbind() {
        // The same teardown that starts bind, so a holder left unbound keeps no popup, page
        // callback or tab mediator.
        releaseResources()
    }
}
