/*
 * Holds a wireless network's SSID, password, signal strength and security settings, and maps
 * strength and security to a drawable for display. getWirelessIcon buckets the strength into
 * levels, then picks one of three six-icon families depending on whether the protocol counts as
 * protected, open, or neither.
 */
package br.com.pelretra.guardianrefactor.video.models

import androidx.annotation.DrawableRes
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.video.utils.NetworkEncryptionAlgorithm
import br.com.pelretra.guardianrefactor.video.utils.NetworkSecurityProtocol
import br.com.pelretra.guardianrefactor.video.utils.NetworkSecurityProtocol.Companion.isOpen
import br.com.pelretra.guardianrefactor.video.utils.NetworkSecurityProtocol.Companion.isProtected
import kotlin.ranges.coerceAtMost

data class NetworkInfoModel (
    var ssid: String,
    var password: String,
    var signalStrength: Int,
    var authMode: NetworkSecurityProtocol,
    var encryptAlgorithm: NetworkEncryptionAlgorithm) {


    @DrawableRes
    fun getWirelessIcon(): Int {
        // Each step of 16 raises the level by one, capped at 6: a strength of 40 gives 40 / 16 =
        // 2, so level 3; 80 or more gives 5 + 1 = 6.
        val strength = (signalStrength / 16).coerceAtMost(5) + 1

        // Protected is tested before open, so a protocol satisfying both gets the protected icons,
        // and one satisfying neither gets the unknown set.
        if (authMode.isProtected) {
            return when(strength) {
                1 -> R.drawable.ic_wifi_protected_force_1
                2 -> R.drawable.ic_wifi_protected_force_2
                3 -> R.drawable.ic_wifi_protected_force_3
                4 -> R.drawable.ic_wifi_protected_force_4
                5 -> R.drawable.ic_wifi_protected_force_5
                else -> R.drawable.ic_wifi_protected_force_6
            }
        } else if (authMode.isOpen) {
            return when(strength) {
                1 -> R.drawable.ic_wifi_open_force_1
                2 -> R.drawable.ic_wifi_open_force_2
                3 -> R.drawable.ic_wifi_open_force_3
                4 -> R.drawable.ic_wifi_open_force_4
                5 -> R.drawable.ic_wifi_open_force_5
                else -> R.drawable.ic_wifi_open_force_6
            }
        } else {
            return when(strength) {
                1 -> R.drawable.ic_wifi_unknown_force_1
                2 -> R.drawable.ic_wifi_unknown_force_2
                3 -> R.drawable.ic_wifi_unknown_force_3
                4 -> R.drawable.ic_wifi_unknown_force_4
                5 -> R.drawable.ic_wifi_unknown_force_5
                else -> R.drawable.ic_wifi_unknown_force_6
            }
        }
    }

}
