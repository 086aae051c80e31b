/*
 * Maps the two 16-bit reply codes 0xF0FE and 0xF0FD to ACK and NACK, each with a message resource;
 * from() returns null for any other code instead of falling back to a default.
 */
package br.com.pelretra.integrador.amt.enums

import br.com.pelretra.integrador.R

enum class AMT8000Response(val hexValue: Int) {

    ACK(0xF0FE),
    NACK(0xF0FD);

    val messageResource: Int
        get() = when (this) {
            ACK -> R.string.amt8000_response_success
            NACK -> R.string.error_connecting_to_device
        }

    companion object {
        private val map = HashMap<Int, AMT8000Response>()

        init {
            for (response in values()) {
                map[response.hexValue] = response
            }
        }

        fun from(hexValue: Int) = map[hexValue]
    }
}
