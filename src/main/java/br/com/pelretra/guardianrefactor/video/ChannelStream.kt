/*
 * Holds one channel's stream state around a channel model: handle and port values, video mode,
 * channel, player and audio states, an optional snapshot, and separate live and playback
 * qualities. Quality changes update the field and then go to PreferencesHelper. A deep copy copies
 * only the model, so all runtime state and both qualities restart at their defaults.
 */
package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap
import br.com.pelretra.guardianrefactor.amt.models.Copyable
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelState
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality

class ChannelStream(
    private val _channelModel: ChannelModel,
    private val _liveVideoQuality: VideoQuality = VideoQuality.LOW,
    private val _playbackVideoQuality: VideoQuality? = VideoQuality.HIGH,
) : Copyable<ChannelStream> {
    var playHandle: Long = 0L
    var sdkPort: Int = 0

    var videoMode: VideoMode = VideoMode.LIVE
    var channelState: ChannelState = ChannelState.UNKNOWN
    var playerState: PlayerState = PlayerState.STOPPED
    var audioState: AudioState = AudioState.DISABLED

    /**
     * Identity and visibility values are read from the model on every access, not cached.
     */
    val name: String get() = _channelModel.name
    val index: Int get() = _channelModel.index
    val order: Int get() = _channelModel.order
    val id: Int? get() = _channelModel.id
    val deviceId: String get() = _channelModel.deviceId
    val isPlaying: Boolean get() = playerState == PlayerState.PLAYING
    val isVisible: Boolean get() = _channelModel.isVisible
    var snapshot: Bitmap? = null

    var liveVideoQuality: VideoQuality = _liveVideoQuality
        private set
    /**
     * A null playback quality falls back to HIGH, so passing null behaves like the default
     * argument.
     */
    var playbackVideoQuality: VideoQuality = _playbackVideoQuality ?: VideoQuality.HIGH
        private set

    /**
     * Changes only the quality picked by isFromPlayback, then persists it by deviceId and channel
     * index; this Int deviceId is separate from the String deviceId property.
     */
    fun updateVideoQuality(deviceId: Int, isFromPlayback: Boolean = false) {
        if (isFromPlayback) {
            playbackVideoQuality = playbackVideoQuality.changeQuality()
        } else {
            liveVideoQuality = liveVideoQuality.changeQuality()
        }
        PreferencesHelper.updateVideoQuality(deviceId, index, isFromPlayback)
    }

    // The copy starts with the default video qualities
    override fun deepCopy(): ChannelStream = ChannelStream(_channelModel.copy())

    override fun toString(): String = "ChannelStream: name=$name | index=$index"
}
