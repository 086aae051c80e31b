/*
 * Lists general trouble conditions, each with a description string resource, and looks them up by
 * position rather than by a protocol code.
 */
package br.com.pelretra.integrador.amt.enums

import androidx.annotation.StringRes
import br.com.pelretra.integrador.R

enum class AMT800GeneralTrouble(@StringRes val descriptionRes: Int) {

    NO_POWER(R.string.event_no_power),
    LOW_BATTERY(R.string.event_low_battery),
    BATTERY_INVERTED_MISSING(R.string.event_battery_inverted_or_missing),
    BATTERY_SHORT(R.string.event_battery_short),
    PHONE_WIRE_CUT(R.string.event_phone_wire_cut),
    FAILED_TO_SEND_EVENT(R.string.event_failed_to_send_event),
    ALARM_TAMPER(R.string.event_alarm_tamper),
    GPRS_PROBLEM(R.string.event_gprs_problem);

    companion object {
        private val map = HashMap<Int, AMT800GeneralTrouble>()

        init {
            for (alarmTrouble in values()) {
                map[alarmTrouble.ordinal] = alarmTrouble
            }
        }

        /**
         * The key is the ordinal, so reordering or inserting constants changes which index means
         * which trouble; indexes outside 0 to 7 return null.
         */
        fun fromIndex(index: Int) = map[index]
    }
}
