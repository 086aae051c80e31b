package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsInfo
import br.com.pelretra.guardianrefactor.utils.wrappers.IntegerWrapper
import br.com.pelretra.guardianrefactor.video.models.DahuaDeviceTimeModel
import br.com.pelretra.guardianrefactor.video.models.FirmwareUpdateInfo
import br.com.pelretra.guardianrefactor.video.models.GenericInputAlarm
import br.com.pelretra.guardianrefactor.video.models.MultiboxModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.enums.FirmwareUpdateStatus
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.FirmwareUpdateException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.extensions.toNET_TIME
import com.company.NetSDK.CFG_CAP_EXALARMBOX_INFO
import com.company.NetSDK.CFG_NTP_INFO
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_CLOUD_UPGRADER_INFO
import com.company.NetSDK.NET_IN_EXECUTE_CLOUD_UPGRADER
import com.company.NetSDK.NET_IN_GET_CLOUD_UPGRADER_STATE
import com.company.NetSDK.NET_OUT_EXECUTE_CLOUD_UPGRADER
import com.company.NetSDK.NET_OUT_GET_CLOUD_UPGRADER_STATE
import com.company.NetSDK.NET_TIME
import com.company.NetSDK.SDKDEV_NTP_CFG
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.Calendar
import timber.log.Timber

class VideoDevice(private val _videoDeviceModel: VideoDeviceModel, intFunction: ((Long) -> Unit)? = null) {

    internal val connection: VideoConnection

    companion object {
        /**
         * Takes no login id, so it applies through the SDK rather than to one device.
         */
        fun setVideoAndAudioEncryption(isEncryptionEnabled: Boolean) {
            INetSDK.SetGDPREnable(isEncryptionEnabled)
        }
    }

    private fun getUpdateState(isInPolling: Boolean = false): FirmwareUpdateStatus {
        val pInParam = NET_IN_GET_CLOUD_UPGRADER_STATE()
        val pOutParam = NET_OUT_GET_CLOUD_UPGRADER_STATE()


        if (!INetSDK.GetCloudUpgraderState(getLoginId, pInParam, pOutParam, 2000)) {
            val error = NetSDKError.from(INetSDK.GetLastError())
            Timber.tag("VIDEO_DEVICE").e("${_videoDeviceModel.name} getUpdateState error. Last error: $error")
            // Polling callers get state -2 on a failed query, others get 0, so
            // FirmwareUpdateStatus.from can tell the two cases apart.
            if (isInPolling) {
                pOutParam.emState = -2
            } else {
                pOutParam.emState =  0
            }
        }

        return FirmwareUpdateStatus.from(pOutParam.emState, pOutParam.nProgress)
    }

    @Throws(NetSDKException::class, FirmwareUpdateException::class)
    private fun executeUpdate(firmwareUpdateInfo: FirmwareUpdateInfo): Boolean {
        // The state is read before executing and is only used if execution fails, to report
        // NO_UPDATE.
        val status = getUpdateState()


        val stFilePath = NET_CLOUD_UPGRADER_INFO()
        stFilePath.szCheckSum = firmwareUpdateInfo.checksum
        stFilePath.szPackageID = firmwareUpdateInfo.packageId
        stFilePath.szPackageURL = firmwareUpdateInfo.packageUrl

        val pInParam = NET_IN_EXECUTE_CLOUD_UPGRADER()
        pInParam.nWay = 0
        pInParam.stInfo = stFilePath
        pInParam.szNewVersion = firmwareUpdateInfo.newVersion

        val pOutParam = NET_OUT_EXECUTE_CLOUD_UPGRADER()

        if (!INetSDK.ExecuteCloudUpgrader(getLoginId, pInParam, pOutParam, 10000)) {
            val error = NetSDKError.from(INetSDK.GetLastError())
            Timber.tag("VIDEO_DEVICE").e("${_videoDeviceModel.name} executeUpdate error. Last error: $error")
            if (status == FirmwareUpdateStatus.NO_UPDATE) {
                // Whatever the product check does, the result is always NO_UPDATE
                try {
                    // The product check runs only for its effect on the connection. Its exception
                    // is logged and swallowed.
                    connection.checkIfIsPelretraProduct(false)
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    throw FirmwareUpdateException(FirmwareUpdateStatus.NO_UPDATE)
                }
            }

            // An authorization failure is kept as NetSDKException so callers can separate it from
            // firmware errors. All other failures become UNKNOWN.
            if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(NetSDKError.from(error.code))
            }

            throw FirmwareUpdateException(FirmwareUpdateStatus.UNKNOWN)
        }

