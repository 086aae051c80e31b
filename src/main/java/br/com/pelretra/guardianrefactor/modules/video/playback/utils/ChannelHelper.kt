/*
 * Wraps a ChannelPair with mutable view state: an optional surface, an optional callback receiving
 * ChannelStateEnum values, and selected and loading flags, all of which count in data-class
 * equality.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.utils

import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

data class ChannelHelper(
    val channelPair: ChannelPair,
    var surface: VideoSurface? = null,
    var callback: ((ChannelStateEnum) -> Unit)? = null,
    var isSelected: Boolean = false,
    var isLoadingVideo: Boolean = false
)
