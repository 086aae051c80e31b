package br.com.pelretra.guardianrefactor.video.models

/**
 * A video device's network settings: the five sections read from the device, each null when it could not be read, and the flat fields the
 * network information screen shows.
 */
data class DeviceNetworkInfo(
    val ipV4: Ipv4InfoModel? = null,
    val ipV6: Ipv6InfoModel? = null,
    val ports: PortsInfoModel? = null,
    val wlan: WlanInfoModel? = null,
    val ddns: DdnsInfoModel? = null
) {
    val isIPV4DhcpEnabled: Boolean get() = ipV4?.isIPV4DhcpEnabled ?: false
    val ipAddressIPV4: String? get() = ipV4?.ipAddressIPV4
    val submaskIPV4: String? get() = ipV4?.submaskIPV4
    val gatewayIPV4: String? get() = ipV4?.gatewayIPV4
    val primaryDNSIPV4: String? get() = ipV4?.primaryDNSIPV4
    val secondaryDNSIPV4: String? get() = ipV4?.secondaryDNSIPV4
    val ethMac: String? get() = ipV4?.macAddress

    val ipAddressIPV6: String? get() = ipV6?.ipAddressIPV6
    val gatewayIPV6: String? get() = ipV6?.gatewayIPV6
    val submaskIPV6: String? get() = ipV6?.submaskIPV6
    val primaryDNSIPV6: String? get() = ipV6?.primaryDNSIPV6
    val secondaryDNSIPV6: String? get() = ipV6?.secondaryDNSIPV6

    val maxNumberConnections: String? get() = ports?.maxNumberConnections
    val tcpPorts: String? get() = ports?.tcpPorts
    val httpPorts: String? get() = ports?.httpPorts
    val httpsPorts: String? get() = ports?.httpsPorts
    val rtspPorts: String? get() = ports?.rtspPorts

    val ssidWlan: String? get() = wlan?.ssidWlan
    val ipAddressWlan: String? get() = wlan?.ipAddressWlan
    val submaskWlan: String? get() = wlan?.submaskWlan
    val gatewayWlan: String? get() = wlan?.gatewayWlan
    val macWlan: String? get() = wlan?.macAddress

    val domainDDNS: String? get() = ddns?.domainDDNS
    val isDDNSEnabled: Boolean get() = ddns?.isDDNSEnabled ?: false
    val ipAddressDDNS: String? get() = ddns?.ipAddressDDNS

    companion object {
        /** A field is worth showing when the device sent something in it. */
        fun isValidInformation(value: String?): Boolean = !value.isNullOrBlank()
    }
}
