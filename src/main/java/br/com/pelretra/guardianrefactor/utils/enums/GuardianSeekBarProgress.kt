/*
 * Names five seek bar progress values spaced by 75 from 0 to 300.
 */
package br.com.pelretra.guardianrefactor.utils.enums

enum class GuardianSeekBarProgress(val progress: Int) {
    START(progress = 0),
    ALMOST_START(progress = 75),
    MIDDLE(progress = 150),
    ALMOST_END(progress = 225),
    END(progress = 300)
}
