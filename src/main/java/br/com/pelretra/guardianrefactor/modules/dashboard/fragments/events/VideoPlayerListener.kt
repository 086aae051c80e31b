/*
 * Receives the event card's channel player controls: pause, play, replay and stop. Each call gets
 * the playback start time in milliseconds, which is null without a record time. It comes paired
 * with the channel, its video surface and a callback that takes a PlayerState.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events

import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState

interface VideoPlayerListener {
    fun onPauseChannel(
        startTimeAndChannelSurface: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>
    )

    fun onPlayChannel(
        startTimeAndChannelSurface: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>
    )

    fun onReplayChannel(
        startTimeAndChannelSurface: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>
    )

    fun onStopChannel(
        startTimeAndChannelSurface: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>
    )
}
