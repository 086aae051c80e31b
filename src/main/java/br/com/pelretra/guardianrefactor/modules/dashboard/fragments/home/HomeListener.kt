/*
 * Gathers the callback contracts used on the home screen into one object, holding no state of its
 * own. VideoCardListener and AlarmCardListener carry actions from video and alarm cards, which
 * name their target by numeric id, device id string or MAC address. FilterListener carries filter
 * and chip choices. Each interface is only a contract, so what a call does is up to its
 * implementer.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterItem
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState

/**
 * A group of listeners related to the HomeFragment.
 */
object HomeListener {

    /**
     * A group of listeners related to a video card view holder.
     */
    interface VideoCardListener {
        /**
         * The Triple bundles the channel to play, the surface to draw on and a callback that takes
         * PlayerState updates.
         */
        fun onPlayThumbnail(playingChannel: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>, isFromBookmark: Boolean)
        /**
         * deviceId defaults to null, so callers may leave it out.
         */
        fun onStopThumbnail(deviceId: String? = null)
        fun onAddGroupToVideoPressed(id: Int)
        fun onDetachGroupFromVideoPressed(id: Int)
        fun onDeleteVideoPressed(id: Int, type: HomeItemType)
        fun onEditVideoPressed(deviceId: String)
        fun onDetectMultiboxPressed(deviceId: String)
        fun onSyncSnapshotsButtonPressed(id: Int)
        /**
         * bookmarkId defaults to null and isFromBookmarkPlayAll to false, so a plain call passes
         * only the channel list.
         */
        fun onThumbnailSelected(channels: List<ChannelPair>, bookmarkId: Int? = null, isFromBookmarkPlayAll: Boolean = false)
        fun onRenameBookmarkPressed(id: Int, name: String)
        fun onAlarmOutputsHeaderPressed(deviceId: String)

        fun onClickSettings(deviceId: String)
        fun onClickEditMosaic(deviceId: String, position: Int)
        fun onClickVideoDeviceInformation(deviceId: String)
    }

    /**
     * A group of listeners related to an alarm card view holder.
     */
    interface AlarmCardListener {
        fun onAddGroupToAlarmPressed(id: Int)
        /**
         * The operation argument names which AlarmDevice.AlarmOperation applies to the device at
         * macAddress.
         */
        fun onActivationPressed(macAddress: String, operation: AlarmDevice.AlarmOperation)
        fun onPanicPressed(macAddress: String, operation: AlarmDevice.AlarmOperation)
        fun onPgmPressed(macAddress: String, pgmIndex: Int, command: Boolean)
        fun onPartitionsButtonPressed(macAddress: String)
        fun onSectorsButtonPressed(macAddress: String)
        fun onMorePgmsButtonPressed(macAddress: String)
        fun onAlarmLabelPressed(macAddress: String)
        fun onEditPgmPressed(pgm: Pgm, macAddress: String)
        fun onEditAlarmPressed(macAddress: String)
        fun onDetachGroupFromAlarmPressed(id: Int)
        fun onDeleteAlarmPressed(id: Int, type: HomeItemType)
        fun onSyncNamesPressed(macAddress: String)
        fun onProblemsListPressed(macAddress: String)
        fun onReconnectionPressed(macAddress: String)
        fun onPgmCardExpanded(id: Int, expanded: Boolean)

        fun onClickAlarmDeviceInformation(id: Int)
    }

    /**
     * A group of listeners related to the filter side of the HomeFragment.
     */
    interface FilterListener {
        fun onNewFilterSet(filter: FilterItem)
        /**
         * Its (position, isChecked) shape matches the callback WrappableChipsAdapter takes, so
         * this method can be handed to that adapter directly.
         */
        fun onChipPressed(position: Int, isChecked: Boolean)
    }
}
