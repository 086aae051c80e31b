/*
 * Maps each numeric event code the app handles to a named constant and to the string resources
 * used to show it. A code is turned into a constant with fromCode, and the constant then supplies
 * a display label through nameResource, an alternate label through eletricfierNameResource, or an
 * optional label through genericNameResource. The two alternate properties override only a few
 * constants and otherwise fall back, one to nameResource and the other to 0. Resource names follow
 * the numeric code, so the label for code 1130 is alarm_event_1130.
 */
package br.com.pelretra.guardianrefactor.amt.utils.enums

import br.com.pelretra.guardianrefactor.R

/**
 * code is the number fromCode matches against, and every constant here has a distinct one, so the
 * lookup map built from them loses no entry. A new constant that repeats an existing code would
 * hide the earlier-declared one from fromCode, since associateBy keeps the last value per key.
 */
enum class EventCode(
    val code: Int
) {
    /**
     * Codes in this first run begin with 1, and many have a counterpart further down with the same
     * last three digits and a leading 3, such as ZONE_TRIGGERED 1130 and ZONE_TRIGGER_RESTORATION
     * 3130.
     */
    USER_DEACTIVATION(1401),
    ZONE_TRIGGERED(1130),
    ZONE_24H_TRIGGERED(1133),
    OPEN_DOOR(1134),
    SILENT_TRIGGER(1146),
    ELECTRIC_FENCE_TRIGGER(1131),
    SENSOR_WIRING_CUT(1371),
    SENSOR_SHORT_CIRCUIT(1372),
    SENSOR_TAMPER(1383),
    SIREN_TAMPER(1137),
    ISSUE_ON_BUS_DEVICE(1333),
    KEYBOARD_TAMPER(1145),
    TEMPORARY_ZONE_ANNULMENT(1570),
    TRIGGER_ANNULMENT(1573),
    ELECTRIC_NETWORK_FAILURE(1301),
    MAIN_BATTERY_LOW_OR_SHORT_CIRCUIT(1302),
    MAIN_BATTERY_INVERTED_OR_LACKING(1311),
    AUX_OUTPUT_OVERCHARGE(1300),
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
    DOORMAN_RING(1322),
    /**
     * From USER_ACTIVATION down to PGM_DEACTIVATION the codes begin with 3, so declaration order
     * is grouped by leading digit rather than sorted by number.
     */
    USER_ACTIVATION(3401),
    PARTIAL_ACTIVATION(3456),
    ZONE_TRIGGER_RESTORATION(3130),
    ZONE_24_TRIGGER_RESTORATION(3133),
    OPEN_DOOR_RESTORATION(3134),
    SILENT_TRIGGER_RESTORATION(3146),
    ELECTRIC_FENCE_TRIGGER_RESTORATION(3131),
    SENSOR_WIRING_CUT_RESTORATION(3371),
    SENSOR_SHORT_CIRCUIT_RESTORATION(3372),
    SENSOR_TAMPER_RESTORATION(3383),
    SIREN_TAMPER_RESTORATION(3137),
    ISSUE_ON_BUS_RESTORATION(3333),
    KEYBOARD_TAMPER_RESTORATION(3145),
    ELECTRIC_NETWORK_FAILURE_RESTORATION(3301),
    MAIN_BATTERY_LOW_OR_SHORT_CIRCUIT_RESTORATION(3302),
    MAIN_BATTERY_INVERTED_OR_LACKING_RESTORATION(3311),
    AUX_OUTPUT_OVERCHARGE_RESTORATION(3300),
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
     * From here the leading digits mix, for example 1342 is declared directly before its
     * counterpart 3342.
     */
    EXPANDER_ELECTRIC_NETWORK_FAILURE(1342),
    EXPANDER_ELECTRIC_NETWORK_FAILURE_RESTORATION(3342),
    KEEP_ALIVE_GPRS_FAILURE(1360),
    KEEP_ALIVE_ETH_FAILURE(1361),
    MEDICAL_EMERGENCY_RESTORATION(3100),
    AUDIBLE_OR_SILENT_PANIC_RESTORATION(3120),
    COERCION_PASSWORD_RESTORATION(3121),
    SILENT_PANIC_RESTORATION(3122),
    KEEP_ALIVE_GPRS_RESTORATION(3360),
    KEEP_ALIVE_ETH_RESTORATION(3361),
    TEMPORARY_ZONE_ANNULMENT_RESTORATION(3570),
    /**
     * Codes beginning with 1 run from 1409 to 1999, then their block beginning with 3 runs from
     * 3409 to 3999.
     */
    REMOTE_CONTROL_DEACTIVATION(1409),
    KEY_SWITCH_DEACTIVATION(1415),
    FIRMWARE_UPDATE_SUCCESS(1416),
    FIRMWARE_UPDATE_FAIL(1417),
    RF_DEVICE_REGISTERED(1533),
    PASSWORD_REGISTERED_OR_UPDATED(1534),
    ZONE_ENABLED(1535),
    CLIENT_DISCONNECTED(1256),
    CLIENT_KEEP_ALIVE_FAILED(1999),
    REMOTE_CONTROL_ACTIVATION(3409),
    APP_STAY_ACTIVATION(3412),
    REMOTE_CONTROL_STAY_ACTIVATION(3414),
    KEY_SWITCH_ACTIVATION(3415),
    DEVICE_FOUND(3531),
    RF_DEVICE_DELETED(3533),
    PASSWORD_DELETED(3534),
    ZONE_DISABLED(3535),
    CLIENT_RECONECTED(3256),
    CLIENT_KEEP_ALIVE_FAILED_RESTORATION(3999),
    DEACTIVATION_ALEXA(1419),
    PGM_ACTIVATION_ALEXA(1435),
    TEMPORARY_ZONE_ANNULMENT_ALEXA(1578),
    AUTO_ACTIVATION_STAY(3418),
    ACTIVATION_ALEXA(3419),
    ACTIVATION_STAY_ALEXA(3420),
    PGM_DEACTIVATION_ALEXA(3435),
    /**
     * The semicolon ends the constant list and is required because properties and a companion
     * object follow.
     */
    TEMPORARY_ZONE_ANNULMENT_RESTORATION_ALEXA(3578);

    /**
     * The when has no else branch, so it must name every constant; adding a constant without a
     * branch here fails to compile, which keeps every code from lacking a label. Each branch
     * returns the string ending in the constant's own code, apart from the two tamper pairs noted
     * below.
     */
    val nameResource: Int
        get() = when(this) {
            USER_DEACTIVATION -> R.string.alarm_event_1401
            ZONE_TRIGGERED -> R.string.alarm_event_1130
            ZONE_24H_TRIGGERED -> R.string.alarm_event_1133
            OPEN_DOOR -> R.string.alarm_event_1134
            SILENT_TRIGGER -> R.string.alarm_event_1146
            ELECTRIC_FENCE_TRIGGER -> R.string.alarm_event_1131
            SENSOR_WIRING_CUT -> R.string.alarm_event_1371
            SENSOR_SHORT_CIRCUIT -> R.string.alarm_event_1372
            // SENSOR_TAMPER (1383) and SIREN_TAMPER (1137) share this branch and both resolve to
            // alarm_event_1383, so editing that string changes the label of both.
            SENSOR_TAMPER,
            SIREN_TAMPER -> R.string.alarm_event_1383
            ISSUE_ON_BUS_DEVICE -> R.string.alarm_event_1333
            KEYBOARD_TAMPER -> R.string.alarm_event_1145
            TEMPORARY_ZONE_ANNULMENT -> R.string.alarm_event_1570
            TRIGGER_ANNULMENT -> R.string.alarm_event_1573
            ELECTRIC_NETWORK_FAILURE -> R.string.alarm_event_1301
            MAIN_BATTERY_LOW_OR_SHORT_CIRCUIT -> R.string.alarm_event_1302
            MAIN_BATTERY_INVERTED_OR_LACKING -> R.string.alarm_event_1311
            AUX_OUTPUT_OVERCHARGE -> R.string.alarm_event_1300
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
            DOORMAN_RING -> R.string.alarm_event_1322
            USER_ACTIVATION -> R.string.alarm_event_3401
            PARTIAL_ACTIVATION -> R.string.alarm_event_3456
            ZONE_TRIGGER_RESTORATION -> R.string.alarm_event_3130
            ZONE_24_TRIGGER_RESTORATION -> R.string.alarm_event_3133
            OPEN_DOOR_RESTORATION -> R.string.alarm_event_3134
            SILENT_TRIGGER_RESTORATION -> R.string.alarm_event_3146
            ELECTRIC_FENCE_TRIGGER_RESTORATION -> R.string.alarm_event_3131
            SENSOR_WIRING_CUT_RESTORATION -> R.string.alarm_event_3371
            SENSOR_SHORT_CIRCUIT_RESTORATION -> R.string.alarm_event_3372
            // The same sharing holds here: SENSOR_TAMPER_RESTORATION 3383 and
            // SIREN_TAMPER_RESTORATION 3137 both get alarm_event_3383.
            SENSOR_TAMPER_RESTORATION,
            SIREN_TAMPER_RESTORATION -> R.string.alarm_event_3383
            ISSUE_ON_BUS_RESTORATION -> R.string.alarm_event_3333
            KEYBOARD_TAMPER_RESTORATION -> R.string.alarm_event_3145
            ELECTRIC_NETWORK_FAILURE_RESTORATION -> R.string.alarm_event_3301
            MAIN_BATTERY_LOW_OR_SHORT_CIRCUIT_RESTORATION -> R.string.alarm_event_3302
            MAIN_BATTERY_INVERTED_OR_LACKING_RESTORATION -> R.string.alarm_event_3311
            AUX_OUTPUT_OVERCHARGE_RESTORATION -> R.string.alarm_event_3300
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
            KEEP_ALIVE_GPRS_FAILURE -> R.string.alarm_event_1360
            KEEP_ALIVE_ETH_FAILURE -> R.string.alarm_event_1361
            MEDICAL_EMERGENCY_RESTORATION -> R.string.alarm_event_3100
            AUDIBLE_OR_SILENT_PANIC_RESTORATION -> R.string.alarm_event_3120
            COERCION_PASSWORD_RESTORATION -> R.string.alarm_event_3121
            SILENT_PANIC_RESTORATION -> R.string.alarm_event_3122
            KEEP_ALIVE_GPRS_RESTORATION -> R.string.alarm_event_3360
            KEEP_ALIVE_ETH_RESTORATION -> R.string.alarm_event_3361
            TEMPORARY_ZONE_ANNULMENT_RESTORATION -> R.string.alarm_event_3570
            REMOTE_CONTROL_DEACTIVATION -> R.string.alarm_event_1409
            KEY_SWITCH_DEACTIVATION -> R.string.alarm_event_1415
            FIRMWARE_UPDATE_SUCCESS -> R.string.alarm_event_1416
            FIRMWARE_UPDATE_FAIL -> R.string.alarm_event_1417
            RF_DEVICE_REGISTERED -> R.string.alarm_event_1533
            PASSWORD_REGISTERED_OR_UPDATED -> R.string.alarm_event_1534
            ZONE_ENABLED -> R.string.alarm_event_1535
            CLIENT_DISCONNECTED -> R.string.alarm_event_1256
            CLIENT_KEEP_ALIVE_FAILED -> R.string.alarm_event_1999
            REMOTE_CONTROL_ACTIVATION -> R.string.alarm_event_3409
            APP_STAY_ACTIVATION -> R.string.alarm_event_3412
            REMOTE_CONTROL_STAY_ACTIVATION -> R.string.alarm_event_3414
            KEY_SWITCH_ACTIVATION -> R.string.alarm_event_3415
            DEVICE_FOUND -> R.string.alarm_event_3531
            RF_DEVICE_DELETED -> R.string.alarm_event_3533
            PASSWORD_DELETED -> R.string.alarm_event_3534
            ZONE_DISABLED -> R.string.alarm_event_3535
            CLIENT_RECONECTED -> R.string.alarm_event_3256
            CLIENT_KEEP_ALIVE_FAILED_RESTORATION -> R.string.alarm_event_3999
            DEACTIVATION_ALEXA -> R.string.alarm_event_1419
            PGM_ACTIVATION_ALEXA -> R.string.alarm_event_1435
            TEMPORARY_ZONE_ANNULMENT_ALEXA -> R.string.alarm_event_1578
            AUTO_ACTIVATION_STAY -> R.string.alarm_event_3418
            ACTIVATION_ALEXA -> R.string.alarm_event_3419
            ACTIVATION_STAY_ALEXA -> R.string.alarm_event_3420
            PGM_DEACTIVATION_ALEXA -> R.string.alarm_event_3435
            TEMPORARY_ZONE_ANNULMENT_RESTORATION_ALEXA -> R.string.alarm_event_3578
        }

    /**
     * Overrides only four constants: the user and the keyboard-or-phone activation and
     * deactivation codes. Every other constant, including any added later, falls through else to
     * nameResource. Example: USER_ACTIVATION 3401 gives eletricfier_event_3401, while
     * AUTO_ACTIVATION 3403 gives alarm_event_3403 through nameResource.
     */
    val eletricfierNameResource: Int
        get() = when(this) {
            USER_DEACTIVATION -> R.string.eletricfier_event_1401
            KEYBOARD_OR_PHONE_DEACTIVATION -> R.string.eletricfier_event_1407
            USER_ACTIVATION -> R.string.eletricfier_event_3401
            KEYBOARD_OR_PHONE_ACTIVATION -> R.string.eletricfier_event_3407
            else -> nameResource
        }

    /**
     * Only ten constants have a generic label: five codes beginning with 1 and their five
     * counterparts beginning with 3. Every other constant returns 0, which names no Android
     * resource, and passing it to getString throws Resources.NotFoundException, so a 0 result has
     * to be checked first. Example: ELECTRIC_NETWORK_FAILURE 1301 gives alarm_event_1301_generic,
     * while ZONE_TRIGGERED 1130 gives 0.
     */
    val genericNameResource: Int
        get() = when(this) {
            KEYBOARD_TAMPER -> R.string.alarm_event_1145_generic
            ELECTRIC_NETWORK_FAILURE -> R.string.alarm_event_1301_generic
            SENSOR_LOW_BATTERY -> R.string.alarm_event_1384_generic
            SMART_SUPERVISION_FAILURE -> R.string.alarm_event_1147_generic
            KEYBOARD_TAMPER_RESTORATION -> R.string.alarm_event_3145_generic
            ELECTRIC_NETWORK_FAILURE_RESTORATION -> R.string.alarm_event_3301_generic
            SENSOR_LOW_BATTERY_RESTORATION -> R.string.alarm_event_3384_generic
            SMART_SUPERVISION_FAILURE_RESTORATION -> R.string.alarm_event_3147_generic
            EXPANDER_ELECTRIC_NETWORK_FAILURE -> R.string.alarm_event_1342_generic
            EXPANDER_ELECTRIC_NETWORK_FAILURE_RESTORATION -> R.string.alarm_event_3342_generic
            else -> 0
        }

    companion object {
        /**
         * Calls values(), which returns a fresh array, builds a map keyed by code on every call,
         * then looks the code up. The result is nullable: fromCode(3130) returns
         * ZONE_TRIGGER_RESTORATION, while a code with no constant, such as 1000, returns null.
         */
        fun fromCode(code: Int) =
            values().associateBy { it.code }[code]
    }
}
