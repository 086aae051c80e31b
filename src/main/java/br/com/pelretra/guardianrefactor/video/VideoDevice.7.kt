package br.com.pelretra.guardianrefactor.video

import android.os.Build
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toStringRemovingUnknownChars
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.utils.wrappers.IntegerWrapper
import br.com.pelretra.guardianrefactor.video.models.DdnsInfoModel
import br.com.pelretra.guardianrefactor.video.models.DeviceNetworkInfo
import br.com.pelretra.guardianrefactor.video.models.Ipv4InfoModel
import br.com.pelretra.guardianrefactor.video.models.Ipv6InfoModel
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel
import br.com.pelretra.guardianrefactor.video.models.PortsInfoModel
import br.com.pelretra.guardianrefactor.video.models.WlanInfoModel
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.NetworkEncryptionAlgorithm
import br.com.pelretra.guardianrefactor.video.utils.NetworkSecurityProtocol
import br.com.pelretra.guardianrefactor.video.utils.NetworkSecurityType
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.extensions.toNET_TIME
import com.company.NetSDK.CB_fTimeDownLoadPosCallBack
import com.company.NetSDK.CFG_NETAPP_WLAN
import com.company.NetSDK.CFG_NETWORK_INFO
import com.company.NetSDK.CFG_RTSP_INFO_OUT
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_IN_DOWNLOAD_BY_DATA_TYPE
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT
import com.company.NetSDK.NET_OUT_DOWNLOAD_BY_DATA_TYPE
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT
import com.company.NetSDK.SDKDEV_MULTI_DDNS_CFG
import com.company.NetSDK.SDKDEV_WLAN_INFO
import io.reactivex.rxjava3.core.SingleEmitter
import java.util.Locale
import okhttp3.internal.toHexString
import timber.log.Timber

/**
 * All calls use the login id of the given connection.
 */
class VideoDevice(private val connection: VideoConnection) {

    companion object {
        fun setVideoAndAudioEncryption(isEncryptionEnabled: Boolean) {
            // This goes through the SDK's static entry point, not through a connection, so it is
            // not tied to any one device.
            INetSDK.SetGDPREnable(isEncryptionEnabled)
        }
        private const val LIBRARY_TAG = "VIDEO_DEVICE"
    }

    private fun getWlanInfo(): WlanInfoModel {

        // Network attributes
        val wlanAttributes = CFG_NETAPP_WLAN()
        val networkInfo = CFG_NETWORK_INFO()

        // Read the WLan and Network configurations into wlanAttributes and networkInfo
        val defaultError: () -> Nothing = {
            throw NetSDKException(NetSDKError.DEFAULT_ERROR)
        }
        // Only the WLan read result is checked. The Network read affects nothing but the MAC
        // lookup.
        val success =
            getNewDeviceConfig("WLan", wlanAttributes, getGetLoginId(), -1, 3000)
        getNewDeviceConfig("Network", networkInfo, getGetLoginId(), -1, 3000)

        // First wlan interface reported by the device
        val wlanInfo = wlanAttributes.stuWlanInfo.firstOrNull() ?: defaultError()

        // Fail when the WLan configuration could not be read
        if (!success) defaultError()

        // Call the functions to parse all characters
        val ssidWifi = wlanInfo.szSSID.toStringRemovingUnknownChars()
        val ipAddress = wlanInfo.stuNetwork.szIPAddress.toStringRemovingUnknownChars()
        val subnet = wlanInfo.stuNetwork.szSubnetMask.toStringRemovingUnknownChars()
        val gateway = wlanInfo.stuNetwork.szDefaultGateway.toStringRemovingUnknownChars()

        // Find the mac address according to the wlan0 interface
        val macAddress = networkInfo
            .stuInterfaces
            .firstOrNull {
                it.szName.toStringRemovingUnknownChars() == "wlan0"
            }
            ?.szMacAddress?.toStringRemovingUnknownChars()?.uppercase(Locale.getDefault())

        return WlanInfoModel(
            ssid = ssidWifi,
            defaultGateway = gateway,
            ipAddress = ipAddress,
            subnetMask = subnet,
            macAddress = macAddress
        )
    }

