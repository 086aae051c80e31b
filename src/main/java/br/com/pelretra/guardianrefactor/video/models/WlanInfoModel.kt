/*
 * Data class of five nullable, mutable String properties, compared and copied by value.
 */
package br.com.pelretra.guardianrefactor.video.models

data class WlanInfoModel(
        var ssidWlan: String?,
        var ipAddressWlan: String?,
        var submaskWlan: String?,
        var gatewayWlan: String?,
        var macAddress: String?
)
