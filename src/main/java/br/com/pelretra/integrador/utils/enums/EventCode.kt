/*
 * Turns integer event codes from an alarm system into enum constants, and each constant into
 * Android string resource IDs for display. Incoming numbers go through fromCode to get a constant,
 * or null when the number is not declared. Callers then read nameResource for the specific label,
 * or genericNameResource for a broader one. The enum holds no mutable state, so lookups can run in
 * any order. Both resource properties are hand-written when blocks, so each code and its resource
 * are kept in step by hand, not computed.
 */
package br.com.pelretra.integrador.utils.enums

import br.com.pelretra.integrador.R

/**
 * Each constant carries the number as it arrives in event data. The codes declared here are all
 * distinct, which fromCode depends on, because a repeated code would let the later constant shadow
 * the earlier one.
 */
enum class EventCode (val code: Int) {
    /**
     * The 1xxx codes come first, and many have a 3xxx partner further down with the same last
     * three digits, for example ZONE_TRIGGERED 1130 and ZONE_TRIGGER_RESTORATION 3130.
     */
    USER_DEACTIVATION(1401),
    ZONE_TRIGGERED(1130),
    ZONE_24H_TRIGGERED(1133),
    SILENT_TRIGGER(1146),
    ELECTRIC_FENCE_TRIGGER(1131),
    SENSOR_WIRING_CUT(1371),
    SENSOR_SHORT_CIRCUIT(1372),
    SENSOR_TAMPER(1383),
    SIRENE_TAMPER(1137),
    ISSUE_ON_BUS_DEVICE(1333),
    KEYBOARD_TAMPER(1145),
    TEMPORARY_ZONE_ANNULMENT(1570),
    TRIGGER_ANNULMENT(1573),
    ELECTRIC_NETWORK_FAILURE(1301),
    MAIN_BATTERY_LOW_OR_SHORT_CIRCUIT(1302),
    MAIN_BATTERY_INVERTED_OR_LACKING(1311),
    AUXILIAR_OUTPUT_OVERCHARGE(1300),
    SIREN_CUT_OR_SHORT_CIRCUIT(1321),
    PHONE_LINE_FAILURE(1351),
    SENSOR_LOW_BATTERY(1384),
    KEYBOARD_OR_PHONE_DEACTIVATION(1407),
    AUTO_DEACTIVATION(1403),
    MEDICAL_EMERGENCY(1100),
    PANIC_OR_FIRE_TRIGGER(1110),
    COERCION_PASSWORD(1121),
    SILENT_PANIC(1122),
    AUDIBLE_OR_SILENT_PANIC(1120),
    PROGRAM_MODE_RESET(1305),
    PROGRAM_PANEL_ALTERATION(1306),
    EVENT_COMMUNICATION_FAILURE(1354),
    INCORRECT_PASSWORD(1461),
    REMOTE_SOFTWARE_ACCESS(1410),
    DOWNLOAD_FAILURE(1413),
    MANUAL_TEST(1601),
    SCHEDULED_TEST(1602),
    MAINTENANCE_REQUEST(1616),
    EVENT_BUFFER_RESET(1621),
    EVENT_LOG_FULL(1624),
    DATE_TIME_RESET(1625),
    SMART_SUPERVISION_FAILURE(1147),
    PGM_ACTIVATION(1422),
    DOORMAN_TOUCH(1322),
    /**
     * From here the codes start with 3, and most pair by their last three digits with a 1xxx
     * constant above, as USER_ACTIVATION 3401 does with USER_DEACTIVATION 1401.
     */
    USER_ACTIVATION(3401),
    PARTIAL_ACTIVATION(3456),
    ZONE_TRIGGER_RESTORATION(3130),
    ZONE_24_TRIGGER_RESTORATION(3133),
    SILENT_TRIGGER_RESTORATION(3146),
    ELECTRIC_FENCE_TRIGGER_RESTORATION(3131),
    SENSOR_WIRING_CUT_RESTORATION(3371),
    SENSOR_SHORT_CIRCUIT_RESTORATION(3372),
    SENSOR_TAMPER_RESTORATION(3383),
    SIRENE_TAMPER_RESTORATION(3137),
    ISSUE_ON_BUS_RESTORATION(3333),
    KEYBOARD_TAMPER_RESTORATION(3145),
    ELECTRIC_NETWORK_FAILURE_RESTORATION(3301),
    MAIN_BATTERY_LOW_OR_SHORT_CIRCUIT_RESTORATION(3302),
    MAIN_BATTERY_INVERTED_OR_LACKING_RESTORATION(3311),
    AUXILIAR_OUTPUT_OVERCHARGE_RESTORATION(3300),
    SIREN_CUT_OR_SHORT_CIRCUIT_RESTORATION(3321),
    PHONE_LINE_FAILURE_RESTORATION(3351),
    SENSOR_LOW_BATTERY_RESTORATION(3384),
    KEYBOARD_OR_PHONE_ACTIVATION(3407),
    AUTO_ACTIVATION(3403),
    BUTTON_ACTIVATION(3408),
    PANIC_OR_FIRE_TRIGGER_RESTORATION(3110),
    SMART_SUPERVISION_FAILURE_RESTORATION(3147),
    PGM_DEACTIVATION(3422),
    /**
     * These two 1342 and 3342 codes are declared after the 3xxx block. Declaration order only
     * changes the order of values(), not lookups by code.
     */
    EXPANDER_ELECTRIC_NETWORK_FAILURE(1342),
    EXPANDER_ELECTRIC_NETWORK_FAILURE_RESTORATION(3342),
    /**
     * NA has its own code 3322 and its own label, so fromCode returns it for 3322. It is not a
     * fallback for unknown codes.
     */
    NA(3322);

