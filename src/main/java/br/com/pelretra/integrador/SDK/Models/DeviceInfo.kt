/*
 * Copies one DEVICE_NET_INFO_EX record from the NetSDK into plain Kotlin properties. Text buffers
 * become Strings through parseString, while numeric and flag fields are copied as they are.
 * Identity rests only on the serial number: equals and hashCode both compare serialNum alone. So
 * two records from the same device with different IPs or names count as equal in sets and maps.
 */
package br.com.pelretra.integrador.SDK.Models

import br.com.pelretra.integrador.SDK.Utils.parseString

import com.company.NetSDK.DEVICE_NET_INFO_EX

import java.io.UnsupportedEncodingException

/**
 * The exception is declared so Java callers must handle it. The parseString calls in init are the
 * only calls here that could raise it.
 */
class DeviceInfo @Throws(UnsupportedEncodingException::class) constructor(devData: DEVICE_NET_INFO_EX) {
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
    var softwareVesion: String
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
        ipVersion = devData.iIPVersion
        ip = devData.szIP.parseString()
        port = devData.nPort
        submask = devData.szSubmask.parseString()
        gateway = devData.szGateway.parseString()

        mac = devData.szMac.parseString()
        deviceType = devData.szDeviceType.parseString()

        manuFactory = devData.byManuFactory
        definition = devData.byDefinition

        dhcp = devData.bDhcpEn
        verifyData = devData.verifyData.parseString()

        serialNum = devData.szSerialNo.parseString()
        softwareVesion = devData.szDevSoftVersion.parseString()

        detailType = devData.szDetailType.parseString()
        vendor = devData.szVendor.parseString()
        deviceName = devData.szDevName.parseString()

        userName = devData.szUserName.parseString()
        password = devData.szPassWord.parseString()

        httpPort = devData.nHttpPort
        videoInputChannel = devData.wVideoInputCh
        videoOutputChannel = devData.wVideoOutputCh

        remoteVideoInputChannel = devData.wRemoteVideoInputCh
        alarmInputChannel = devData.wAlarmInputCh
        alarmOutputChannel = devData.wAlarmOutputCh
    }

    /**
     * Matches equals, which also uses serialNum only, so equal devices always hash alike.
     */
    override fun hashCode() = serialNum.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        // Comparing exact classes rather than using is means an instance of a subclass never
        // equals a plain DeviceInfo.
        if (javaClass != other.javaClass) return false
        other as DeviceInfo
        return serialNum == other.serialNum
    }

    override fun toString() = "Alpha : $serialNum"
}
