package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsInfo
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.models.EventParams
import br.com.pelretra.guardianrefactor.video.models.FaceEventParams
import br.com.pelretra.guardianrefactor.video.models.InitDeviceInfo
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceStorage
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType
import com.company.NetSDK.AV_CFG_ChannelVideoColor
import com.company.NetSDK.CFG_ENCODE_INFO
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_PARAM
import com.company.NetSDK.SDKDEV_TALKFORMAT_LIST
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.time.YearMonth
import java.util.Calendar
import java.util.Locale

class VideoDevice(private val _videoDeviceModel: VideoDeviceModel) {
    private var disposables: CompositeDisposable = CompositeDisposable()
    internal val connection = VideoConnection(
        _videoDeviceModel,
        { state ->
            updateConnectionState(state)
        },
        {
            updateConnectionState(
                VideoConnectionState.WAITING_RECONNECT
            )
        }
    )
    /**
     * Each channel model gets the device's id before it is wrapped, so channel streams can tell
     * which device they belong to.
     */
    private var _channels = _videoDeviceModel.channels.map {
        it.deviceId = _videoDeviceModel.deviceId
        ChannelStream(it)
    }
    private var talkHandle: Long = 0
    private var talkFormatList: SDKDEV_TALKFORMAT_LIST = SDKDEV_TALKFORMAT_LIST()

    private var stopDisposable: Disposable? = null

    private var bitmapId: Int = 0

    var twoWayAudioState: AudioState = AudioState.DISABLED

    private var legacyRecordPath: String? = null

    /**
     * The first localChannelsCount entries are the local channels and the rest are remote. A null
     * count means zero local channels, so all of them count as remote. A count larger than the
     * channel list makes subList throw. Channels without a camera are dropped from both lists.
     */
    private val localChannels
        get() = _channels.subList(0, _videoDeviceModel.localChannelsCount ?: 0)
            .filter { it.channelState.hasCamera() }
    private val remoteChannels
        get() = _channels.subList(
            _videoDeviceModel.localChannelsCount ?: 0,
            _channels.size
        ).filter { it.channelState.hasCamera() }
    private val connectionMethod: ConnectionMethod
        get() = connection.getConnectionMethod

   class ScaleParams {
        var scale: Float = 1f
        var translateX = 0f
        var translateY = 0f

        override fun toString(): String {
            return "ScaleParams{" +
                    "scale=" + scale +
                    ", translate_x=" + translateX +
                    ", translate_y=" + translateY +
                    '}'
        }
    }

    companion object {
        private const val THUMBNAIL_TIMEOUT: Long = 5000
        private const val TAG = "VIDEO_DEVICE"
        private const val TALK_PORT = 99
        private const val RECORDS_TIMEOUT: Int = 10000
        private const val SNAPSHOT_TAG = "SNAPSHOT"
        private const val MAX_EVENTS = 500
        private const val MVD_THUMBNAIL_TIMEOUT: Long = 90000 // 1,5 min

        /**
         /Secuência de pn ivs a serem bloqueados:
         // MHDX1204
         // MHDX1208
        */
            private val IVS_FORBIDDEN_PN = arrayListOf(
                "MHDX1204",
                "MHDX1208"
                )

        private val publisher = PublishSubject.create<Triple<Int, Bitmap, Long>>()

        private val callback = SnapRevCallback(publisher)

        /**
         * Runs once, the first time the class is touched. The native libraries must load before
         * Init. The disconnect callback and the auto-reconnect callback find the device by login
         * handle. A handle with no matching device is ignored.
         */
        init {
            INetSDK.LoadLibrarys()
            INetSDK.Init { lLoginHandle, _, _ ->
                VideoManager.getDeviceByLoginId(lLoginHandle)?.updateConnectionState(
                    VideoConnectionState.WAITING_RECONNECT
                )
            }
            INetSDK.SetAutoReconnect { lLoginHandle, _, _ ->
                VideoManager.getDeviceByLoginId(lLoginHandle)?.updateConnectionState(
                    VideoConnectionState.CONNECTED
                )
            }
            // The encryption setting is read once here, when the class loads. Later changes take
            // effect only through setVideoAndAudioEncryption.
            setVideoAndAudioEncryption(SettingsManager.isAudioAndVideoEncryptionEnabled())

            // All times are in milliseconds. With nConnectTryNum at 1, each connect gets a single
            // attempt of up to 10 s before failing.
            val param = NET_PARAM()
            param.nWaittime = 10000 // 10s
            param.nConnectTime = 10000
            param.nSearchRecordTime = 30000
            param.nConnectTryNum = 1
            param.nSubConnectSpaceTime = 100
            param.nsubDisconnetTime = 10000 // 10s
            param.nGetConnInfoTime = 5000
            param.nGetDevInfoTime = 10000
            INetSDK.SetNetworkParam(param)

            // One callback is registered for the whole process. Every device's snapshots arrive on
            // the same publisher as (Int, Bitmap, Long), so subscribers must filter out the
            // entries that belong to them.
            INetSDK.SetSnapRevCallBack(callback)
        }

        fun setVideoAndAudioEncryption(isEncryptionEnabled: Boolean) {
            INetSDK.SetGDPREnable(isEncryptionEnabled)
        }
    }

