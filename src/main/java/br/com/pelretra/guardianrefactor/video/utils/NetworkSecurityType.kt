/*
 * Combines a protocol and an encryption algorithm into one security type with its own integer
 * value.
 */
package br.com.pelretra.guardianrefactor.video.utils

enum class NetworkSecurityType(val value: Int) {
    OFF(0),
    WPA_PSK_TKIP(4),
    WPA_PSK_CCMP_AES(5),
    WPA2_PSK_TKIP(6),
    WPA2_PSK_AES(7),
    WPA_TKIP(8),
    WPA_AES(9),
    WPA2_TKIP(10),
    WPA2_AES(11);

    companion object {
        /**
         * Only TKIP picks the TKIP variant; any other algorithm, including NONE, TKIP_AES or
         * UNKNOWN, picks the AES variant. For example, WPA2_PSK with TKIP_AES gives WPA2_PSK_AES
         * (7). OPEN and UNKNOWN give OFF whatever the algorithm. The when covers every protocol
         * without an else, so a new protocol constant needs a branch here.
         */
        fun getSecurityType(
            protocol: NetworkSecurityProtocol,
            algorithm: NetworkEncryptionAlgorithm
        ): NetworkSecurityType = when (protocol) {
            NetworkSecurityProtocol.OPEN, NetworkSecurityProtocol.UNKNOWN -> OFF
            NetworkSecurityProtocol.WPA -> if (algorithm == NetworkEncryptionAlgorithm.TKIP) WPA_TKIP else WPA_AES
            NetworkSecurityProtocol.WPA_PSK -> if (algorithm == NetworkEncryptionAlgorithm.TKIP) WPA_PSK_TKIP else WPA_PSK_CCMP_AES
            NetworkSecurityProtocol.WPA2 -> if (algorithm == NetworkEncryptionAlgorithm.TKIP) WPA2_TKIP else WPA2_AES
            NetworkSecurityProtocol.WPA2_PSK -> if (algorithm == NetworkEncryptionAlgorithm.TKIP) WPA2_PSK_TKIP else WPA2_PSK_AES
        }
    }
}
