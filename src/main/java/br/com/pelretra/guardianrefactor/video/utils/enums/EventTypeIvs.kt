/*
 * Converts integer IVS event codes from -1 to 5 into constants and gives each one an icon and a
 * text resource for display.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import br.com.pelretra.guardianrefactor.R

enum class EventTypeIvs(var value: Int) {
    UNKNOWN(-1),
    ALL_EVENTS(0),
    SMART_DETECTION(1),
    CROSS_LINE(2),
    CROSS_REGION(3),
    OBJECT_LEFT(4),
    OBJECT_TAKEN(5);

    companion object {
        fun fromValue(value: Int): EventTypeIvs {
            // Any code outside -1 to 5, such as 9, falls back to UNKNOWN.
            return values().find { it.value == value } ?: UNKNOWN
        }
    }

    /**
     * UNKNOWN, ALL_EVENTS and SMART_DETECTION all share the motion detection icon.
     */
    fun getIconResource(): Int {
        return when (this) {
            CROSS_LINE -> R.drawable.ic_cross_line
            CROSS_REGION -> R.drawable.ic_cross_region
            OBJECT_LEFT -> R.drawable.ic_object_left
            OBJECT_TAKEN -> R.drawable.ic_object_taken_away
            else -> R.drawable.ic_motion_detection
        }
    }

    /**
     * The same three constants show the generic unknown text.
     */
    fun getTextResource(): Int {
        return when (this) {
            CROSS_LINE -> R.string.cross_line_detection
            CROSS_REGION -> R.string.cross_region_detection
            OBJECT_LEFT -> R.string.left_detection
            OBJECT_TAKEN -> R.string.taken_away_detection
            else -> R.string.unknown
        }
    }

}