    private fun getNetworkInfoList(): List<NetworkInfoModel> {
        val networkInfoList = mutableListOf<NetworkInfoModel>()
        val inputParams = NET_IN_WLAN_ACCESSPOINT()
        val outputParams = NET_OUT_WLAN_ACCESSPOINT()
        val wlanName = "wlan0".toByteArray()
        // Only the name's bytes are copied, and the rest of szName keeps its initial content. A
        // source longer than the buffer makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(wlanName, 0, inputParams.szName, 0, wlanName.size)

        // 25: query of the available wlan access points
        val result = INetSDK.QueryDevInfo(
            connection.getGetLoginId(),
            25,
            inputParams,
            outputParams,
            null,
            10000
        )

        if (result) {
            // Only the first nCount entries of stuInfo are filled.
            for (index in 0 until outputParams.nCount) {
                val wlanAccess = outputParams.stuInfo[index]
                val ssid = wlanAccess.szSSID.toStringRemovingUnknownChars()
                val signalStrength = wlanAccess.nStrength
                val securityProtocol = NetworkSecurityProtocol.fromValue(wlanAccess.nAuthMode)
                val encryptionAlgorithm = NetworkEncryptionAlgorithm.fromValue(wlanAccess.nEncrAlgr)

                networkInfoList.add(
                    NetworkInfoModel(
                        ssid,
                        "",
                        signalStrength,
                        securityProtocol,
                        encryptionAlgorithm
                    )
                )
            }
        } else {
            // The code is logged in hex, so 255 prints "0xFF". Callers only ever see
            // DEFAULT_ERROR.
            val error = NetSDKError.from(INetSDK.GetLastError())
            Timber.tag(LIBRARY_TAG).d("Get wifi Error: 0x${error.code.toHexString().uppercase()} ($error)")
            throw NetSDKException(NetSDKError.DEFAULT_ERROR)
        }

        return networkInfoList
    }

    private fun setDeviceWifi(networkInfo: NetworkInfoModel, emitter: SingleEmitter<Any>? = null) {
        val protocol = NetworkSecurityType.getSecurityType(
            networkInfo.authMode,
            networkInfo.encryptAlgorithm
        )
        val wifiConfig = SDKDEV_WLAN_INFO().apply {
            nEnable = 1
            nLinkMode = 0
            nEncryption = protocol.value
            byConnectedFlag = 1
        }
        // toByteArray encodes as UTF-8, so non-ASCII characters take more than one byte each: "ç"
        // needs 2. Long SSIDs or passwords can exceed the fixed buffers, and then arraycopy
        // throws.
        val ssidChars = networkInfo.ssid.toByteArray()
        val passChars = networkInfo.password.toByteArray()
        System.arraycopy(ssidChars, 0, wifiConfig.szSSID, 0, ssidChars.size)
        System.arraycopy(passChars, 0, wifiConfig.szWPAKeys, 0, passChars.size)
        // The password goes into both the WPA key buffer and the first entry of szKeys.
        System.arraycopy(passChars, 0, wifiConfig.szKeys[0], 0, passChars.size)

        // 21: wlan configuration command
        val result = INetSDK.SetDevConfig(
            connection.getGetLoginId(),
            21,
            -1,
            arrayOf(wifiConfig),
            10000
        )
        // The emitter is optional. Success is emitted only when one is given, and failure throws
        // instead of calling onError.
        when (result) {
            true -> {
                emitter?.onSuccess(true)
            }

            false -> {
                val error = NetSDKError.from(INetSDK.GetLastError())
                Timber.tag(LIBRARY_TAG).d("Wifi config Error: 0x${error.code.toHexString().uppercase()} ($error)")
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }
        }

    }

    private fun getRTSPInfo(): String {
        val rtspInfoOut = CFG_RTSP_INFO_OUT()

        return if (
            getNewDeviceConfig(
                "RTSP",
                rtspInfoOut,
                getGetLoginId(),
                -1,
                3000
            )
        ) {
            rtspInfoOut.nPort.toString()
        } else {
            // Only the not-authorized error passes through. Every other SDK error becomes
            // DEFAULT_ERROR.
            when (NetSDKError.from(INetSDK.GetLastError())) {
                NetSDKError.NET_NOT_AUTHORIZED -> {
                    throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }

                else -> {
                    throw NetSDKException(NetSDKError.DEFAULT_ERROR)
                }
            }

        }
    }