    /**
     * Returns a deep copy, so callers cannot change this device's model through it.
     */
    val getVideoDeviceModel: VideoDeviceModel
        get() = _videoDeviceModel.deepCopy()

    val getVideoType: VideoType
        get() = _videoDeviceModel.videoType

    val getConnectionState: Observable<VideoConnectionState>
        get() = connection.getConnectionState

    val isConnected: Boolean
        get() = connection.isConnected

    val getDeviceId: String?
        get() = _videoDeviceModel.deviceId

    val getName: String?
        get() = _videoDeviceModel.name

    val getIp: String?
        get() = _videoDeviceModel.ip

    val getDdns: String?
        get() = _videoDeviceModel.ddns

    val getServicePort: Int
        get() = _videoDeviceModel.servicePort

    /**
     * A stored -1 means no group and reads as null. The setter writes whatever value it is given.
     */
    var groupId: Int?
        get() = _videoDeviceModel.groupId.takeIf { it != -1 }
        set(value) {
            _videoDeviceModel.groupId = value
        }

    val getId: Int
        get() = _videoDeviceModel.id

    val getSerial: String?
        get() = _videoDeviceModel.serial

    val getUser: String?
        get() = _videoDeviceModel.user

    /**
     * Exact, case-sensitive comparison with "admin".
     */
    val isUserAdmin: Boolean
        get() = _videoDeviceModel.user == "admin"

    val getPassword: String?
        get() = _videoDeviceModel.password

    /**
     * Builds a new list sorted by channelIndex on every call, and leaves _channels itself
     * untouched.
     */
    val getChannels: List<ChannelStream>
        get() = _channels.sortedBy { it.channelIndex }

    val getLoginId: Long
        get() = connection.getLoginId

    val getTimeDifference: Long
        get() = connection.getTimeDifference

    /**
     * Estimated device clock: local time plus the stored offset. For example, 1000 + (-200) = 800.
     */
    val getCurrentTime: Long
        get() = System.currentTimeMillis() + connection.getTimeDifference

    val isCloudSupported: Boolean
        get() = _videoDeviceModel.isCloudSupported

    val getConnectionMethod: ConnectionMethod
        get() = connectionMethod

    /**
     * Converts the firmware build date from yyyy-MM-dd to dd/MM/yyyy. A missing or unparsable date
     * yields null instead of throwing.
     */
    val getFormattedBuildDate: String?
        get() = try {
            val inFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = inFormat.parse(_videoDeviceModel.buildDate ?: "")
            if (date != null) {
                val outFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                outFormat.format(date)
            } else null
        } catch (ex: Exception) {
            null
        }

    val isTwoWayAudioEnabled: Boolean
        get() = twoWayAudioState == AudioState.ENABLED

    /**
     * True as soon as any one channel has audio enabled.
     */
    val isAudioEnabled: Boolean
        get() = _channels.any { it.audioState == AudioState.ENABLED }