        return true
    }

    /**
     * Returns false if either the fetch or the parse fails. Only a fetch failure is logged.
     */
    private fun getNewDeviceConfig(
        strCmd: String,
        cmdObject: Any,
        hHandle: Long,
        nChn: Int,
        nBufferLen: Int
    ): Boolean {
        var bRet = false
        val nError = IntegerWrapper(0)
        val strBuffer = CharArray(nBufferLen)
        if (INetSDK.GetNewDevConfig(
                hHandle,
                strCmd,
                nChn,
                strBuffer,
                nBufferLen,
                nError.value,
                10000
            )
        ) {
            bRet = INetSDK.ParseData(strCmd, strBuffer, cmdObject, null)
        } else {
            Timber.tag("VIDEO_DEVICE").e("<init> - getNewDeviceConfig method - Get $strCmd Config Failed!")
        }
        return bRet
    }

    /*
    * 函数功能：设备端设置，此方法使用简单通用接口, 具体接口意义请参考函数的使用
    * strCmd: 配置命令 eg:"Encode"
    * cmdObject: 类型, 由命令而定, 详见枚举配置命令表
    * hHandle: long类型, 用户登录设备时返回的用户id
    * nBufferLen: 设置的缓冲区大小
    * */
    private fun setNewDeviceConfig(
        strCmd: String,
        cmdObject: Any,
        hHandle: Long,
        nChn: Int,
        nBufferLen: Int
    ): Boolean {
        var bRet = false
        val nError = IntegerWrapper(0)
        val error = IntegerWrapper(0)
        val strBuffer = CharArray(nBufferLen)
        for (i in 0 until nBufferLen) {
            strBuffer[i] = '\u0000'
        }
        // Nothing is sent if packing fails.
        if (INetSDK.PacketData(strCmd, cmdObject, strBuffer, nBufferLen)) {
            bRet = INetSDK.SetNewDevConfig(
                hHandle,
                strCmd,
                nChn,
                strBuffer,
                nBufferLen,
                nError.value,
                error.value,
                10000
            )
        } else {
            Timber.tag("VIDEO_DEVICE").e("<init> - setNewDeviceConfig method - Set $strCmd Config Failed!")
        }
        return bRet
    }

    @Throws(NetSDKException::class)
    private fun getDeviceTime(): DahuaDeviceTimeModel {
        // Serializes time reads and writes on this instance.
        synchronized(this) {
            val stTimeOld = NET_TIME()

            val stNTPInfo = CFG_NTP_INFO()

            // Both the time query and the NTP read must succeed. NOT_AUTHORIZED is passed on, and
            // any other failure becomes DEFAULT_ERROR.
            if (!INetSDK.QueryDeviceTime(getLoginId, stTimeOld, 5000)) {
                val error = NetSDKError.from(INetSDK.GetLastError())
                if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                    throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }

            // Channel -1 with a 10 * 1024 = 10240 char buffer.
            if (!getNewDeviceConfig("NTP", stNTPInfo, getLoginId, -1, 10 * 1024)) {
                val error = NetSDKError.from(INetSDK.GetLastError())
                if (error == NetSDKError.NET_NOT_AUTHORIZED){
                    throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }

            // Time is kept to the minute, so seconds are dropped.
            return DahuaDeviceTimeModel(
                stNTPInfo.bEnable,
                stNTPInfo.emTimeZoneType,
                stTimeOld.dwDay,
                stTimeOld.dwMonth,
                stTimeOld.dwYear,
                stTimeOld.dwHour,
                stTimeOld.dwMinute
            )
        }
    }

    private fun setDeviceTime(dateTime: Calendar?) {
        synchronized(this) {
            val hDeviceHandle = getLoginId
            // A null dateTime sets the device to the phone's current time.
            val stTime = dateTime?.toNET_TIME() ?: System.currentTimeMillis().toNET_TIME()

            if (!INetSDK.SetupDeviceTime(hDeviceHandle, stTime)) {
                val error = NetSDKError.from(INetSDK.GetLastError())
                throw if (error == NetSDKError.NET_NOT_AUTHORIZED) NetSDKException(NetSDKError.NET_NOT_AUTHORIZED) else NetSDKException(
                    NetSDKError.DEFAULT_ERROR
                )
            }
            updateTimeDifference()
        }
    }

    private fun setDeviceNtp(ntpEnable: Boolean, timeZone: Int) {
        val ntpAddress = "a.st1.ntp.br"
        val ntpsAddress = ntpAddress.toByteArray()

        val stConf = CFG_NTP_INFO()
        stConf.bEnable = ntpEnable
        stConf.emTimeZoneType = timeZone
        // Copies the 12 bytes of the host name. The target field must hold at least that many, or
        // arraycopy throws.
        System.arraycopy(ntpsAddress, 0, stConf.szAddress, 0, ntpsAddress.size)
        // 123 is the standard NTP port.
        stConf.nPort = 123
        stConf.nUpdatePeriod = 60

        // Tries the newer NTP config first and falls back to the legacy SetDevConfig call only if
        // that fails.
        if (!setNewDeviceConfig("NTP", stConf, getLoginId, -1, 10 * 1024)) {
            val ntpConfiguration = SDKDEV_NTP_CFG()
            ntpConfiguration.bEnable = ntpEnable
            ntpConfiguration.nHostPort = 123

            System.arraycopy(ntpsAddress, 0, ntpConfiguration.szDomainName, 0, ntpsAddress.size)

            ntpConfiguration.nUpdateInterval = 60
            ntpConfiguration.nTimeZone = timeZone

            if (!INetSDK.SetDevConfig(getLoginId,
                    29,
                    -1,
                    arrayOf(ntpConfiguration), 10000)
            ) {
                val error = NetSDKError.from(INetSDK.GetLastError())
                throw if (error == NetSDKError.NET_NOT_AUTHORIZED) NetSDKException(NetSDKError.NET_NOT_AUTHORIZED) else NetSDKException(
                    NetSDKError.DEFAULT_ERROR
                )
            }
        }
        // Reached only when one of the two paths succeeded, since failure throws first.
        updateTimeDifference()
    }

    private fun updateTimeDifference() {
        // Blocks the calling thread for one second. Inside setDeviceTime this also holds the lock.
        Thread.sleep(1_000)
        connection.updateTimeDifference()
    }

    /**
     * Subscribe to gps callback
     */
    @Throws(NetSDKException::class)
    private fun subscribeGpsCallback(dataCallback: (Pair<String, GpsInfo>) -> Unit, callbackEmitter: PublishSubject<Boolean>): Boolean {
        // The callback gets the login id and looks the device up on every event. callbackEmitter
        // fires even when no device or id matches, and then dataCallback is skipped.
        INetSDK.SetSubcribeGPSCallBack { lLoginId, stuGpsInfo ->
            callbackEmitter.onNext(true)
            VideoManager.getDeviceByLoginId(lLoginId)?.getDeviceId?.let {
                dataCallback(
                    Pair(
                        it, GpsInfo(
                            longitude = stuGpsInfo.longitude,
                            latitude = stuGpsInfo.latidude,
                            altitude = stuGpsInfo.height,
                            speed = stuGpsInfo.speed,
                            antennaState = stuGpsInfo.antennaState,
                        )
                    )
                )
            }
        }
        if (!INetSDK.SubcribeGPS(getLoginId, true, 3000, 3)) {
            val error = NetSDKError.from(INetSDK.GetLastError())
            throw NetSDKException(NetSDKError.from(error.code))
        }
        return true
    }

    @Throws(NetSDKException::class)
    private fun unsubscribeGpsCallback(): Boolean {
        // Unsubscribing passes zero for both subscription arguments.
        if (!INetSDK.SubcribeGPS(getLoginId, false, 0, 0)) {
            val error = NetSDKError.from(INetSDK.GetLastError())
            throw NetSDKException(NetSDKError.from(error.code))
        }
        return true
    }

    @Throws(NetSDKException::class)
    private fun getAlarmOutputsState() {
        // Local outputs are read first. If that throws, multibox outputs are not read.
        getLocalAlarmOutputState()
        getMultiboxOutputState()
    }

    /**
     * Get Multibox states
     */
    private fun multiboxInputsAndOutputs(returnMultiboxError: Boolean = true) {
        var numberOfMultibox = 0
        for (i in 0 until 4) {
            val nChannel = IntegerWrapper(i)
            val nMaxLen = IntegerWrapper(0)

            val stuCaps = CFG_CAP_EXALARMBOX_INFO()
            var szCmd = CharArray(1024)

            val isSuccess = INetSDK.QueryNewSystemInfo(
                getLoginId,
                "alarm.getExAlarmBoxCaps",
                nChannel.value,
                szCmd,
                nMaxLen.value,
                5000
            )

            if (isSuccess) {
                val parseDataIsSuccess = INetSDK.ParseData(
                    "alarm.getExAlarmBoxCaps",
                    szCmd,
                    stuCaps,
                    null
                )
                if (parseDataIsSuccess) {
                    val hasMultibox = stuCaps.nAlarmInCount > 0 || stuCaps.nAlarmOutCount > 0
                    if (!hasMultibox) {
                        _videoDeviceModel.multiboxes?.removeAll { it.index == i }
                        continue
                    } else {
                        val multiboxExists =
                            _videoDeviceModel.multiboxes?.all { it.index != i } ?: false
                        if (multiboxExists) {
                            _videoDeviceModel.multiboxes?.add(
                                MultiboxModel(
                                    i
                                )
                            )
                        }
                        numberOfMultibox++
                    }
                    // Updates use list position numberOfMultibox - 1, the count of boxes found so
                    // far, not channel i. For example, boxes on channels 0 and 2 are updated at
                    // positions 0 and 1.
                    updateMultiboxInputs(_videoDeviceModel, stuCaps.nAlarmInCount, numberOfMultibox - 1)
                    updateMultiboxOutputs(_videoDeviceModel, stuCaps.nAlarmOutCount, numberOfMultibox - 1)
                }
            } else {
                _videoDeviceModel.multiboxes?.removeAll { it.index == i }

                val error = NetSDKError.from(INetSDK.GetLastError())

                Timber.tag("VIDEO_DEVICE").e("Error on get multiboxes. Last error: 0x%X (%s)", error.code, error)

                // Only NOT_AUTHORIZED can abort the scan, and only when returnMultiboxError is
                // set. Channels already processed keep their changes, and the final sort is
                // skipped.
                if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                    if (returnMultiboxError) {
                        throw NetSDKException(NetSDKError.from(error.code))
                    }
                }
            }
        }

        // Boxes are appended as they are found, so sorting restores channel order.
        _videoDeviceModel.multiboxes?.sortBy { it.index }
    }

    private fun updateMultiboxInputs(device: VideoDeviceModel, numberOfMultiboxInputs: Int, multiboxIndex: Int) {
        // If the input count differs, the list is rebuilt with default 1-based names, all
        // inactive. For example, 4 inputs give indices 0 to 3 named with 1 to 4. If the count
        // matches, existing entries are kept and only blank names are filled. An out-of-range
        // position makes get throw.
        val hasCorrectAlarmNumber = device.multiboxes?.get(multiboxIndex)?.inputs?.size == numberOfMultiboxInputs
        if (!hasCorrectAlarmNumber) {
            device.multiboxes?.get(multiboxIndex)?.inputs?.clear()
            for (i in 0 until numberOfMultiboxInputs) {
                val name = GuardianApplication.applicationContext().getString(R.string.alarm_input_indexed, (i + 1))
                device.multiboxes?.get(multiboxIndex)?.inputs?.add(GenericInputAlarm(i, name, false))
            }
        } else {
            device.multiboxes?.get(multiboxIndex)?.inputs?.forEach { alarm ->
                if (alarm.name.isNullOrBlank()) {
                    alarm.name = GuardianApplication.applicationContext().getString(R.string.alarm_input_indexed, alarm.index + 1)
                }
            }
        }
    }

}
