/*
 * Player states with integer codes 0–3, including a trying-to-play state.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

enum class PlayerState(val value: Int) {
    PLAYING(0),
    STOPPED(1),
    PAUSED(2),
    TRYING_TO_PLAY(3)
}
