package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toStringRemovingUnknownChars
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.extensions.toCalendar
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.utils.wrappers.IntegerWrapper
import br.com.pelretra.guardianrefactor.video.models.EventRecord
import br.com.pelretra.guardianrefactor.video.models.Ipv4InfoModel
import br.com.pelretra.guardianrefactor.video.models.Ipv6InfoModel
import br.com.pelretra.guardianrefactor.video.models.PortsInfoModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import br.com.pelretra.guardianrefactor.video.utils.enums.FetchRecordStreamType
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.extensions.toNET_TIME
import com.company.NetSDK.BOOL_RET
import com.company.NetSDK.CFG_NETWORK_INFO
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_RECORDFILE_INFO
import com.company.NetSDK.NET_RECORD_STATUS
import com.company.NetSDK.NET_TIME
import com.company.NetSDK.SDKDEV_IPV6_CFG
import com.company.NetSDK.SDKDEV_NET_CFG_EX
import com.company.PlaySDK.IPlaySDK
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.time.YearMonth
import java.util.Locale
import java.util.concurrent.TimeUnit
import timber.log.Timber

class VideoDevice(
    private val _videoDeviceModel: VideoDeviceModel,
) {

    private val connection = VideoConnection(_videoDeviceModel)

    private var bitmapId = 0

    private fun fetchRecordEvents(channel: ChannelStream, startTime: Long, endTime: Long): List<EventRecord> {
        val events = mutableListOf<EventRecord>()
        val startTimeConverted = startTime.toNET_TIME()
        val endTimeConverted = endTime.toNET_TIME()
        // At most 500 record files are read per query; any beyond that are not returned.
        val record = Array(500) { NET_RECORDFILE_INFO() }

        val recordStreamType =
            if (channel.playbackVideoQuality == VideoQuality.HIGH) FetchRecordStreamType.HIGH.value
            else FetchRecordStreamType.LOW.value

        // Mode 6 selects the stream type used by record queries
        INetSDK.SetDeviceMode(getLoginId, 6, recordStreamType)

        val result = INetSDK.QueryRecordFile(
            connection.getLoginId,
            channel.index,
            0,
            startTimeConverted,
            endTimeConverted,
            "",
            record,
            500,
            10000,
            true
        )

        // A failed query returns an empty list, the same result as a range with no records.
        if (!result) {
            val lastError = INetSDK.GetLastError()
            Timber.e("FETCH RECORDS ERROR - channel: ${channel.index} - lastError: $lastError (${NetSDKError.from(lastError)})")
            return emptyList()
        }

        for (i in 0 until 500) {
            if (record[i] == null) {
                continue
            }
            // Slots the query did not fill keep a zero year and are skipped.
            if (record[i].starttime.dwYear != 0L) {
                val startEvent = record[i].starttime.toCalendar().timeInMillis
                val endEvent = record[i].endtime.toCalendar().timeInMillis
                val eventType = EventType.fromRecordType(record[i].nRecordFileType)

                // Record types that EventType does not map are dropped.
                if (eventType != null) {
                    events.add(EventRecord(startEvent, endEvent, eventType))
                }
            }
        }

        return events
    }

    private fun hasRecordsInRange(channelIndex: Int, startTime: Long, endTime: Long): Boolean {
        val result = BOOL_RET()

        INetSDK.QueryRecordTime(
            getLoginId,
            channelIndex,
            0,
            startTime.toNET_TIME(),
            endTime.toNET_TIME(),
            null,
            result,
            3000
        )

        return result.value
    }

    private fun getDaysRecorded(
        month: YearMonth,
        channelIndex: Int,
    ): List<HighlightDatesModel> {
        val daysList: MutableList<HighlightDatesModel> = mutableListOf()
        val recordStatus = NET_RECORD_STATUS()
        val netTime = NET_TIME()
        netTime.dwYear = month.year.toLong()
        // Every month of month.year is queried, not only the given month. Each month gets at most
        // two attempts, and a month that fails both is left out without error.
        for (i in 1..12) {
            var retry = 2
            netTime.dwMonth = i.toLong()
            do {
                val result = INetSDK.QueryRecordStatus(
                    getLoginId, channelIndex, 0, netTime, null, recordStatus, 3000
                )
                if (result) {
                    val currentMonth = YearMonth.of(netTime.dwYear.toInt(), netTime.dwMonth.toInt())
                    val highlightDate = HighlightDatesModel(currentMonth)
                    // Each flag byte is one day of the month; 1 means it has records
                    val monthHighlightDays = recordStatus.flag.mapIndexed { index, b -> Pair(index + 1, b.toInt() == 1) }
                    highlightDate.addDays(monthHighlightDays.filter { it.second }.toSet())
                    // Months without any recorded day are not returned.
                    if (highlightDate.daysListSize > 0) {
                        daysList.add(highlightDate)
                    }
                    break
                } else {
                    retry--
                }
            } while (retry > 0)
        }

        return daysList
    }

    /**
     * Snapshot results arrive on a publisher shared by every VideoDevice, so each request is
     * matched by its own id and the login id captured here; replies for other requests or for an
     * older login are dropped.
     */
    private fun snapshot(channel: ChannelStream): Observable<Pair<Int, Bitmap>> {
        val session = connection.getLoginId
        val id = bitmapId++
        return publisher
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { snapshotStep1(channel, id) }
            .timeout(
                if (_videoDeviceModel.isVehicle) 90000L
                else 5000L,
                TimeUnit.MILLISECONDS
            )
            .filter { it.first == id && it.third == session }
            .map { Pair(channel.index, it.second) }
    }

    private fun zoom(params: ScaleParams, channel: ChannelStream): ScaleParams {
        // Locking on the channel keeps zoom and reset from interleaving on the same player port.
        synchronized(channel) {
            // A scale of 1 and a zero translation count as "no change", so default ScaleParams
            // only read back the current state.
            if (params.scale != 1.0f) {
                IPlaySDK.PLAYScale(channel.sdkPort, params.scale, 0)
            }

            if (params.translateX != 0.0f || params.translateY != 0.0f) {
                IPlaySDK.PLAYTranslate(channel.sdkPort, params.translateX, params.translateY, 0)
            }

            // The same params object is overwritten with the player's resulting translation and
            // scale and returned, so it holds the actual state, not the requested change.
            params.translateX = IPlaySDK.PLAYGetTranslateX(channel.sdkPort, 0)
            params.translateY = IPlaySDK.PLAYGetTranslateY(channel.sdkPort, 0)
            params.scale = IPlaySDK.PLAYGetScale(channel.sdkPort, 0)
            IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 0)

            return params
        }
    }

    private fun resetZoom(channel: ChannelStream) {
        synchronized(channel) {
            IPlaySDK.PLAYSetIdentity(channel.sdkPort, 0)
            // After the transform is reset, private data is redrawn only when IVS drawing is
            // enabled.
            if (SettingsManager.isIvsDrawingEnabled()) {
                IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 1)
            }
        }
    }

    /**
     * Copies the listed fields onto this model; fields not listed keep their values. connections
     * and channels are assigned by reference.
     */
    private fun VideoDeviceModel.updateFieldsWith(deviceModel: VideoDeviceModel) {
        this.groupId = deviceModel.groupId
        this.name = deviceModel.name
        this.serial = deviceModel.serial
        this.ddns = deviceModel.ddns
        this.ip = deviceModel.ip
        this.user = deviceModel.user
        this.password = deviceModel.password
        this.firmwareVersion = deviceModel.firmwareVersion
        this.servicePort = deviceModel.servicePort
        this.buildDate = deviceModel.buildDate
        this.localChannelsCount = deviceModel.localChannelsCount
        this.remoteChannelsCount = deviceModel.remoteChannelsCount
        this.connections = deviceModel.connections
        this.channels = deviceModel.channels
    }

    private fun getPortsInfo(): PortsInfoModel {
        val nLineOut = IntegerWrapper(initialValue = 0)
        val strConfig = SDKDEV_NET_CFG_EX()

        // Command 91 reads the extended network (ports) configuration
        val result = INetSDK.GetDevConfig(
            getLoginId,
            91,
            0,
            arrayOf(strConfig),
            nLineOut.value,
            3000
        )

        // Only NET_NOT_AUTHORIZED is kept as a distinct error; every other failure becomes
        // DEFAULT_ERROR.
        if (!result) {
            val lastError = INetSDK.GetLastError()
            if (NetSDKError.from(lastError) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
            } else {
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }
        }

        // An RTSP lookup failure does not fail this call; rtspPort is then null.
        val rtspInfo = runCatching {
            getRTSPInfo()
        }.getOrNull()

        return PortsInfoModel(
            maxTcpConnectNum = strConfig.wTcpMaxConnectNum.toString(),
            tcpPort = strConfig.wTcpPort.toString(),
            httpPort = strConfig.wHttpPort.toString(),
            httpsPort = strConfig.wHttpsPort.toString(),
            rtspPort = rtspInfo
        )
    }

    private fun getIPV4Info(): Ipv4InfoModel {
        var ipv4Info: Ipv4InfoModel

        val config = CFG_NETWORK_INFO()

        val result = getNewDeviceConfig("Network", config, getLoginId, -1, 3000)
        if (result) {
            // Only the first network interface is read; first() throws if the device reports none.
            // DNS servers come from the first and last slots, which are the same entry when only
            // one slot exists.
            ipv4Info = Ipv4InfoModel(
                dhcpEnable = config.stuInterfaces.first().bDhcpEnable,
                ip = config.stuInterfaces.first().szIP.toStringRemovingUnknownChars(),
                subnetMask = config.stuInterfaces.first().szSubnetMask.toStringRemovingUnknownChars(),
                gateway = config.stuInterfaces.first().szDefGateway.toStringRemovingUnknownChars(),
                dnsServer1 = config.stuInterfaces.first().szDnsServers.first().toStringRemovingUnknownChars(),
                dnsServer2 = config.stuInterfaces.first().szDnsServers.last().toStringRemovingUnknownChars(),
                macAddress = config.stuInterfaces.first().szMacAddress.toStringRemovingUnknownChars().uppercase(Locale.ROOT)
            )
        } else {
            val lastError = INetSDK.GetLastError()
            if (NetSDKError.from(lastError) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
            } else {
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }
        }

        return ipv4Info
    }

    private fun getIPV6Info(): Ipv6InfoModel {
        val ipv6Config = SDKDEV_IPV6_CFG()
        val nLineOut = IntegerWrapper(initialValue = 0)

        // Command 94 reads the IPv6 configuration
        val result = INetSDK.GetDevConfig(
            getLoginId,
            94,
            0,
            arrayOf(ipv6Config),
            nLineOut.value,
            3000
        )

        if (!result) {
            val lastError = INetSDK.GetLastError()
            if (NetSDKError.from(lastError) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
            } else {
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }
        }

        return Ipv6InfoModel(
            ipv6Address = ipv6Config.szHostIP.toStringRemovingUnknownChars(),
            gatewayAddress = ipv6Config.szGateWay.toStringRemovingUnknownChars(),
            subnetPrefixLength = ipv6Config.dwPreFix.toString(),
            primaryDns = ipv6Config.szPrimaryDns.toStringRemovingUnknownChars(),
            secondaryDns = ipv6Config.szSecondDns.toStringRemovingUnknownChars()
        )
    }


    companion object {
        private val publisher: PublishSubject<Triple<Int, Bitmap, Long>> = PublishSubject.create()

        fun setVideoAndAudioEncryption(isEncryptionEnabled: Boolean) {
            INetSDK.SetGDPREnable(isEncryptionEnabled)
        }
    }

    /**
     * Defaults are the identity transform: scale 1 and no translation.
     */
    class ScaleParams {
        var translateX = 0.0f
        var translateY = 0.0f
        var scale = 1.0f

        override fun toString(): String {
            return "ScaleParams{" +
                    "scale=" + scale +
                    ", translate_x=" + translateX +
                    ", translate_y=" + translateY +
                    '}'
        }
    }
}
