/*
 * Mutable holder for a device's DDNS domain, enable flag and address, with a host-name resolver.
 */
package br.com.pelretra.guardianrefactor.video.models

import java.net.InetAddress
import java.net.UnknownHostException

data class DdnsInfoModel(
        var domainDDNS: String?,
        var isDDNSEnabled: Boolean,
        var ipAddressDDNS: String?
) {

    companion object {
        /**
         * Resolves through InetAddress; a null url or an unknown host gives null.
         */
        fun getIpFromUrl(url: String?): String? = try {
            url?.let { InetAddress.getByName(it).hostAddress }
        } catch (exception: UnknownHostException) {
            null
        }
    }
}
