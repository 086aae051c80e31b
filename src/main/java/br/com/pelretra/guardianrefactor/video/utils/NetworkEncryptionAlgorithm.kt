/*
 * Maps integer wireless encryption codes to named algorithms. Unlisted codes such as 1 map to
 * UNKNOWN.
 */
package br.com.pelretra.guardianrefactor.video.utils

enum class NetworkEncryptionAlgorithm(val value: Int) {
    NONE(0),
    TKIP(2),
    AES(3),
    TKIP_AES(4),
    UNKNOWN(5);

    companion object {
        fun fromValue(value: Int): NetworkEncryptionAlgorithm = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
