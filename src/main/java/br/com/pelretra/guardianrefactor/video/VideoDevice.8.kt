package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toStringRemovingUnknownChars
import br.com.pelretra.guardianrefactor.utils.extensions.removeNullChars
import br.com.pelretra.guardianrefactor.utils.extensions.toCleanString
import br.com.pelretra.guardianrefactor.utils.wrappers.IntegerWrapper
import br.com.pelretra.guardianrefactor.video.models.FirmwareUpdateInfo
import br.com.pelretra.guardianrefactor.video.models.StorageOperationType
import br.com.pelretra.guardianrefactor.video.models.StorageStatus
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceStorage
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.enums.FirmwareUpdateStatus
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.FirmwareUpdateException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import com.company.NetSDK.AV_CFG_ChannelName
import com.company.NetSDK.AV_CFG_ChannelVideoColor
import com.company.NetSDK.CFG_ENCODE_INFO
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_DEVICE_STORAGE_INFO
import com.company.NetSDK.NET_IN_CHECK_CLOUD_UPGRADER
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS
import com.company.NetSDK.NET_IN_GET_DEVICE_AII_INFO
import com.company.NetSDK.NET_OUT_CHECK_CLOUD_UPGRADER
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS
import com.company.NetSDK.NET_OUT_GET_DEVICE_AII_INFO
import com.company.NetSDK.NET_STORAGE_PARTITION_INFO
import com.company.NetSDK.SDK_FORMAT_PATITION
import com.company.NetSDK.SDK_HARDDISK_STATE
import com.company.NetSDK.SDK_STORAGE_DEVICE
import com.company.NetSDK.SDK_STORAGE_DEVICE_NAME
import com.company.NetSDK.SDK_STORAGE_PARTITION
import io.reactivex.rxjava3.core.SingleEmitter
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import timber.log.Timber

/**
 * Wraps one device model and its connection. Storage, channel, encoder, reboot and firmware calls
 * all go through the login id of that connection.
 */
