/*
 * Maps a connection status byte from 0 to 2 onto an enum entry and its ConnectionErrorType.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.enums

import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.ConnectionErrorType

enum class ISECNetV2AppConnectionResponse(val hexValue: Int) : AlarmErrorResponse {
    SUCCESS(0x0),
    NOT_CONNECTED(0x1),
    ALREADY_CONNECTED(0x2);

    override val error: ConnectionErrorType
        get() = when (this) {
            SUCCESS -> ConnectionErrorType.NO_ERROR
            NOT_CONNECTED -> ConnectionErrorType.NOT_CONNECTED
            ALREADY_CONNECTED -> ConnectionErrorType.ALREADY_CONNECTED
        }

    companion object {
        private val map = entries.associateBy(ISECNetV2AppConnectionResponse::hexValue)

        /**
         * Any byte other than 0, 1 or 2 returns null, e.g. from(3) is null, so callers must treat
         * that case themselves.
         */
        fun from(hexValue: Int): ISECNetV2AppConnectionResponse? = map[hexValue]
    }
}
