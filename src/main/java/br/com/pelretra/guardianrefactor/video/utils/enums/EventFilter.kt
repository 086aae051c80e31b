/*
 * Converts integer filter codes to people and vehicle filters, and turns each filter into a
 * localized label, an icon resource and a text resource for display.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R

enum class EventFilter(var value: Int) {
    /**
     * NONE (-2) and UNKNOWN (-1) sit outside the real filters, which run from 0 to 2.
     */
    NONE(-2),
    UNKNOWN(-1),
    PEOPLE_AND_VEHICLE(0),
    PEOPLE(1),
    VEHICLE(2);

    companion object {
        fun fromValue(value: Int): EventFilter {
            // Searches the five constants in order, so a code such as 7 yields UNKNOWN while -2
            // yields NONE.
            return values().find { it.value == value } ?: UNKNOWN
        }
    }

    /**
     * Resolves the label through the application context on every call, and NONE gives empty text
     * instead of a string resource.
     */
    override fun toString(): String {
        return when (this) {
            EventFilter.PEOPLE_AND_VEHICLE -> GuardianApplication.applicationContext().getString(R.string.event_filter_people_and_vehicle)
            EventFilter.PEOPLE -> GuardianApplication.applicationContext().getString(R.string.event_filter_people)
            EventFilter.VEHICLE -> GuardianApplication.applicationContext().getString(R.string.event_filter_vehicle)
            EventFilter.UNKNOWN -> GuardianApplication.applicationContext().getString(R.string.unknown)
            EventFilter.NONE -> ""
        }
    }

    /**
     * NONE and UNKNOWN return 0, which is not a valid Android resource id, so it must be checked
     * before being used as an icon.
     */
    fun getIconResource(): Int {
        return when (this) {
            PEOPLE -> R.drawable.ic_smart_motion_people
            VEHICLE -> R.drawable.ic_smart_motion_vehicle
            PEOPLE_AND_VEHICLE -> R.drawable.ic_people_vehicle
            else -> 0
        }
    }

    fun getTextResource(): Int {
        return when (this) {
            PEOPLE_AND_VEHICLE -> R.string.smart_motion_people_and_vehicle
            PEOPLE -> R.string.smart_motion_human
            VEHICLE -> R.string.smart_motion_vehicle
            else -> R.string.unknown
        }
    }

}
