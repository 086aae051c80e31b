/*
 * Names five progress values from mute to sound, spaced by 75 over 0 to 300.
 */
package br.com.pelretra.guardianrefactor.utils.enums

enum class PanicSeekBarProgress(val progress: Int) {
    MUTE(progress = 0),
    ALMOST_MUTE(progress = 75),
    MIDDLE(progress = 150),
    ALMOST_SOUND(progress = 225),
    SOUND(progress = 300)
}
