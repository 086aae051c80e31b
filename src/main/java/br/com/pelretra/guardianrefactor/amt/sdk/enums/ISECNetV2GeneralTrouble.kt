/*
 * Names general trouble conditions by position; from(i) returns the constant whose ordinal is i,
 * e.g. from(0) is NO_POWER and from(8) is null.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.enums

enum class ISECNetV2GeneralTrouble {
    NO_POWER,
    LOW_BATTERY,
    BATTERY_INVERTED_MISSING,
    BATTERY_SHORT,
    PHONE_WIRE_CUT,
    FAILED_TO_SEND_EVENT,
    ALARM_TAMPER,
    GPRS_PROBLEM;

    companion object {
        /**
         * Keyed by ordinal, so reordering the constants changes which index decodes to which
         * trouble.
         */
        private val map = entries.associateBy(ISECNetV2GeneralTrouble::ordinal)

        fun from(index: Int): ISECNetV2GeneralTrouble? = map[index]
    }
}
