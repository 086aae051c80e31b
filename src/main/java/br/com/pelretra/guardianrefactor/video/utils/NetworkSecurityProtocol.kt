/*
 * Maps integer wireless security codes to protocols, where one protocol can own several codes.
 */
package br.com.pelretra.guardianrefactor.video.utils

enum class NetworkSecurityProtocol(vararg val value: Int) {
    OPEN(0),
    WPA(2),
    WPA_PSK(3, 9),
    WPA2(4, 8),
    WPA2_PSK(5, 7, 10, 11),
    UNKNOWN(12);

    companion object {
        /**
         * For example, 7 gives WPA2_PSK, while 1 and 6 give UNKNOWN.
         */
        fun fromValue(value: Int): NetworkSecurityProtocol =
            values().firstOrNull { value in it.value } ?: UNKNOWN

        val NetworkSecurityProtocol.isProtected: Boolean
            get() = this in listOf(WPA, WPA_PSK, WPA2, WPA2_PSK)

        val NetworkSecurityProtocol.isOpen: Boolean
            get() = this == OPEN
    }
}