    private fun getDDNSInfo(): DdnsInfoModel {
        val channel = 0
        val multiDdnsOut = SDKDEV_MULTI_DDNS_CFG()
        val ret = IntegerWrapper(0)
        // 12: multi DDNS server configuration command
        val success = INetSDK.GetDevConfig(
            connection.getGetLoginId(),
            12,
            channel,
            arrayOf(multiDdnsOut),
            ret.value,
            3000
        )

        if (success) {
            // Only the DDNS entry with this server type is read.
            val index = multiDdnsOut.struDdnsServer.indexOfFirst {
                it.szServerType.toStringRemovingUnknownChars() == "Pelretra DDNS"
            }
            val domainName =
                multiDdnsOut.struDdnsServer[index].szDomainName.toStringRemovingUnknownChars()

            val ddnsUrl =
                domainName.let { if (domainName.isNotEmpty()) "${domainName}.ddns-pelretra.com.br" else null }
            val ddnsIp = ddnsUrl?.let { DdnsInfoModel.getIpFromUrl(ddnsUrl) }
            val status = multiDdnsOut.struDdnsServer[index].bEnable

            return DdnsInfoModel(ddnsUrl, status, ddnsIp)
        } else {
            when (NetSDKError.from(INetSDK.GetLastError())) {
                NetSDKError.NET_NOT_AUTHORIZED -> {
                    throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }

                else -> {
                    throw NetSDKException(NetSDKError.DEFAULT_ERROR)
                }
            }

        }
    }

    private fun getNetworkInfo(): DeviceNetworkInfo {
        val ipV4Info = kotlin.runCatching { getIPV4Info() }.getOrNull()
        val ipV6Info = kotlin.runCatching { getIPV6Info() }.getOrNull()
        val ports = kotlin.runCatching { getPortsInfo() }.getOrNull()
        val wlan = kotlin.runCatching { getWlanInfo() }.getOrNull()
        val ddns = kotlin.runCatching { getDDNSInfo() }.getOrNull()

        // Each section is read on its own, and any exception leaves that field null, so a partial
        // result is still returned. The call throws only when all five are null, and it uses the
        // last error the SDK recorded.
        if (listOf(ipV4Info, ipV6Info, ports, wlan, ddns).any { it != null }) {
            return DeviceNetworkInfo(
                ipV4 = ipV4Info,
                ipV6 = ipV6Info,
                ports = ports,
                wlan = wlan,
                ddns = ddns
            )
        } else {
            val error = NetSDKError.from(INetSDK.GetLastError())
            when (error) {
                NetSDKError.NET_NOT_AUTHORIZED -> {
                    throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }

                else -> {
                    throw NetSDKException(NetSDKError.DEFAULT_ERROR)
                }
            }

        }

    }

    private fun downloadByDataType(
        channelIndex: Int,
        startTime: Long,
        stopTime: Long,
        saveFileName: String,
        needToSave: Boolean,
        emitter: SingleEmitter<Any>
    ) {
        // Check the sdk version to determine how to save the record
        val isOlderSDK = Build.VERSION_CODES.Q > Build.VERSION.SDK_INT

        // The SDK calls this with progress updates and only a downloaded size of -1 acts. A
        // disposed emitter is skipped so that a subscriber that has gone receives nothing.
        val downloadCallback: CB_fTimeDownLoadPosCallBack =
            CB_fTimeDownLoadPosCallBack { lPlayHandle, dwTotalSize, dwDownLoadSize, index, recordFileInfo ->
                // A downloaded size of -1 signals the end of the download
                if (dwDownLoadSize == -1) {
                    if (!emitter.isDisposed) {
                        // Older versions emit whatever FileManager.saveRecordLegacy returns; newer
                        // ones emit the save path itself.
                        val returnValue = if (isOlderSDK) {
                            FileManager.saveRecordLegacy(
                                saveFileName,
                                needToSave
                            )
                        } else {
                            saveFileName
                        }

                        emitter.onSuccess(returnValue)
                    }
                }
            }

        val inParam = NET_IN_DOWNLOAD_BY_DATA_TYPE().apply {
            nChannelID = channelIndex
            emRecordType = 0
            szSavedFileName = saveFileName
            stStartTime = startTime.toNET_TIME()
            stStopTime = stopTime.toNET_TIME()

            emDataType = if (isOlderSDK) 0 else 3
            cbDownLoadPos = downloadCallback
        }

        val outParam = NET_OUT_DOWNLOAD_BY_DATA_TYPE()

        // A returned handle of 0 means the download never started, and the error goes to the
        // emitter. Otherwise nothing is emitted here, and success arrives only through the
        // callback.
        if (INetSDK.DownloadByDataType(connection.getGetLoginId(), inParam, outParam, 5000) == 0L) {
            val errorCode = INetSDK.GetLastError()
            Timber.e(errorCode.toString())

            emitter.onError(
                NetSDKException(
                    NetSDKError.from(
                        errorCode
                    )
                )
            )
        }

    }

}
