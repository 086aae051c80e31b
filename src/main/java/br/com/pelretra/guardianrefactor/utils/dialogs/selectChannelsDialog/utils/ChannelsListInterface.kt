/*
 * Gets the events from channel and device rows, because both adapters hand this one listener to
 * every view holder they create.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils

import br.com.pelretra.guardianrefactor.video.models.ChannelPair

interface ChannelsListInterface {
    fun onClickChannel(channel: ChannelPair): Boolean
    fun onHoldChannel(channel: ChannelPair): Boolean
    fun onUpdateSnapshotClicked(): Boolean
    fun onExpandClicked(index: Int, shouldExpand: Boolean)
    fun onSnapshotUpdated()
}
