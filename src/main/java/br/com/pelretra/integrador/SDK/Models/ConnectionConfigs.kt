/*
 * Immutable bundle of login IP, device port, specCap value and NET_DEVICEINFO.
 */
package br.com.pelretra.integrador.SDK.Models

import com.company.NetSDK.NET_DEVICEINFO

data class ConnectionConfigs (
    val loginIP: String,
    val devicePort: Int,
    val specCap: Int,
    val deviceInfo: NET_DEVICEINFO
)