    /**
     * Returns the resource whose name ends in the same number as code, so SILENT_PANIC (1122)
     * gives R.string.alarm_event_1122. Every current constant has a branch. A constant added later
     * without one would fall through to the else resource, so add the branch and the string
     * together.
     */
    val nameResource: Int
        get() = when (this) {
            USER_DEACTIVATION -> R.string.alarm_event_1401
            ZONE_TRIGGERED -> R.string.alarm_event_1130
            ZONE_24H_TRIGGERED -> R.string.alarm_event_1133
            SILENT_TRIGGER -> R.string.alarm_event_1146
            ELECTRIC_FENCE_TRIGGER -> R.string.alarm_event_1131
            SENSOR_WIRING_CUT -> R.string.alarm_event_1371
            SENSOR_SHORT_CIRCUIT -> R.string.alarm_event_1372
            SENSOR_TAMPER -> R.string.alarm_event_1383
            SIRENE_TAMPER -> R.string.alarm_event_1137
            ISSUE_ON_BUS_DEVICE -> R.string.alarm_event_1333
            KEYBOARD_TAMPER -> R.string.alarm_event_1145
            TEMPORARY_ZONE_ANNULMENT -> R.string.alarm_event_1570
            TRIGGER_ANNULMENT -> R.string.alarm_event_1573
            ELECTRIC_NETWORK_FAILURE -> R.string.alarm_event_1301
            MAIN_BATTERY_LOW_OR_SHORT_CIRCUIT -> R.string.alarm_event_1302
            MAIN_BATTERY_INVERTED_OR_LACKING -> R.string.alarm_event_1311
            AUXILIAR_OUTPUT_OVERCHARGE -> R.string.alarm_event_1300
            SIREN_CUT_OR_SHORT_CIRCUIT -> R.string.alarm_event_1321
            PHONE_LINE_FAILURE -> R.string.alarm_event_1351
            SENSOR_LOW_BATTERY -> R.string.alarm_event_1384
            KEYBOARD_OR_PHONE_DEACTIVATION -> R.string.alarm_event_1407
            AUTO_DEACTIVATION -> R.string.alarm_event_1403
            MEDICAL_EMERGENCY -> R.string.alarm_event_1100
            PANIC_OR_FIRE_TRIGGER -> R.string.alarm_event_1110
            COERCION_PASSWORD -> R.string.alarm_event_1121
            SILENT_PANIC -> R.string.alarm_event_1122
            AUDIBLE_OR_SILENT_PANIC -> R.string.alarm_event_1120
            PROGRAM_MODE_RESET -> R.string.alarm_event_1305
            PROGRAM_PANEL_ALTERATION -> R.string.alarm_event_1306
            EVENT_COMMUNICATION_FAILURE -> R.string.alarm_event_1354
            INCORRECT_PASSWORD -> R.string.alarm_event_1461
            REMOTE_SOFTWARE_ACCESS -> R.string.alarm_event_1410
            DOWNLOAD_FAILURE -> R.string.alarm_event_1413
            MANUAL_TEST -> R.string.alarm_event_1601
            SCHEDULED_TEST -> R.string.alarm_event_1602
            MAINTENANCE_REQUEST -> R.string.alarm_event_1616
            EVENT_BUFFER_RESET -> R.string.alarm_event_1621
            EVENT_LOG_FULL -> R.string.alarm_event_1624
            DATE_TIME_RESET -> R.string.alarm_event_1625
            SMART_SUPERVISION_FAILURE -> R.string.alarm_event_1147
            PGM_ACTIVATION -> R.string.alarm_event_1422
            DOORMAN_TOUCH -> R.string.alarm_event_1322
            USER_ACTIVATION -> R.string.alarm_event_3401
            PARTIAL_ACTIVATION -> R.string.alarm_event_3456
            ZONE_TRIGGER_RESTORATION -> R.string.alarm_event_3130
            ZONE_24_TRIGGER_RESTORATION -> R.string.alarm_event_3133
            SILENT_TRIGGER_RESTORATION -> R.string.alarm_event_3146
            ELECTRIC_FENCE_TRIGGER_RESTORATION -> R.string.alarm_event_3131
            SENSOR_WIRING_CUT_RESTORATION -> R.string.alarm_event_3371
            SENSOR_SHORT_CIRCUIT_RESTORATION -> R.string.alarm_event_3372
            SENSOR_TAMPER_RESTORATION -> R.string.alarm_event_3383
            SIRENE_TAMPER_RESTORATION -> R.string.alarm_event_3137
            ISSUE_ON_BUS_RESTORATION -> R.string.alarm_event_3333
            KEYBOARD_TAMPER_RESTORATION -> R.string.alarm_event_3145
            ELECTRIC_NETWORK_FAILURE_RESTORATION -> R.string.alarm_event_3301
            MAIN_BATTERY_LOW_OR_SHORT_CIRCUIT_RESTORATION -> R.string.alarm_event_3302
            MAIN_BATTERY_INVERTED_OR_LACKING_RESTORATION -> R.string.alarm_event_3311
            AUXILIAR_OUTPUT_OVERCHARGE_RESTORATION -> R.string.alarm_event_3300
            SIREN_CUT_OR_SHORT_CIRCUIT_RESTORATION -> R.string.alarm_event_3321
            PHONE_LINE_FAILURE_RESTORATION -> R.string.alarm_event_3351
            SENSOR_LOW_BATTERY_RESTORATION -> R.string.alarm_event_3384
            KEYBOARD_OR_PHONE_ACTIVATION -> R.string.alarm_event_3407
            AUTO_ACTIVATION -> R.string.alarm_event_3403
            BUTTON_ACTIVATION -> R.string.alarm_event_3408
            PANIC_OR_FIRE_TRIGGER_RESTORATION -> R.string.alarm_event_3110
            SMART_SUPERVISION_FAILURE_RESTORATION -> R.string.alarm_event_3147
            PGM_DEACTIVATION -> R.string.alarm_event_3422
            EXPANDER_ELECTRIC_NETWORK_FAILURE -> R.string.alarm_event_1342
            EXPANDER_ELECTRIC_NETWORK_FAILURE_RESTORATION -> R.string.alarm_event_3342
            NA -> R.string.alarm_event_3322
            else -> R.string.sync_sectors_names_error_generic
        }

