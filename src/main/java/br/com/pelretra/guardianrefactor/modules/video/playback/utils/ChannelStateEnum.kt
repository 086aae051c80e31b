/*
 * Enumerates the states a playback channel can report, from loading through missing camera.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.utils

enum class ChannelStateEnum {
    LOADING,
    PLAYING,
    STOPPED,
    IDLE,
    PICTURE,
    RECORDING,
    NO_RECORDS,
    NO_CAMERA,
    NO_CHANNEL
}
