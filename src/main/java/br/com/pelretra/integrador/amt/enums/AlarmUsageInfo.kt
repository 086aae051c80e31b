/*
 * Decodes a panel's status value into flags, where each entry is a bit mask with Portuguese text
 * and a string resource. listFrom reads every flag that is set, while from needs an exact code.
 */
package br.com.pelretra.integrador.amt.enums

import br.com.pelretra.integrador.R

enum class AlarmUsageInfo constructor(val hexValue: Int){
    ACTIVATED(0x08) {
        override fun toString(): String {
            return "Ativado"
        }
    },
    ZONE_FIRED_1(0x44){
        override fun toString(): String {
            return "Setor disparado"
        }
    },
    ZONE_FIRED_2(0x04) {
        override fun toString(): String {
            return "Setor disparado"
        }
    },
    SIREN_ON(0x02) {
        override fun toString(): String {
            return "Sirene ligada"
        }
    },
    PROBLEM(0x11) {
        override fun toString(): String {
            return "Problema na Central"
        }
    };

    val messageResource: Int get() {
        return when (this) {
            ACTIVATED -> R.string.alarm_usage_activated
            ZONE_FIRED_1 -> R.string.alarm_usage_zone_fired_one
            ZONE_FIRED_2 -> R.string.alarm_usage_zone_fired_two
            SIREN_ON -> R.string.alarm_usage_siren_on
            PROBLEM -> R.string.alarm_usage_problem
        }
    }

    companion object {
        private val map = values().associateBy { it.hexValue }

        // Every entry whose bits are all set in the given value.
        fun listFrom(value: Int): List<AlarmUsageInfo> {
            // Results keep declaration order, and an input of 0 gives an empty list. For 0x46,
            // ZONE_FIRED_1 (0x44), ZONE_FIRED_2 (0x04) and SIREN_ON (0x02) match, but ACTIVATED
            // and PROBLEM do not. Any value that matches ZONE_FIRED_1 also matches ZONE_FIRED_2.
            return values().mapNotNull {
                if ((it.hexValue and value) == it.hexValue) {
                    it
                }
                else {
                    null
                }
            }
        }

        /**
         * Only exact codes match, so from(0x46) returns null.
         */
        fun from(hexValue: Int) = map[hexValue]
    }
}