    /**
     * Only eight constants, forming four pairs of fault and restoration, have their own generic
     * text. Every other constant, NA included, returns R.string.alarm_event_generic. So
     * ELECTRIC_NETWORK_FAILURE gives alarm_event_1301_generic, while ZONE_TRIGGERED gives
     * alarm_event_generic.
     */
    val genericNameResource: Int
        get() = when (this) {
            KEYBOARD_TAMPER -> R.string.alarm_event_1145_generic
            KEYBOARD_TAMPER_RESTORATION -> R.string.alarm_event_3145_generic
            SENSOR_LOW_BATTERY -> R.string.alarm_event_1384_generic
            SENSOR_LOW_BATTERY_RESTORATION -> R.string.alarm_event_3384_generic
            SMART_SUPERVISION_FAILURE -> R.string.alarm_event_1147_generic
            SMART_SUPERVISION_FAILURE_RESTORATION -> R.string.alarm_event_3147_generic
            ELECTRIC_NETWORK_FAILURE -> R.string.alarm_event_1301_generic
            ELECTRIC_NETWORK_FAILURE_RESTORATION -> R.string.alarm_event_3301_generic
            else -> R.string.alarm_event_generic
        }

    companion object {
        /**
         * Builds a fresh map keyed by code from all constants on every call, then indexes it once,
         * so each lookup walks every constant. Any undeclared number yields null: fromCode(1130)
         * is ZONE_TRIGGERED, but fromCode(9999) is null, so callers must handle null.
         */
        fun fromCode(code: Int) = values().associateBy(EventCode::code)[code]
    }
}