class VideoDevice(
    private val _videoDeviceModel: VideoDeviceModel,
    internal val connection: VideoConnection
) {
    companion object {
        private const val TAG = "VIDEO_DEVICE"
        private const val DATE_FORMAT_1 = "yyyy-MM-dd"
        private const val DATE_FORMAT_2 = "dd-MM-yyyy"
    }


    //region Storage

    private fun storageDeviceInfo(): ArrayList<VideoDeviceStorage> {
        // This locks the same monitor as formatMicroSd, setChannelName, getChannelName and
        // rebootDevice, so those calls never overlap on one instance.
        synchronized(this) {
            val storageBuffer = arrayListOf<VideoDeviceStorage>()

            val storageList: ArrayList<VideoDeviceStorage>

            // Cameras report SD cards through GetDeviceAllInfo. Other devices need a disk state
            // query and then a name query.
            if (getVideoType == VideoType.CAMERA) {
                storageList = getSdCardInfo()
            } else {
                val storageDeviceName: Array<SDK_STORAGE_DEVICE_NAME> =
                    Array(8) { SDK_STORAGE_DEVICE_NAME() }

                val stuDevState = SDK_HARDDISK_STATE()

                val resultQueryDevState: Boolean =
                    INetSDK.QueryDevState(getLoginId, 4, stuDevState, 5000)

                if (resultQueryDevState) {
                    val countWrapper = IntegerWrapper(0)

                    val resultGetStorageDeviceNames = INetSDK.GetStorageDeviceNames(
                        getLoginId,
                        storageDeviceName,
                        countWrapper.value,
                        5000
                    )

                    if (resultGetStorageDeviceNames) {
                        storageList =
                            getHardDiskInfo(countWrapper, storageDeviceName, stuDevState)
                    } else {
                        // A failed name query is logged and yields an empty list. Authorization is
                        // not checked here.
                        val error: NetSDKError = NetSDKError.from(INetSDK.GetLastError())

                        Timber.tag(TAG).e(error.toString())

                        return storageBuffer
                    }
                } else {
                    // Only not-authorized escapes as an exception, so callers can tell a login
                    // problem from a device with no readable storage.
                    if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                        throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
                    }

                    return storageBuffer
                }
            }

            // This is the only place the list is filled, so every early return gives an empty
            // list.
            storageBuffer.addAll(storageList)

            return storageBuffer
        }
    }

    //endregion

    //region SD Card

    private fun getSdCardInfo(): ArrayList<VideoDeviceStorage> {
        val sdCardList: ArrayList<VideoDeviceStorage> = arrayListOf()

        val stIn = NET_IN_GET_DEVICE_AII_INFO()
        val stOut = NET_OUT_GET_DEVICE_AII_INFO()

        val success: Boolean = INetSDK.GetDeviceAllInfo(
            getLoginId,
            stIn,
            stOut,
            10_000
        )

        if (success) {
            for (i in 0 until stOut.nInfoCount) {
                val item: NET_DEVICE_STORAGE_INFO = stOut.stuStorageInfo[i]

                val partitionNumber = item.nPartition

                val status = StorageStatus.getSDCardStatus(item.emState)
                // The operation type is read from the first partition entry even when nPartition
                // is 0.
                val storageOpStatus =
                    StorageOperationType.getSDCardOperationType(item.stuPartitionInfo[0].emType)

                var usedBytes = 0.0
                var totalBytes = 0.0

                // Sizes are summed over all partitions. For example, 16e9/4e9 and 16e9/2e9
                // (total/used) give total 32e9 and free 26e9. The toLong conversion drops any
                // fraction.
                for (partition in 0 until partitionNumber) {
                    val partitionInfo: NET_STORAGE_PARTITION_INFO = item.stuPartitionInfo[partition]
                    totalBytes += partitionInfo.dTotalBytes
                    usedBytes += partitionInfo.dUsedBytes
                }

                val s = VideoDeviceStorage(
                    "",
                    StorageStatus.from(status),
                    StorageOperationType.from(storageOpStatus),
                    (totalBytes - usedBytes).toLong(),
                    totalBytes.toLong(),
                    i + 1,
                    true,
                    String(item.szName).removeNullChars()
                )

                sdCardList.add(s)
            }
        }

        return sdCardList
    }

    //endregion

    //region Hard Disk

    private fun getHardDiskInfo(
        retCount: IntegerWrapper,
        pstuNames: Array<SDK_STORAGE_DEVICE_NAME>,
        devState: SDK_HARDDISK_STATE
    ): ArrayList<VideoDeviceStorage> {
        val hardDiskInfo: ArrayList<VideoDeviceStorage> = arrayListOf()

        for (i in 0 until retCount.value) {
            // Blank names are skipped, but i still indexes devState.stDisks, so names and disk
            // states are paired by position, not by name.
            if (pstuNames[i].szName.toCleanString() == "") {
                continue
            }

            val pstuNamesData = SDK_STORAGE_DEVICE()

            val result = INetSDK.GetStorageDeviceInfo(
                getLoginId,
                pstuNames[i].szName.toCleanString(),
                pstuNamesData,
                5000
            )

            // A disk whose details fail is logged and left out. The remaining disks are still
            // read.
            if (!result) {
                val error: NetSDKError = NetSDKError.from(INetSDK.GetLastError())

                Timber.tag(TAG).e(error.toString())

                continue
            }

            // Second byte of dwStatus holds the operation type, lowest byte the disk status
            val actionType: Int = devState.stDisks[i].dwStatus shr 8 and 0xFF
            val status: Int = devState.stDisks[i].dwStatus and 0xFF

            // Entries with a negative nPhysicNo are left out of the result.
            if (pstuNamesData.nPhysicNo >= 0) {
                // The disk number is 0-based. Older baselines add 1 and newer ones add 0, so
                // bDiskNum 0 becomes index 1 on an older baseline and 0 on a new one.
                val mHdIndex: Int = if (!connection.isNewBaselineVersion) {
                    1
                } else {
                    0
                }

                hardDiskInfo.add(
                    VideoDeviceStorage(
                        pstuNamesData.szModule.toCleanString(),
                        StorageStatus.from(status),
                        StorageOperationType.from(actionType),
                        pstuNamesData.nFreeSpace,
                        pstuNamesData.nTotalSpace,
                        mHdIndex + devState.stDisks[i].bDiskNum,
                        false,
                        pstuNamesData.szName.toString()
                    )
                )
            }
        }

        return hardDiskInfo
    }

    private fun formatMicroSd(
        storage: VideoDeviceStorage,
        emitter: SingleEmitter<Any>
    ) {
        synchronized(this) {
            val sdkDevice = SDK_STORAGE_DEVICE()

            val success = INetSDK.GetStorageDeviceInfo(
                getLoginId,
                storage.partitionName,
                sdkDevice,
                3000
            )

            // A failed lookup throws before any partition is touched.
            if (!success) {
                val error = NetSDKError.from(INetSDK.GetLastError())

                throw NetSDKException(netSDKError = error)
            }

            val stuPartitions: Array<SDK_STORAGE_PARTITION> = sdkDevice.stuPartitions

            for (partition in stuPartitions) {
                val partitionFileSystem = String(partition.szFileSystem).removeNullChars()
                // The first partition with an empty file system name ends the loop. Later entries
                // are never formatted.
                if (partitionFileSystem.isEmpty()) break

                val formatPartition = SDK_FORMAT_PATITION()

                formatPartition.pszStorageName = storage.partitionName
                formatPartition.pszPatitionName = storage.partitionName
                formatPartition.pszFileSystem = partitionFileSystem

                val formatResult = INetSDK.ControlDevice(
                    getLoginId,
                    231,
                    formatPartition,
                    10_000
                )

                // Partitions are formatted in array order. A failure throws at once, leaving
                // earlier partitions already formatted.
                if (formatResult) {
                    continue
                }

                val error = NetSDKError.from(INetSDK.GetLastError())

                throw NetSDKException(netSDKError = error)
            }

            // Success is reported only after every used partition has formatted. Failures leave by
            // exception, not through the emitter.
            emitter.onSuccess(true)
        }
    }

    //endregion

    //region Camera Settings

    private fun getImageColorInfo(channelIndex: Int): AV_CFG_ChannelVideoColor {
        val imageColor = AV_CFG_ChannelVideoColor()

        if (!getNewDeviceConfig(
                "VideoColor",
                imageColor,
                getLoginId,
                channelIndex,
                10240
            )
        ) {
            // Not-authorized is kept distinct; any other failure is reported as
            // GET_CHANNEL_INFO_ERROR.
            if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
            }

            throw NetSDKException(netSDKError = NetSDKError.GET_CHANNEL_INFO_ERROR)
        }

        return imageColor
    }

    private fun setImageColorInfo(
        channelIndex: Int,
        colorInfo: AV_CFG_ChannelVideoColor
    ) {
        if (!setNewDeviceConfig(
                "VideoColor",
                colorInfo,
                getLoginId,
                channelIndex,
                10240
            )
        ) {
            // Not-authorized is kept distinct; any other failure is reported as SET_CONFIG_ERROR.
            if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
            }

            throw NetSDKException(netSDKError = NetSDKError.SET_CONFIG_ERROR)
        }
    }

    //endregion

    //region Channel Name

    private fun setChannelName(channelIndex: Int, newChannelName: String): Boolean {
        synchronized(this) {
            val channelName = AV_CFG_ChannelName()

            val channelInputData = newChannelName.toByteArray()

            // The name's UTF-8 byte length is the copy length. A name longer than szName makes
            // arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(
                channelInputData,
                0,
                channelName.szName,
                0,
                newChannelName.toByteArray().size
            )

            var result = setNewDeviceConfig(
                "ChannelTitle",
                channelName,
                getLoginId,
                channelIndex,
                2048
            )

            if (!result) {
                val error: NetSDKError = NetSDKError.from(INetSDK.GetLastError())

                if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                    throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
                } else {
                    // Fall back to the legacy channel name API
                    val channelDefaultTitle: ByteArray
                    val channels: Int

                    // The buffer holds at least 16 titles of 32 bytes each. For example, 4
                    // channels give 16 * 32 = 512 bytes and 20 channels give 640 bytes.
                    channels =
                        Math.max(_videoDeviceModel.channels.size, 16)

                    channelDefaultTitle = ByteArray(channels * 32)

                    // The current titles are read first, so the setup call writes back the titles
                    // it read, with only the new name copied in.
                    if (INetSDK.QueryChannelName(getLoginId, channelDefaultTitle, channels, 1000)) {
                        System.arraycopy(
                            channelName.szName,
                            0,
                            channelDefaultTitle,
                            channelIndex,
                            channelName.szName.size
                        )

                        result = INetSDK.SetupChannelName(getLoginId, channelDefaultTitle)
                    } else {
                        Timber.tag("VIDEO_DEVICE").e("Error when requesting camera names")
                        throw NetSDKException(netSDKError = NetSDKError.SET_CONFIG_ERROR)
                    }

                    if (!result) {
                        Timber.tag("VIDEO_DEVICE").e("Error when requesting camera names")
                        throw NetSDKException(netSDKError = NetSDKError.SET_CONFIG_ERROR)
                    }
                }
            }

            // Every failing path throws, so this only ever returns true.
            return result
        }
    }

    private fun getChannelName(channelIndex: Int): String {
        synchronized(this) {
            val channelName = AV_CFG_ChannelName()

            val result = getNewDeviceConfig(
                "ChannelTitle",
                channelName,
                getLoginId,
                channelIndex,
                2048
            )

            if (!result) {
                // Not-authorized is kept distinct; any other failure is reported as
                // GET_CHANNEL_INFO_ERROR.
                if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                    throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
                } else {
                    throw NetSDKException(netSDKError = NetSDKError.GET_CHANNEL_INFO_ERROR)
                }
            }

            return channelName.szName.toStringRemovingUnknownChars()
        }
    }

    //endregion

    //region Channel Encoder

    private fun getChannelEncoder(
        channelIndex: Int
    ): Pair<CFG_ENCODE_INFO, NET_OUT_ENCODE_CFG_CAPS> {
        val encoderInfo = CFG_ENCODE_INFO()

        val result = getNewDeviceConfig(
            "Encode",
            encoderInfo,
            getLoginId,
            channelIndex,
            10240
        )

        if (result) {
            // Caps are requested with the current encode config, so they are fetched only after
            // that read succeeds.
            val encoderCapsInfo = getChannelEncoderCaps(channelIndex, encoderInfo)
            return Pair(encoderInfo, encoderCapsInfo)
        } else {
            if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
            } else {
                throw NetSDKException(netSDKError = NetSDKError.GET_CHANNEL_INFO_ERROR)
            }
        }
    }

    private fun getChannelEncoderCaps(
        channelIndex: Int,
        encoderInfo: CFG_ENCODE_INFO
    ): NET_OUT_ENCODE_CFG_CAPS {
        val jBuf = CharArray(10240)

        val encoderCapsInput = NET_IN_ENCODE_CFG_CAPS()
        val encoderCapsOutput = NET_OUT_ENCODE_CFG_CAPS()

        // The config is packed into jBuf, and its characters are then encoded as UTF-8 for
        // pchEncodeJson.
        val resultPackage = INetSDK.PacketData(
            "Encode",
            encoderInfo,
            jBuf,
            10240
        )

        if (resultPackage) {
            encoderCapsInput.nChannelId = channelIndex
            encoderCapsInput.pchEncodeJson = getEncoderBytes(jBuf)

            val result = INetSDK.GetDevCaps(
                getLoginId,
                2,
                encoderCapsInput,
                encoderCapsOutput,
                10_000
            )

            if (!result) {
                val error = NetSDKError.from(INetSDK.GetLastError())

                // This is logged at info level before the error is thrown.
                Timber.tag("VIDEO_DEVICE").i("Get Channel Encoder Caps: $error")

                if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                    throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
                } else {
                    throw NetSDKException(netSDKError = NetSDKError.GET_CHANNEL_INFO_ERROR)
                }
            }
        } else {
            if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
            } else {
                throw NetSDKException(netSDKError = NetSDKError.GET_CHANNEL_INFO_ERROR)
            }
        }

        return encoderCapsOutput
    }

    private fun setChannelEncoder(channelIndex: Int, encodeObj: CFG_ENCODE_INFO): Boolean {
        val result = setNewDeviceConfig(
            "Encode",
            encodeObj,
            getLoginId,
            channelIndex,
            10240
        )

        if (result) {
            return true
        } else {
            if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
            } else {
                throw NetSDKException(netSDKError = NetSDKError.SET_CONFIG_ERROR)
            }
        }
    }

    private fun getEncoderBytes(chars: CharArray): ByteArray {
        // The whole array is encoded, including unused trailing zero characters, because the
        // buffer is filled to its full size before flip.
        val charBuffer = CharBuffer.allocate(chars.size)
        charBuffer.put(chars)
        charBuffer.flip()

        return Charset.forName("UTF-8").encode(charBuffer).array()
    }

    //endregion

    //region Device Maintenance

    private fun rebootDevice(): Boolean {
        synchronized(this) {
            // The raw SDK result is returned. No error code is read or mapped.
            return INetSDK.RebootDev(getLoginId)
        }
    }

    //endregion

    //region Firmware Update

    private fun checkUpdate() {
        this.connection.checkIfIsPelretraProduct(false)

        val stuCkeckUpgraderInParam = NET_IN_CHECK_CLOUD_UPGRADER()
        stuCkeckUpgraderInParam.nWay = 0

        val stuCkeckUpgraderOutParam = NET_OUT_CHECK_CLOUD_UPGRADER()

        val result = INetSDK.CheckCloudUpgrader(
            getLoginId,
            stuCkeckUpgraderInParam,
            stuCkeckUpgraderOutParam,
            10000
        )

        if (!result) {
            val error = NetSDKError.from(INetSDK.GetLastError())

            Timber.tag("VIDEO_DEVICE").e("${_videoDeviceModel.name} checkUpdate error. Last error: $error")

            if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                // Not-authorized is thrown again with its own code. Any other failure becomes
                // CHECK_FAIL.
                throw NetSDKException(netSDKError = NetSDKError.from(error.code))
            }

            throw FirmwareUpdateException(firmwareUpdateStatus = FirmwareUpdateStatus.CHECK_FAIL)
        }

        val tempNewVersion = String(stuCkeckUpgraderOutParam.szNewVersion, Charset.forName("UTF-8"))

        // The new version date may come either day-first or year-first
        val dateFormat: String = if (tempNewVersion[2] == '-') DATE_FORMAT_2 else DATE_FORMAT_1

        // SimpleDateFormat.parse reads from the start and ignores trailing text after the date.
        val oldDevice = SimpleDateFormat(dateFormat, Locale.getDefault()).parse(tempNewVersion)

        val current = _videoDeviceModel.buildDate?.let { SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault()).parse(it) }

        // Upgrade is flagged as supported only when buildDate is present, parses, and is strictly
        // earlier than the new version date. A missing build date or an equal date gives false.
        val newDevice: Boolean = if (current != null) current.before(oldDevice) else false

        // The version, URL, package id and checksum arrays are passed as received. Only the
        // support flag is derived here.
        _videoDeviceModel.firmwareUpdateInfo = FirmwareUpdateInfo(
            stuCkeckUpgraderOutParam.szOldVersion,
            stuCkeckUpgraderOutParam.szNewVersion,
            stuCkeckUpgraderOutParam.szPackageURL,
            stuCkeckUpgraderOutParam.szPackageID,
            stuCkeckUpgraderOutParam.szCheckSum,
            isUpgradeSupported = newDevice
        )
    }

    //endregion

}
