/*
 * Callbacks from the channel grid to its host. MosaicAdapter calls onPagesChanged on creation and
 * whenever its page count changes.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper

interface PlaybackListener {
    fun onClickRefresh(pair: Pair<Int, ChannelHelper?>)
    /**
     * Bind receives a non-null helper, unlike refresh.
     */
    fun onChannelBind(pair: Pair<Int, ChannelHelper>)
    fun onClickChannel(position: Int)
    fun onLongClickChannel(position: Int)
    fun onAddChannelClicked(position: Int)
    fun onAlarmDevicePressed(position: Int, isConnected: Boolean = true, hasPgms: Boolean = true)
    fun onPagesChanged(totalPages: Int)
    fun onPgmPressed(mac: String, index: Int, command: Boolean)
}
