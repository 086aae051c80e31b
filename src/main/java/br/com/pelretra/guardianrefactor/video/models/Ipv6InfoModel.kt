/*
 * Holds one IPv6 setup as nullable strings: address, gateway, mask and two DNS servers.
 */
package br.com.pelretra.guardianrefactor.video.models

data class Ipv6InfoModel(
    var ipAddressIPV6: String? = null,
    var gatewayIPV6: String? = null,
    var submaskIPV6: String? = null,
    var primaryDNSIPV6: String? = null,
    var secondaryDNSIPV6: String? = null
)
