/*
 * Builds a DeviceInfo by copying one NetSDK DEVICE_NET_INFO_EX record into plain Kotlin
 * properties, turning its character fields into strings with the parseString extensions. A few
 * values are normalised along the way. A zero port becomes the default service port, a device type
 * of UNKNOWN becomes empty, and the initialization status is taken from part of byInitStatus.
 */
package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.utils.extensions.toBitArray
import br.com.pelretra.guardianrefactor.utils.extensions.toChunks
import br.com.pelretra.guardianrefactor.utils.extensions.toInt
import br.com.pelretra.guardianrefactor.video.utils.extensions.parseString
import br.com.pelretra.guardianrefactor.video.utils.extensions.parseStringWithLowerCase

import com.company.NetSDK.DEVICE_NET_INFO_EX

import java.io.UnsupportedEncodingException

class DeviceInfo @Throws(UnsupportedEncodingException::class) constructor(devData: DEVICE_NET_INFO_EX) {
    /**
     * The UNKNOWN default is replaced at the end of init.
     */
    var initializationStatus = InitializationStatus.UNKNOWN
    var ipVersion: Int
    var ip: String
    var port: Int
    var submask: String
    var gateway: String
    var mac: String
    var deviceType: String
    var manuFactory: Byte
    var definition: Byte
    var dhcp: Boolean
    var verifyData: String
    var serialNum: String
    var softwareVersion: String
    var detailType: String
    var vendor: String
    var deviceName: String
    var userName: String
    var password: String
    var httpPort: Int
    var videoInputChannel: Int
    var videoOutputChannel: Int
    var remoteVideoInputChannel: Int
    var alarmInputChannel: Int
    var alarmOutputChannel: Int

    init {
        this.ipVersion = devData.iIPVersion
        this.ip = devData.szIP.parseString()
        // A port of 0 falls back to VideoDeviceModel.Defaults.SERVICE_PORT; httpPort below gets no
        // such fallback.
        this.port = if (devData.nPort != 0) devData.nPort else VideoDeviceModel.Defaults.SERVICE_PORT
        this.submask = devData.szSubmask.parseString()
        this.gateway = devData.szGateway.parseString()
        this.mac = devData.szMac.parseString()
        this.deviceType = devData.szDeviceType.parseString().removeUnknown()
        this.manuFactory = devData.byManuFactory
        this.definition = devData.byDefinition
        this.dhcp = devData.bDhcpEn
        this.verifyData = devData.verifyData.parseString()
        this.serialNum = devData.szSerialNo.parseString()
        this.softwareVersion = devData.szDevSoftVersion.parseString()
        this.detailType = devData.szDetailType.parseStringWithLowerCase()
        this.vendor = devData.szVendor.parseString()
        this.deviceName = devData.szDevName.parseString()
        this.userName = devData.szUserName.parseString()
        this.password = devData.szPassWord.parseString()
        this.httpPort = devData.nHttpPort
        this.videoInputChannel = devData.wVideoInputCh
        this.videoOutputChannel = devData.wVideoOutputCh
        this.remoteVideoInputChannel = devData.wRemoteVideoInputCh
        this.alarmInputChannel = devData.wAlarmInputCh
        this.alarmOutputChannel = devData.wAlarmOutputCh
        // The status byte is split into bits and grouped in chunks of two, and only the last
        // chunk's integer value goes to InitializationStatus.from; the other chunks are not used
        // here.
        initializationStatus = InitializationStatus.from(devData.byInitStatus.toBitArray().toChunks(2).last().toInt())
    }

    /**
     * Only an exact, case-sensitive match is cleared, so "unknown" or " UNKNOWN" pass through
     * unchanged.
     */
    private fun String.removeUnknown() = if (this == "UNKNOWN") "" else this
}
