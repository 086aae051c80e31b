/*
 * Lists the audio control states: idle, processing, channel audio enabled, or two-way enabled.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.utils

enum class AudioViewState {
    IDLE,
    PROCESSING,
    CHANNEL_ENABLED,
    TWO_WAY_ENABLED
}