    /**
     * The model must equal one of the listed part numbers, ignoring case. Partial matches do not
     * count.
     */
    private val isDevicePartNumberForbiddenToGetIvsEvents
        get() = IVS_FORBIDDEN_PN.any {it.equals(this._videoDeviceModel.model, ignoreCase = true)}

    private val updatedChannels: List<ChannelStream>
        get() {
            val channels = PreferencesHelper.getOrCreateChannels(getId)
            // Saved preferences are used only when their count matches the model. They are read by
            // it.index, so each index must fall inside that list. Otherwise a channel stays
            // visible unless a saved entry exists at its index, and qualities take the
            // ChannelStream defaults.
            return if (channels.size == _videoDeviceModel.channels.size) {
                _videoDeviceModel.channels.map {
                    it.deviceId = _videoDeviceModel.deviceId
                    it.visible = channels[it.index].isVisible
                    ChannelStream(
                        it,
                        channels[it.index].videoQuality,
                        channels[it.index].playbackVideoQuality
                    )
                }
            } else {
                _videoDeviceModel.channels.map {
                    it.deviceId = _videoDeviceModel.deviceId
                    it.visible = channels.getOrNull(it.index)?.isVisible ?: true
                    ChannelStream(it)
                }
            }
        }

    fun channelOperation(
        operation: ChannelOperation,
        channelIndex: Int? = null,
        subject: PublishSubject<Boolean>? = null,
        startTime: Long? = null,
        endTime: Long? = null,
        firstFlag: Boolean? = null,
        secondFlag: Boolean? = null,
        surface: VideoSurface? = null,
        scaleParams: ScaleParams? = null,
        videoQuality: VideoQuality? = null,
        videoColor: AV_CFG_ChannelVideoColor? = null,
        thirdFlag: Boolean? = null,
        firstValue: Float? = null,
        secondValue: Float? = null,
        firstOption: Boolean = true,
        secondOption: Boolean = false,
        firstText: String? = null,
        secondText: String? = null,
        deviceModel: VideoDeviceModel? = null,
        thirdOption: Boolean = false,
        fourthOption: Boolean = false,
        fourthFlag: Boolean? = null,
        secondIndex: Int? = null,
        calendar: Calendar? = null,
        gpsCallback: ((Pair<String, GpsInfo>) -> Unit)? = null,
        yearMonth: YearMonth? = null,
        initDeviceInfo: InitDeviceInfo? = null,
        networkInfo: NetworkInfoModel? = null,
        eventParams: EventParams? = null,
        faceEventParams: FaceEventParams? = null,
        fifthOption: Boolean = false,
        thirdText: String? = null,
        fourthText: String? = null,
        fifthText: String? = null,
        thirdIndex: Int? = null,
        fourthIndex: Int? = null,
        sixthOption: Boolean = true,
        sixthText: String? = null,
        encodeInfo: CFG_ENCODE_INFO? = null,
        storage: VideoDeviceStorage? = null,
        fifthFlag: Boolean? = null
    ): Single<Any> {
        // Single.create is lazy, so nothing reaches the device until someone subscribes. The first
        // step runs the operation with every argument. Its result then goes to a second step
        // together with the operation, subject and channel index, which produces the emitted
        // value.
        return Single.create<Any> { emitter ->
            `channelOperation$lambda$32`(
                this@VideoDevice, secondOption, operation, thirdOption, deviceModel, channelIndex,
                surface, subject, videoQuality, startTime, thirdFlag, firstFlag, secondFlag, secondValue,
                firstValue, firstOption, videoColor, encodeInfo, sixthText, scaleParams, secondText,
                firstText, storage, fourthOption, networkInfo, endTime, thirdText, fifthOption, fourthFlag,
                secondIndex, calendar, gpsCallback, yearMonth, initDeviceInfo, eventParams,
                faceEventParams, fourthText, fifthText, thirdIndex, fourthIndex, sixthOption, fifthFlag,
                emitter
            )
        }.flatMap<Any> {
            `channelOperation$lambda$37`(operation, subject, this@VideoDevice, channelIndex, it)
        }
    }

}
