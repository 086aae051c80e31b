/*
 * Opacity levels for alarm rows: full normally, dimmed on error.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer

object AlarmContainerConstants {
    const val ENABLED_ALPHA = 1F
    const val DISABLED_ALPHA = 0.24F
}
