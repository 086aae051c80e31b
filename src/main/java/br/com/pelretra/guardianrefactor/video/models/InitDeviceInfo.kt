/*
 * Bundles the device and user addresses with the credentials used to initialize a device.
 */
package br.com.pelretra.guardianrefactor.video.models

data class InitDeviceInfo(
    val deviceMac: String,
    val user: String,
    val password: String,
    val mail: String,
    val deviceIp: String,
    val userIp: String,
)
