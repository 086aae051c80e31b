/*
 * Maps a two-byte code onto ACK or NACK; from returns null for any other value.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.enums

enum class ISECNetV2Response(val hexValue: Int) {
    ACK(0xF0FE),
    NACK(0xF0FD);

    companion object {
        private val map = entries.associateBy(ISECNetV2Response::hexValue)

        fun from(hexValue: Int): ISECNetV2Response? = map[hexValue]
    }
}
