/*
 * Decodes a server reply byte into an enum entry and maps it onto ConnectionErrorType; from finds
 * the entry and error classifies it.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.enums

import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.ConnectionErrorType

enum class ISECNetServerResponse(val hexValue: Int) : AlarmErrorResponse {
    SUCCESS(0xFE),
    SUCCESS_ETHERNET(0x45),
    SUCCESS_GPRS(0x47),
    DIFFERENT_CHECKSUM(0xE6),
    CENTRAL_NOT_CONNECTED(0xE4),
    CONNECTED_TO_OTHER_DEVICE(0xE8),
    UNKNOWN_ERROR(0x00);

    override val error: ConnectionErrorType
        get() = when (this) {
            // Three distinct codes, 0xFE, 0x45 and 0x47, all collapse to NO_ERROR, so which
            // success variant arrived is lost once only error is read.
            SUCCESS, SUCCESS_ETHERNET, SUCCESS_GPRS -> ConnectionErrorType.NO_ERROR
            DIFFERENT_CHECKSUM -> ConnectionErrorType.DIFFERENT_CHECKSUM
            CENTRAL_NOT_CONNECTED -> ConnectionErrorType.CENTRAL_NOT_CONNECTED
            CONNECTED_TO_OTHER_DEVICE -> ConnectionErrorType.CONNECTED_TO_OTHER_DEVICE
            UNKNOWN_ERROR -> ConnectionErrorType.UNKNOWN_ERROR
        }

    companion object {
        private val map = entries.associateBy(ISECNetServerResponse::hexValue)

        /**
         * Returns null for unlisted bytes; 0xE4 and 0xE6 mean different things here than in
         * ISECNetResponse, so the caller's choice of enum decides the meaning.
         */
        fun from(hexValue: Int): ISECNetServerResponse? = map[hexValue]
    }
}
