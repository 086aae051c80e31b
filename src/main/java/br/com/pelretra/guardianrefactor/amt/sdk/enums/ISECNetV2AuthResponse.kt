/*
 * Decodes an authentication reply byte, 0 to 4, into an enum entry and maps it onto
 * ConnectionErrorType.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.enums

import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.ConnectionErrorType

enum class ISECNetV2AuthResponse(val hexValue: Int) : AlarmErrorResponse {
    ACCEPTED(0x0),
    INCORRECT_PASSWORD(0x1),
    INCORRECT_SOFTWARE_VERSION(0x2),
    ALARM_PANEL_WILL_CALL_BACK(0x3),
    WAITING_FOR_USER_PERMISSION(0x4);

    override val error: ConnectionErrorType
        get() = when (this) {
            // Success maps to ACCEPTED, not to NO_ERROR as in the other connection enums, so a
            // check for NO_ERROR never matches this enum.
            ACCEPTED -> ConnectionErrorType.ACCEPTED
            INCORRECT_PASSWORD -> ConnectionErrorType.INCORRECT_PASSWORD
            INCORRECT_SOFTWARE_VERSION -> ConnectionErrorType.INCORRECT_SOFTWARE_VERSION
            ALARM_PANEL_WILL_CALL_BACK -> ConnectionErrorType.ALARM_PANEL_WILL_CALL_BACK
            WAITING_FOR_USER_PERMISSION -> ConnectionErrorType.WAITING_FOR_USER_PERMISSION
        }

    companion object {
        private val map = entries.associateBy(ISECNetV2AuthResponse::hexValue)

        /**
         * Returns null outside 0 to 4, e.g. from(5).
         */
        fun from(hexValue: Int): ISECNetV2AuthResponse? = map[hexValue]
    }
}
