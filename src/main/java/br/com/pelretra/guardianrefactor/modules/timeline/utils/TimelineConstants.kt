/*
 * Alpha levels for drawing timeline elements as disabled or fully enabled.
 */
package br.com.pelretra.guardianrefactor.modules.timeline.utils

object TimelineConstants {
    const val DISABLED_ALPHA = 0.24F
    const val ENABLED_ALPHA = 1.0F
}
