/*
 * Snapshot of a mosaic layout: Int-keyed channels, earlier visible channels, single-view flag,
 * grid size and selection.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.utils

import kotlin.Pair

data class MosaicHelper(
    val channels: List<Pair<Int, ChannelHelper?>>,
    val lastVisibleChannels: List<Pair<Int, ChannelHelper?>>?,
    val isSingleView: Boolean,
    val gridSize: Int,
    val selectedChannel: Int
)
