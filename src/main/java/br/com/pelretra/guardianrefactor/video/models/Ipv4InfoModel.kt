/*
 * Holds a device's IPv4 settings and MAC address. Every field is mutable, addresses are strings,
 * and unset ones stay null.
 */
package br.com.pelretra.guardianrefactor.video.models

data class Ipv4InfoModel(
    var isIPV4DhcpEnabled: Boolean = false,
    var ipAddressIPV4: String? = null,
    var submaskIPV4: String? = null,
    var gatewayIPV4: String? = null,
    var primaryDNSIPV4: String? = null,
    var secondaryDNSIPV4: String? = null,
    var macAddress: String? = null,
)
