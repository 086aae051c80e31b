/*
 * Wraps one recorder or camera, described by a mutable VideoDeviceModel, around two native
 * libraries: NetSDK for login, configuration and queries, and PlaySDK for decoding, display and
 * audio. Device actions are exposed as ChannelOperation values run by the companion dispatcher,
 * which reports each result through an RxJava SingleEmitter. The instance channelOperation only
 * builds a Single; nothing runs until it is subscribed, and most branches first call connect,
 * which logs in through VideoConnection unless already connected. Per-channel streaming state
 * (player port, play handle, player state, video mode, audio state) lives on ChannelStream and is
 * locked per channel, while audio, talk and configuration calls lock the device. Native callbacks
 * arrive on SDK threads: disconnect and reconnect update the connection state, stream data feeds
 * the player port, and snapshots flow through one process-wide PublishSubject that snapshot
 * filters by command id and login handle.
 */
package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Build
import android.view.SurfaceView
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.removeUnknownCharsWithLowerCase
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toStringRemovingUnknownChars
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsInfo
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicChannelItem
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertState
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertsStates
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.extensions.removeNullChars
import br.com.pelretra.guardianrefactor.utils.extensions.toCalendar
import br.com.pelretra.guardianrefactor.utils.extensions.toCleanString
import br.com.pelretra.guardianrefactor.utils.extensions.toMillis
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.models.ChannelCapabilities
import br.com.pelretra.guardianrefactor.utils.models.DevicePlayInfo
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.utils.wrappers.IntegerWrapper
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.DahuaDeviceTimeModel
import br.com.pelretra.guardianrefactor.video.models.DdnsInfoModel
import br.com.pelretra.guardianrefactor.video.models.DeviceNetworkInfo
import br.com.pelretra.guardianrefactor.video.models.EventInfo
import br.com.pelretra.guardianrefactor.video.models.EventParams
import br.com.pelretra.guardianrefactor.video.models.EventRecord
import br.com.pelretra.guardianrefactor.video.models.FaceEventInfo
import br.com.pelretra.guardianrefactor.video.models.FaceEventParams
import br.com.pelretra.guardianrefactor.video.models.FirmwareUpdateInfo
import br.com.pelretra.guardianrefactor.video.models.GenericInputAlarm
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.models.InitDeviceInfo
import br.com.pelretra.guardianrefactor.video.models.Ipv4InfoModel
import br.com.pelretra.guardianrefactor.video.models.Ipv6InfoModel
import br.com.pelretra.guardianrefactor.video.models.MultiboxModel
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel
import br.com.pelretra.guardianrefactor.video.models.PortsInfoModel
import br.com.pelretra.guardianrefactor.video.models.StorageOperationType
import br.com.pelretra.guardianrefactor.video.models.StorageStatus
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceStorage
import br.com.pelretra.guardianrefactor.video.models.WlanInfoModel
import br.com.pelretra.guardianrefactor.video.models.toFaceDetectionEventParams
import br.com.pelretra.guardianrefactor.video.models.toFaceEventInfo
import br.com.pelretra.guardianrefactor.video.models.toFaceRecognitionEventParams
import br.com.pelretra.guardianrefactor.video.models.toIvsEventInfo
import br.com.pelretra.guardianrefactor.video.models.toOldIvsEventParams
import br.com.pelretra.guardianrefactor.video.models.toSmdEventParams
import br.com.pelretra.guardianrefactor.video.sdk.PtzController
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.NetworkEncryptionAlgorithm
import br.com.pelretra.guardianrefactor.video.utils.NetworkSecurityProtocol
import br.com.pelretra.guardianrefactor.video.utils.NetworkSecurityType
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelState
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import br.com.pelretra.guardianrefactor.video.utils.enums.FetchRecordStreamType
import br.com.pelretra.guardianrefactor.video.utils.enums.FirmwareUpdateStatus
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isLive
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isPlayback
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.ConnectionError
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.IPlaySDKError
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.ConnectionException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.DifferentDeviceException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.FirmwareUpdateException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.IPlaySDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.PictureException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.RecordException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoChannelException
import br.com.pelretra.guardianrefactor.video.utils.extensions.toNET_TIME
import com.company.NetSDK.ALARM_CONTROL
import com.company.NetSDK.AV_CFG_ChannelName
import com.company.NetSDK.AV_CFG_ChannelVideoColor
import com.company.NetSDK.BOOL_RET
import com.company.NetSDK.CB_fDataCallBack
import com.company.NetSDK.CB_fDownLoadPosCallBack
import com.company.NetSDK.CB_fRealDataCallBackEx
import com.company.NetSDK.CB_fSnapRev
import com.company.NetSDK.CB_fTimeDownLoadPosCallBack
import com.company.NetSDK.CB_pfAudioDataCallBack
import com.company.NetSDK.CFG_CAP_EXALARMBOX_INFO
import com.company.NetSDK.CFG_ENCODE_INFO
import com.company.NetSDK.CFG_EXALARMOUTPUT_INFO
import com.company.NetSDK.CFG_NETAPP_WLAN
import com.company.NetSDK.CFG_NETWORK_INFO
import com.company.NetSDK.CFG_NTP_INFO
import com.company.NetSDK.CFG_RTSP_INFO_OUT
import com.company.NetSDK.INetSDK
import com.company.NetSDK.MEDIAFILE_FACERECOGNITION_INFO
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_INFO
import com.company.NetSDK.NET_CLOUD_UPGRADER_INFO
import com.company.NetSDK.NET_DEVICE_STORAGE_INFO
import com.company.NetSDK.NET_IN_CHECK_CLOUD_UPGRADER
import com.company.NetSDK.NET_IN_CONTROL_COAXIAL_CONTROL_IO
import com.company.NetSDK.NET_IN_DOWNLOAD_BY_DATA_TYPE
import com.company.NetSDK.NET_IN_DO_FIND_SMD_DATA
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS
import com.company.NetSDK.NET_IN_EXECUTE_CLOUD_UPGRADER
import com.company.NetSDK.NET_IN_GET_CAMERA_STATEINFO
import com.company.NetSDK.NET_IN_GET_CLOUD_UPGRADER_STATE
import com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_CAPS
import com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_STATUS
import com.company.NetSDK.NET_IN_GET_DEVICE_AII_INFO
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCESS
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT
import com.company.NetSDK.NET_IN_STOP_FIND_SMD_DATA
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT
import com.company.NetSDK.NET_OUT_CHECK_CLOUD_UPGRADER
import com.company.NetSDK.NET_OUT_CONTROL_COAXIAL_CONTROL_IO
import com.company.NetSDK.NET_OUT_DOWNLOAD_BY_DATA_TYPE
import com.company.NetSDK.NET_OUT_DO_FIND_SMD_DATA
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS
import com.company.NetSDK.NET_OUT_EXECUTE_CLOUD_UPGRADER
import com.company.NetSDK.NET_OUT_GET_CAMERA_STATEINFO
import com.company.NetSDK.NET_OUT_GET_CLOUD_UPGRADER_STATE
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS
import com.company.NetSDK.NET_OUT_GET_DEVICE_AII_INFO
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCESS
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT
import com.company.NetSDK.NET_OUT_MEDIA_QUERY_FILE
import com.company.NetSDK.NET_OUT_START_FIND_SMD_DATA
import com.company.NetSDK.NET_OUT_STOP_FIND_SMD_DATA
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT
import com.company.NetSDK.NET_PARAM
import com.company.NetSDK.NET_RECORDFILE_INFO
import com.company.NetSDK.NET_RECORD_STATUS
import com.company.NetSDK.NET_STORAGE_PARTITION_INFO
import com.company.NetSDK.NET_TALK_TRANSFER_PARAM
import com.company.NetSDK.NET_TIME
import com.company.NetSDK.SDKDEV_IPV6_CFG
import com.company.NetSDK.SDKDEV_MULTI_DDNS_CFG
import com.company.NetSDK.SDKDEV_NET_CFG_EX
import com.company.NetSDK.SDKDEV_NTP_CFG
import com.company.NetSDK.SDKDEV_TALKFORMAT_LIST
import com.company.NetSDK.SDKDEV_WLAN_INFO
import com.company.NetSDK.SDK_FORMAT_PATITION
import com.company.NetSDK.SDK_HARDDISK_STATE
import com.company.NetSDK.SDK_IN_DOWNLOAD_REMOTE_FILE
import com.company.NetSDK.SDK_OUT_DOWNLOAD_REMOTE_FILE
import com.company.NetSDK.SDK_STORAGE_DEVICE
import com.company.NetSDK.SDK_STORAGE_DEVICE_NAME
import com.company.NetSDK.SDK_STORAGE_PARTITION
import com.company.NetSDK.USER_INFO_NEW
import com.company.NetSDK.USER_MANAGE_INFO_NEW
import com.company.PlaySDK.IPlaySDK
import com.company.PlaySDK.IPlaySDKCallBack
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.time.YearMonth
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.internal.toHexString
import timber.log.Timber

/**
 * Holds the caller's VideoDeviceModel instance itself. The getters below read it live, and
 * updateDevice, updateIds, updateChannelsOrder and the multibox code write into that same object.
 * Only getVideoDeviceModel hands out a deep copy.
 */
class VideoDevice(private val _videoDeviceModel: VideoDeviceModel) {
    /**
     * Collects the snapshot subscriptions made by getAllSnapshots and getChannelSnapshot through
     * disposedBy.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()
    internal val connection = VideoConnection(
        _videoDeviceModel,
        { state ->
            updateChannels(state)
        },
        {
            updateMultiboxes()
        }
    )
    /**
     * Built once from the model's channels, stamping each channel model with the device's deviceId
     * before wrapping it. updateChannels replaces the whole list later, which is why the CONNECT
     * branch compares a copy taken before connecting with the list after.
     */
    private var _channels: List<ChannelStream> = _videoDeviceModel.channels.map {
        it.deviceId = _videoDeviceModel.deviceId
        ChannelStream(it)
    }
    /**
     * Zero means no two-way talk session is open. enableTwoWayAudio stores the handle from
     * StartTalkEx and disableTwoWayAudio puts 0 back. The talk audio callbacks compare against it,
     * so data from any other talk handle is ignored.
     */
    private var talkHandle: Long = 0
    /**
     * Only element 0 of type is used. enableTwoWayAudio fills it before opening the talk, and
     * startAudioRecord reads its bit depth and sample rate for microphone capture, so the two
     * always agree.
     */
    private var talkFormatList: SDKDEV_TALKFORMAT_LIST = SDKDEV_TALKFORMAT_LIST()

    /**
     * Kept so forceStopChannels can dispose the previous stop batch before starting a new one.
     */
    private var stopDisposable: Disposable? = null

    /**
     * Incremented for every snapshot request and used as the command serial that matches a
     * SnapRevCallback reply to its request. Each device counts on its own; the login handle in the
     * reply tells devices apart.
     */
    private var bitmapId: Int = 0

    /**
     * AudioState.ENABLED is set only by enableTwoWayAudio. The dispatcher writes SHOULD_ENABLE
     * after restarting a stream that had talk on, and SHOULD_DISABLED before disabling.
     * disableTwoWayAudio always ends in DISABLED.
     */
    var twoWayAudioState: AudioState = AudioState.DISABLED

    /**
     * Path of the file started by startRecord on API levels below 29. stopRecord converts and
     * publishes it, then clears it. It is one field for the whole device, not one per channel.
     */
    private var legacyRecordPath: String? = null

    /**
     * Takes the first localChannelsCount entries of _channels by list position (0 when the count
     * is null), then keeps only channels whose state reports a camera. Example: 4 local channels
     * in an 8-entry list gives list entries 0 to 3, minus any with no camera. It is recomputed on
     * every read.
     */
    private val localChannels
        get() = _channels.subList(0, _videoDeviceModel.localChannelsCount ?: 0)
            .filter { it.channelState.hasCamera() }
    /**
     * The complement of localChannels. It covers entries from localChannelsCount to the end of the
     * list, filtered the same way, so with 4 local channels in an 8-entry list it covers list
     * entries 4 to 7.
     */
    private val remoteChannels
        get() = _channels.subList(
            _videoDeviceModel.localChannelsCount ?: 0,
            _channels.size
        ).filter { it.channelState.hasCamera() }
    /**
     * Read live from the connection, so it reflects whichever method the last successful connect
     * used.
     */
    private val connectionMethod: ConnectionMethod
        get() = connection.getConnectionMethod

   /**
    * Mutable zoom request and result. Callers fill scale and translation, and zoom skips a scale
    * of 1 and a translation of 0, then overwrites all three fields with the values the player
    * reports afterwards.
    */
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

    /**
     * Static state shared by every VideoDevice. The init block configures the native SDK once,
     * when the class is first initialized, before any instance can connect.
     */
    companion object {
        /**
         * Wait, in milliseconds, for a snapshot reply from a device that is not a vehicle device.
         * snapshot times out after this and takeSnapshot turns the timeout into an empty result.
         */
        private const val THUMBNAIL_TIMEOUT: Long = 5000
        private const val TAG = "VIDEO_DEVICE"
        /**
         * Fixed PlaySDK port used for two-way audio playback. It is the same number for every
         * device because it is a companion constant.
         */
        private const val TALK_PORT = 99
        /**
         * Timeout in milliseconds given to QueryRecordFile in fetchRecordEvents.
         */
        private const val RECORDS_TIMEOUT: Int = 10000
        private const val SNAPSHOT_TAG = "SNAPSHOT"
        /**
         * Size of the record array handed to QueryRecordFile, so one query returns at most 500
         * record files. fetchRecordEvents scans every slot.
         */
        private const val MAX_EVENTS = 500
        /**
         * Replaces THUMBNAIL_TIMEOUT in snapshot when the model reports isVehicle.
         */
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

        /**
         * One stream carries snapshot replies from every device. Each item is a command serial,
         * the decoded bitmap or null, and the login handle. snapshot filters on the first and
         * third values, so a reply reaches only the request that issued that serial on that login.
         */
        private val publisher = PublishSubject.create<Triple<Int, Bitmap?, Long>>()

        /**
         * The single callback registered with the SDK in init. It feeds publisher.
         */
        private val callback = SnapRevCallback(publisher)

        /**
         * Order matters here: the native libraries load first, then the SDK is initialized with
         * its disconnect callback, then reconnect, encryption, network timing and the snapshot
         * callback are applied. Every later SDK call in this class relies on these settings.
         */
        init {
            INetSDK.LoadLibrarys()
            // The SDK reports a lost login by handle. The handle is resolved to a device through
            // VideoManager, and that device is marked WAITING_RECONNECT. Handles no device claims
            // are ignored through the safe call.
            INetSDK.Init { lLoginHandle, _, _ ->
                VideoManager.getDeviceByLoginId(lLoginHandle)?.updateConnectionState(
                    VideoConnectionState.WAITING_RECONNECT
                )
            }
            // On automatic reconnection the same lookup marks the device CONNECTED again.
            INetSDK.SetAutoReconnect { lLoginHandle, _, _ ->
                VideoManager.getDeviceByLoginId(lLoginHandle)?.updateConnectionState(
                    VideoConnectionState.CONNECTED
                )
            }
            // Applies the stored encryption setting at startup. setVideoAndAudioEncryption can
            // change it later for the whole SDK.
            setVideoAndAudioEncryption(SettingsManager.isAudioAndVideoEncryptionEnabled())

            // Process-wide network timing. The time values are in milliseconds, and nConnectTryNum
            // of 1 allows a single connection attempt per login call.
            val param = NET_PARAM()
            param.nWaittime = 10000 // 10s
            param.nConnectTime = 10000
            param.nSearchRecordTime = 30000
            param.nConnectTryNum = 1
            param.nSubConnectSpaceTime = 100
            param.nsubDisconnetTime = 10000 // 10s
            param.nGetConnInfoTime = 5000
            param.nGetDevInfoTime = 10000
            // Applies the timing to every later login made by any device.
            INetSDK.SetNetworkParam(param)

            // Registered once for the whole process. Snapshot replies from every device go through
            // callback into publisher.
            INetSDK.SetSnapRevCallBack(callback)
        }

        /**
         * Forwards the flag to the SDK. It affects every device, not only one.
         */
        fun setVideoAndAudioEncryption(isEncryptionEnabled: Boolean) {
            INetSDK.SetGDPREnable(isEncryptionEnabled)
        }

        /**
         * Manage some VideoDevices, ex: getLiveStream, getPlaybackStream, pause video, changeVideoQuality, getPlaybackStream, etc.
         */
        @JvmOverloads
        fun channelOperation(device: VideoDevice, skipConnectionTest: Boolean = false, operation: ChannelOperation, skipSavingMethod: Boolean = false, videoDeviceModel: VideoDeviceModel? = null, channelIndex: Int? = null, surface: VideoSurface? = null, subject: PublishSubject<Boolean>? = null, quality: VideoQuality? = null, startTime: Long? = null, isPlaying: Boolean? = null, startFlagOne: Boolean? = null, startFlagTwo: Boolean? = null, speed: Float? = null, currentSpeed: Float? = null, pictureFlag: Boolean = true, imageColor: AV_CFG_ChannelVideoColor? = null, encodeInfo: CFG_ENCODE_INFO? = null, channelName: String? = null, scaleParams: ScaleParams? = null, password: String? = null, newPassword: String? = null, storage: VideoDeviceStorage? = null, initializeFirst: Boolean = false, networkInfo: NetworkInfoModel? = null, endTime: Long? = null, dataType: String? = null, overwrite: Boolean = false, ntpEnabled: Boolean? = null, ntpValue: Int? = null, calendar: Calendar? = null, callback: ((Pair<String, GpsInfo>) -> Unit)? = null, selectedMonth: YearMonth? = null, initInfo: InitDeviceInfo? = null, eventParams: EventParams? = null, faceEventParams: FaceEventParams? = null, remoteFile: String? = null, localFile: String? = null, alarmIndex: Int? = null, alarmCommand: Int? = null, multiboxFlag: Boolean = false, alertOperation: Boolean? = null, emitter: SingleEmitter<Any>) {
            // The emitter is the only way results leave this method. Each branch ends in onSuccess
            // or onError, mostly guarded by isDisposed so a cancelled Single is not signalled.
            // Branches that hand the emitter to a helper (snapshots, pictures, stop record,
            // format, Wi-Fi, download) leave the final signal to that helper. While the connection
            // waits to reconnect, unless skipConnectionTest is set, every channel is stopped in
            // the background and the caller gets CONNECTION_FAILURE without the operation running.
            if (device.connection.isWaitingReconnection && !skipConnectionTest) {
                // While waiting to reconnect, just ignore all events and throw connection failure
                device.forceStopChannels()

                if (!emitter.isDisposed)
                    emitter.onError(
                        ConnectionException(ConnectionError.CONNECTION_FAILURE)
                    )

                return
            }

            // Nearly every branch calls connect first. connect returns at once when already logged
            // in, so an operation may block on a full login. That work runs on whatever scheduler
            // the caller subscribed on, since the Single adds none.
            when (operation) {
                // Connects using the method stored for this device id, then reports channel-list
                // changes, starts the alert capability probe, optionally stores the method used,
                // and emits it as a ConnectionMethod.
                ChannelOperation.CONNECT -> {
                    try {
                        val deviceId = device.getId
                        val lastConnectionMethod = PreferencesHelper.getLastConnectionMethod(
                            deviceId
                        )
                        // The list is copied because connecting can fire the updateChannels
                        // callback, which replaces _channels. The copy is what the comparison
                        // after connect checks against.
                        val channelsBeforeConnect = mutableListOf<ChannelStream>()
                        channelsBeforeConnect.addAll(device._channels)
                        // The second parameter of connect is isAdding, so skipSavingMethod set to
                        // true makes connect ignore the stored method and call
                        // connection.connect(null, true).
                        device.connect(
                            lastConnectionMethod,
                            skipSavingMethod
                        )
                        // List equality decides whether VideoManager is told; it receives the old
                        // list and a mutable copy of the new one.
                        if (device._channels != channelsBeforeConnect) {
                            VideoManager.updateChannels(device, channelsBeforeConnect, device._channels.toMutableList())
                        }

                        // Only subscribes the per-channel capability queries on the io scheduler
                        // and returns, so the emitted result does not wait for the light and siren
                        // flags.
                        device.checkIfSupportsAlerts()

                        if (!skipSavingMethod)
                            PreferencesHelper.setLastConnectionMethod(
                                deviceId,
                                device.connectionMethod
                            )

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.connectionMethod)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Goes straight to the connection's initialization login, without the isConnected
                // shortcut or the device lock that connect uses.
                ChannelOperation.INITIALIZATION_CONNECT -> {
                    try {
                        device.initializationConnect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(true)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // A non-forced disconnect. It returns at once when the connection already reports
                // disconnected, and success is emitted either way.
                ChannelOperation.DISCONNECT -> {
                    try {
                        device.disconnect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(true)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // updateDevice reconnects with the new fields and, on any failure, restores the
                // previous ones and rethrows, so the catch receives the original error.
                ChannelOperation.UPDATE_DEVICE -> {
                    try {
                        if (videoDeviceModel != null) {
                            device.updateDevice(videoDeviceModel)
                            // After the model is replaced, multibox inputs and outputs are
                            // refreshed with returnMultiboxError = false, before the model is
                            // emitted.
                            device.multiboxInputsAndOutputs(returnMultiboxError = false)

                            if (!emitter.isDisposed)
                                // Emits a deep copy, so the caller cannot change the device's
                                // internal model through the result.
                                emitter.onSuccess(device.getVideoDeviceModel)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("videoDeviceModel parameter cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Copies only the device id and the ids of channels matched by index. No
                // connection is made.
                ChannelOperation.UPDATE_IDS -> {
                    try {
                        if (videoDeviceModel != null) {
                            device.updateIds(videoDeviceModel)

                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.getVideoDeviceModel)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("videoDeviceModel parameter cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // getAllSnapshots subscribes asynchronously and signals the emitter later, so this
                // branch returns before any snapshot arrives. The bitmaps are stored on each
                // channel, not emitted.
                ChannelOperation.ALL_SNAPSHOTS -> {
                    try {
                        device.connect()

                        device.getAllSnapshots(emitter)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // getChannelSnapshot validates the index and signals the emitter itself,
                // asynchronously.
                ChannelOperation.GET_SNAPSHOT -> {
                    try {
                        device.connect()
                        device.getChannelSnapshot(emitter, channelIndex)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Channels are looked up by their own index field, not by list position. A null
                // channelIndex never matches, so it ends in the IllegalArgumentException path.
                ChannelOperation.PLAY, ChannelOperation.UPDATE_LIVE_STREAM_QUALITY -> {
                    try {
                        device.connect()

                        // Check if has audio enabled and twoWayAudioEnabled then re-enable after start the new video stream
                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && surface != null) {
                            // Both audio states are read before playLive, because playLive stops a
                            // running channel and stop turns channel audio and two-way audio off.
                            // After the new stream starts they are set to SHOULD_ENABLE so they
                            // can be turned back on.
                            val hasAudioEnabled = channel.audioState == AudioState.ENABLED
                            val isTwoWayAudioEnabled = device.isTwoWayAudioEnabled
                            // Only the quality-update operation refreshes the channel's stored
                            // quality, using the device id, before the stream restarts.
                            if (operation == ChannelOperation.UPDATE_LIVE_STREAM_QUALITY)
                                channel.updateVideoQuality(device.getId)
                            // When the caller passes no subject, a throwaway one receives the
                            // first-frame notification. A null quality makes playLive use the
                            // channel's stored live quality.
                            device.playLive(channel, surface, subject ?: PublishSubject.create(), quality)

                            if (hasAudioEnabled)
                                channel.audioState = AudioState.SHOULD_ENABLE


                            if (isTwoWayAudioEnabled)
                                device.twoWayAudioState = AudioState.SHOULD_ENABLE

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel or surface parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Starts a one-hour recorded stream from startTime. Channel audio is captured and
                // marked SHOULD_ENABLE as in the live branch. Two-way audio is not touched here.
                ChannelOperation.PLAYBACK, ChannelOperation.UPDATE_PLAYBACK_STREAM_QUALITY -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && surface != null && startTime != null) {
                            val hasAudioEnabled = channel.audioState == AudioState.ENABLED

                            // This stop runs for every player state except STOPPED. playback's own
                            // internal stop only runs when the channel reports isPlaying.
                            device.stop(channel)
                            if (operation == ChannelOperation.UPDATE_PLAYBACK_STREAM_QUALITY)
                                // The trailing true is passed to updateVideoQuality only here, for
                                // the playback quality update.
                                channel.updateVideoQuality(device.getId, true)
                            device.playback(channel, surface, startTime, subject)

                            if (hasAudioEnabled)
                                channel.audioState = AudioState.SHOULD_ENABLE

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel, Surface and startTime parameters cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // The isPlaying argument carries the caller's shouldPause value, so true pauses
                // and false resumes.
                ChannelOperation.PLAY_PAUSE -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && isPlaying != null) {
                            device.playOrPause(channel, isPlaying)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel and isPlaying parameters cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // updateChannelView turns off channel audio and two-way audio before moving the
                // stream to the new surface. Their earlier states are therefore captured and
                // marked SHOULD_ENABLE afterwards.
                ChannelOperation.UPDATE_CHANNEL_VIEW -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && surface != null) {
                            val hasAudioEnabled = channel.audioState == AudioState.ENABLED
                            val isTwoWayAudioEnabled = device.isTwoWayAudioEnabled
                            device.updateChannelView(channel, surface)

                            if (hasAudioEnabled)
                                channel.audioState = AudioState.SHOULD_ENABLE

                            if (isTwoWayAudioEnabled)
                                device.twoWayAudioState = AudioState.SHOULD_ENABLE

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel and surface parameters cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Stops the matched channel. Stopping an already stopped channel returns
                // immediately and still emits true.
                ChannelOperation.STOP -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            device.stop(channel)

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // startFlagOne carries checkHasMediaFile and startFlagTwo carries checkPlayedTime,
                // as mapped by the instance channelOperation. The emitted value is a
                // DevicePlayInfo.
                ChannelOperation.FETCH_PLAY_INFO -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && startTime != null && startFlagOne != null && startFlagTwo != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.fetchDevicePlayInfo(
                                        channel,
                                        startTime,
                                        startFlagOne,
                                        startFlagTwo
                                    )
                                )
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Parameters channelIndex, startTime and endTime cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the decoder's current playback timestamp in milliseconds.
                // playbackCurrentTime throws when the channel is not playing, and the error is
                // reported through the catch.
                ChannelOperation.PLAYBACK_CURRENT_TIME -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.playbackCurrentTime(channel))
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Parameters channelIndex, startTime and endTime cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // speed is required while currentSpeed may be null. changeSpeed treats a null
                // currentSpeed like any speed other than 1 when deciding whether to reset buffers.
                ChannelOperation.CHANGE_SPEED -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && surface != null && speed != null) {
                            device.changeSpeed(channel, surface, currentSpeed, speed)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel index, Surface and Speed cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Steps one frame. Any PlaySDK result other than 1 becomes a NetSDKException.
                ChannelOperation.FRAME_ADVANCE -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            device.frameAdvance(channel)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // pictureFlag carries the caller's toGallery value. getPicture can both signal the
                // emitter and throw. A SingleEmitter counts as disposed once signalled, so the
                // isDisposed guard in the catch keeps the error from being sent twice.
                ChannelOperation.PICTURE, ChannelOperation.TAKE_PICTURE -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }

                        if (channel != null) {
                            if (!emitter.isDisposed)
                                device.getPicture(channel, emitter, pictureFlag)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Starts writing the channel's stream to a file chosen by FileManager.
                ChannelOperation.START_RECORD -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            device.startRecord(channel)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // stopRecord emits the saved file's Uri or a RecordException. On API levels below
                // 29 that happens later, inside the media scanner callback.
                ChannelOperation.STOP_RECORD -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            if (!emitter.isDisposed)
                                device.stopRecord(channel, emitter)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the two-way audio flag after the attempt, which is true after a normal
                // return.
                ChannelOperation.ENABLE_TWO_WAY_AUDIO -> {
                    try {
                        device.connect()
                        device.enableTwoWayAudio()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.isTwoWayAudioEnabled)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // The state is set to SHOULD_DISABLED before the call. disableTwoWayAudio ends in
                // DISABLED on both of its paths, so a normal return emits false.
                ChannelOperation.DISABLE_TWO_WAY_AUDIO -> {
                    try {
                        device.connect()
                        device.twoWayAudioState = AudioState.SHOULD_DISABLED
                        device.disableTwoWayAudio()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.isTwoWayAudioEnabled)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Uses getChannelByIndex, which searches a sorted copy. Success emits whether the
                // channel's audio ended up ENABLED, and a missing index or channel becomes an
                // IllegalArgumentException caught below.
                ChannelOperation.ENABLE_AUDIO -> {
                    try {
                        device.connect()
                        if (channelIndex != null) {
                            device.getChannelByIndex(channelIndex)?.let { channel ->
                                device.enableAudio(channel)
                                if (!emitter.isDisposed)
                                    emitter.onSuccess(channel.audioState == AudioState.ENABLED)
                            } ?: throw IllegalArgumentException("Channel stream parameter cannot be null")
                        } else
                            throw IllegalArgumentException("Channel stream parameter cannot be null")
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits true when the channel's audio is no longer ENABLED after the call.
                ChannelOperation.DISABLE_AUDIO -> {
                    try {
                        device.connect()
                        if (channelIndex != null) {
                            device.getChannelByIndex(channelIndex)?.let { channel ->
                                device.disableAudio(channel)
                                if (!emitter.isDisposed)
                                    emitter.onSuccess(channel.audioState != AudioState.ENABLED)
                            } ?: throw IllegalArgumentException("Channel stream parameter cannot be null")
                        } else
                            throw IllegalArgumentException("Channel stream parameter cannot be null")
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // The Elvis throw rejects a null index, so the let block that follows always runs.
                ChannelOperation.GET_IMAGE_CONFIG -> {
                    try {
                        device.connect()
                        channelIndex ?: throw IllegalArgumentException("channelIndex cannot be null")
                        channelIndex?.let {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.getImageColorInfo(
                                        it
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Both channelIndex and imageColor must be present. The configuration is written
                // before Unit is emitted, and only when the emitter is still live.
                ChannelOperation.SET_IMAGE_CONFIG -> {
                    try {
                        device.connect()
                        channelIndex ?: throw IllegalArgumentException("channelIndex cannot be null")
                        channelIndex?.let { index ->
                            imageColor ?: throw IllegalArgumentException("imageColor cannot be null")
                            if (!emitter.isDisposed) {
                                device.setImageColorInfo(index, imageColor)
                                emitter.onSuccess(Unit)
                            }
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits a Pair of the channel's current encoder configuration and the capabilities
                // the device computes for it.
                ChannelOperation.GET_CHANNEL_ENCODER -> {
                    try {
                        device.connect()
                        channelIndex ?: throw IllegalArgumentException("channelIndex cannot be null")
                        channelIndex?.let { index ->
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.getChannelEncoder(index))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits true on success. Any failure surfaces as the NetSDKException thrown by
                // setChannelEncoder.
                ChannelOperation.SET_CHANNEL_ENCODER -> {
                    try {
                        device.connect()
                        channelIndex ?: throw IllegalArgumentException("channelIndex cannot be null")
                        channelIndex?.let { index ->
                            encodeInfo ?: throw IllegalArgumentException("encodeInfo cannot be null")
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.setChannelEncoder(index, encodeInfo))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the channel title read through the ChannelTitle configuration.
                ChannelOperation.GET_CHANNEL_NAME -> {
                    try {
                        device.connect()
                        channelIndex ?: throw IllegalArgumentException("channelIndex cannot be null")
                        channelIndex?.let { index ->
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.getChannelName(index))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the result of setChannelName, which falls back to the older channel-name
                // API when the configuration write fails for reasons other than authorization.
                ChannelOperation.SET_CHANNEL_NAME -> {
                    try {
                        device.connect()
                        channelIndex ?: throw IllegalArgumentException("channelIndex cannot be null")
                        channelIndex?.let { index ->
                            channelName ?: throw IllegalArgumentException("channelName cannot be null")
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.setChannelName(index, channelName))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // encodeInfo is required because the capabilities are computed from a packed copy
                // of that configuration.
                ChannelOperation.GET_CHANNEL_CAPS -> {
                    try {
                        device.connect()
                        channelIndex ?: throw IllegalArgumentException("channelIndex cannot be null")
                        channelIndex?.let { index ->
                            encodeInfo ?: throw IllegalArgumentException("encodeInfo cannot be null")
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.getChannelEncoderCaps(
                                        index,
                                        encodeInfo
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // A missing scaleParams becomes a default ScaleParams (scale 1, no translation),
                // which changes nothing and only reads back the player's current zoom.
                ChannelOperation.ZOOM -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            val responseParams = device.zoom(
                                scaleParams ?: VideoDevice.ScaleParams(),
                                channel
                            )
                            if (!emitter.isDisposed)
                                emitter.onSuccess(responseParams)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Restores the identity transform and, when the setting is on, IVS drawing.
                ChannelOperation.RESET_ZOOM -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            device.resetZoom(channel)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits a PtzController built from the current login handle, the channel's index
                // and the device's video type.
                ChannelOperation.PTZ_CONTROLLER -> {
                    try {
                        device.connect()
                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    PtzController(
                                        device.getLoginId,
                                        channel.index,
                                        device.getVideoType
                                    )
                                )
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Both the current and the new password are required. Errors from the user query
                // or the update arrive as NetSDKException.
                ChannelOperation.CHANGE_PASSWORD -> {
                    try {
                        device.connect()

                        if (password != null && newPassword != null) {
                            device.changePassword(
                                password,
                                newPassword
                            )

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Password or new password cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits a list that can be empty: recorders return an empty list on most query
                // failures, and only NET_NOT_AUTHORIZED is thrown.
                ChannelOperation.STORAGE_DEVICE_INFO -> {
                    try {
                        device.connect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.storageDeviceInfo())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // formatMicroSd emits true after all partitions are formatted and throws on the
                // first failure.
                ChannelOperation.FORMAT_SD_CARD -> {
                    try {
                        device.connect()

                        if (!emitter.isDisposed) {
                            if (storage != null)
                                device.formatMicroSd(storage, emitter)
                            else
                                emitter.onError(IllegalArgumentException("Storage cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the ports model. A failure reading RTSP leaves rtspPorts null instead of
                // failing the whole call.
                ChannelOperation.GET_PORTS_INFO -> {
                    try {
                        device.connect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getPortsInfo())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits whatever network sections could be read. It fails only when all five
                // sections fail.
                ChannelOperation.GET_NETWORK_INFO -> {
                    try {
                        device.connect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getNetworkInfo())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // With initializeFirst the initialization login is used instead of the normal
                // connect. The same choice appears in the other network and time branches below.
                ChannelOperation.GET_WLAN_INFO -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getWlanInfo())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the access points the device reports for its wlan0 interface.
                ChannelOperation.GET_NETWORK_LIST -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getNetworkInfoList())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // setDeviceWifi emits true on success and throws on failure, which this catch
                // reports.
                ChannelOperation.SET_WLAN -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        if (networkInfo != null) {
                            if (!emitter.isDisposed)
                                device.setDeviceWifi(networkInfo, emitter)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("Channel parameter cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the device clock together with its NTP enable flag and time zone.
                ChannelOperation.GET_DEVICE_TIME -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getDeviceTime())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // From the instance channelOperation, dataType carries saveFileName and overwrite
                // carries needToSave. The download finishes asynchronously and signals the emitter
                // from its progress callback.
                ChannelOperation.DOWNLOAD_BY_DATA_TYPE -> {
                    try {
                        device.connect()

                        channelIndex ?: throw IllegalArgumentException("channelIndex cannot be null")
                        startTime ?: throw IllegalArgumentException("startTime cannot be null")
                        endTime ?: throw IllegalArgumentException("endTime cannot be null")
                        dataType ?: throw IllegalArgumentException("dataType cannot be null")

                        if (!emitter.isDisposed)
                            device.downloadByDataType(
                                channelIndex,
                                startTime,
                                endTime,
                                dataType,
                                overwrite,
                                emitter
                            )
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // ntpValue carries the time zone value from the instance channelOperation.
                ChannelOperation.SET_NTP -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        ntpEnabled ?: throw IllegalArgumentException("ntpEnabled cannot be null")
                        ntpValue ?: throw IllegalArgumentException("ntpValue cannot be null")

                        if (!emitter.isDisposed) {
                            device.setDeviceNtp(ntpEnabled, ntpValue)
                            emitter.onSuccess(Unit)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // A null calendar makes setDeviceTime send the phone's current time.
                ChannelOperation.SET_DEVICE_TIME -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()
                        if (!emitter.isDisposed) {
                            device.setDeviceTime(calendar)
                            emitter.onSuccess(Unit)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Both the data callback and the subject are required. The subject receives true
                // for every GPS packet.
                ChannelOperation.SUBSCRIBE_GPS_CALLBACK -> {
                    try {
                        device.connect()

                        if (callback != null && subject != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.subscribeGpsCallback(
                                        callback,
                                        subject
                                    )
                                )
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("Callback parameter cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Only the year of selectedMonth is used. getDaysRecorded queries all twelve
                // months of that year.
                ChannelOperation.RECORDED_DAYS_LOG -> {
                    try {
                        device.connect()

                        if (channelIndex != null && selectedMonth != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.getDaysRecorded(
                                        selectedMonth,
                                        channelIndex
                                    )
                                )
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "ChannelIndex and selectedMonth can't be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits true once the SDK accepts the unsubscribe.
                ChannelOperation.UNSUBSCRIBE_GPS_CALLBACK -> {
                    try {
                        device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.unsubscribeGpsCallback())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // No connect here. initDevice talks to the device by IP through the SDK's
                // initialization calls, before any login.
                ChannelOperation.INIT_DEVICE -> {
                    try {
                        if (!emitter.isDisposed) {
                            if (initInfo != null) {
                                device.initDevice(initInfo)
                                emitter.onSuccess(Unit)
                            } else {
                                emitter.onError(IllegalArgumentException("Device info cannot be null"))
                            }
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Each of the four event branches requires its parameter object and emits the list
                // built by the matching query method.
                ChannelOperation.GET_SMD_EVENTS -> {
                    try {
                        device.connect()
                        eventParams ?: throw IllegalArgumentException("eventParams cannot be null")
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getSMDEvents(eventParams))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_IVS_EVENTS -> {
                    try {
                        device.connect()
                        eventParams ?: throw IllegalArgumentException("eventParams cannot be null")
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getIvsEvents(eventParams))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_FACE_RECOGNITION_EVENTS -> {
                    try {
                        device.connect()
                        faceEventParams ?: throw IllegalArgumentException("faceEventParams cannot be null")
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getFaceRecognitionEvents(faceEventParams))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_FACE_DETECTION_EVENTS -> {
                    try {
                        device.connect()
                        faceEventParams ?: throw IllegalArgumentException("faceEventParams cannot be null")
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getFaceDetectionEvents(faceEventParams))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the bitmap decoded from the local file after the download attempt.
                ChannelOperation.DOWNLOAD_REMOTE_FILE -> {
                    try {
                        device.connect()
                        remoteFile ?: throw IllegalArgumentException("remoteFile cannot be null")
                        localFile ?: throw IllegalArgumentException("localFile cannot be null")
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.downloadRemoteFile(localFile, remoteFile))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // The output states are written into the model's local alarm and multibox entries,
                // and Unit is emitted. Callers read the states through getVideoDeviceModel.
                ChannelOperation.ALARM_OUTPUT_STATE -> {
                    try {
                        device.connect()

                        if (!emitter.isDisposed) {
                            device.getAlarmOutputsState()
                            emitter.onSuccess(Unit)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the Boolean result of the IO control call.
                ChannelOperation.LOCAL_ALARM_OUTPUT_COMMAND -> {
                    try {
                        device.connect()

                        alarmIndex ?: throw IllegalArgumentException("alarmIndex cannot be null")
                        alarmCommand ?: throw IllegalArgumentException("alarmCommand cannot be null")

                        if (!emitter.isDisposed)
                            emitter.onSuccess(
                                device.sendLocalAlarmOutputCommand(
                                    alarmIndex,
                                    alarmCommand
                                )
                            )
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.MULTIBOX_INPUTS_OUTPUTS -> {
                    try {
                        device.connect()

                        if (!emitter.isDisposed) {
                            // Here the caller's multiboxFlag is passed, whereas UPDATE_DEVICE
                            // passes returnMultiboxError = false by name.
                            device.multiboxInputsAndOutputs(multiboxFlag)
                            emitter.onSuccess(Unit)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // alarmIndex goes straight to the ExAlarmOut channel number.
                // getMultiboxOutputState computes that number as output plus 6 times the box
                // index, so output 2 of box 1 is 8.
                ChannelOperation.MULTIBOX_OUTPUT_COMMAND -> {
                    try {
                        device.connect()

                        alarmIndex ?: throw IllegalArgumentException("alarmIndex cannot be null")
                        alarmCommand ?: throw IllegalArgumentException("alarmCommand cannot be null")

                        if (!emitter.isDisposed)
                            emitter.onSuccess(
                                device.sendMultiboxOutputCommand(
                                    alarmIndex,
                                    alarmCommand
                                )
                            )
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the Boolean result of the reboot request.
                ChannelOperation.REBOOT -> {
                    try {
                        device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.rebootDevice())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits the channel's light and siren states as ChannelAlertsStates.
                ChannelOperation.GET_VIDEO_CHANNEL_ALERT_STATUS -> {
                    try {
                        device.connect()

                        if (channelIndex != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.getAlertStatus(channelIndex))
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("ChannelIndex can't be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // alertOperation carries isAlreadyActivated. True asks to turn the light off and
                // false to turn it on, subject to shouldOperateCam.
                ChannelOperation.OPERATE_CAM_LIGHT_ALERT -> {
                    try {
                        device.connect()

                        if (channelIndex != null && alertOperation != null) {
                            if (!emitter.isDisposed) {
                                device.operateLightAlert(channelIndex, alertOperation)
                                emitter.onSuccess(Unit)
                            }
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("ChannelIndex and alertOperationPair can't be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Same flow as the light branch, using the siren control type and the siren state.
                ChannelOperation.OPERATE_CAM_SIREN_ALERT -> {
                    try {
                        device.connect()

                        if (channelIndex != null && alertOperation != null) {
                            if (!emitter.isDisposed) {
                                device.operateSirenAlert(channelIndex, alertOperation)
                                emitter.onSuccess(Unit)
                            }
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("ChannelIndex and alertOperationPair can't be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // checkUpdate stores the result in the model's firmwareUpdateInfo, so
                // EXECUTE_UPDATE depends on this branch having run first.
                ChannelOperation.CHECK_UPDATE -> {
                    try {
                        device.connect()
                        device.checkUpdate()
                        emitter.onSuccess(Unit)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Uses the FirmwareUpdateInfo that CHECK_UPDATE stored. Without it the branch
                // fails with IllegalStateException.
                ChannelOperation.EXECUTE_UPDATE -> {
                    try {
                        device.connect()
                        device._videoDeviceModel.firmwareUpdateInfo?.let {
                            emitter.onSuccess(device.executeUpdate(it))
                        } ?: throw IllegalStateException("firmwareUpdateInfo cannot be null")
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // getUpdateState is called without polling, so an SDK failure yields the status
                // that FirmwareUpdateStatus.from gives for state 0.
                ChannelOperation.GET_UPDATE_STATE -> {
                    try {
                        device.connect()
                        emitter.onSuccess(device.getUpdateState())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Emits a deep copy of the model, including firmwareUpdateInfo and alarm states
                // written by earlier operations.
                ChannelOperation.GET_DEVICE_UPDATED_INFO -> {
                    try {
                        device.connect()
                        emitter.onSuccess(device.getVideoDeviceModel)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                else -> {}
            }
        }

		/**
		 * Number of bytes audioRecord puts in front of each microphone chunk.
		 */
		private const val HEADER_LENGTH = 8

		/**
		 * fetchDevicePlayInfo checks for records from BEFORE_TIME to AHEAD_OF_TIME after the
		 * current playback time, that is from 1 to 10 minutes ahead.
		 */
		private const val AHEAD_OF_TIME = 600000L // 10 minutes

		private const val BEFORE_TIME = 60000L // 1 minute

		/**
		 * One hour in milliseconds. fetchDevicePlayInfo searches record files from one hour before
		 * to one hour after startTime.
		 */
		private const val ONE_HOUR = 3600000 // 1 hour

        private const val LIBRARY_TAG = "VIDEO_DEVICE"

        /**
         * checkUpdate parses the new version with DATE_FORMAT_2 when the third character is a dash
         * and DATE_FORMAT_1 otherwise, and parses the stored build date with DATE_FORMAT_1.
         */
        private const val DATE_FORMAT_1 = "yyyy-MM-dd"

        private const val DATE_FORMAT_2 = "dd-MM-yyyy"
    }

    /**
     * Each read builds a new deep copy, so changes made to the result never reach this device.
     */
    val getVideoDeviceModel: VideoDeviceModel
        get() = _videoDeviceModel.deepCopy()

    val getVideoType: VideoType
        get() = _videoDeviceModel.videoType

    val getConnectionState: Observable<VideoConnectionState>
        get() = connection.getConnectionState

    val isConnected: Boolean
        get() = connection.isConnected

    val getDeviceId: String
        get() = _videoDeviceModel.deviceId

    val getName: String
        get() = _videoDeviceModel.name

    val getIp: String?
        get() = _videoDeviceModel.ip

    val getDdns: String?
        get() = _videoDeviceModel.ddns

    val getServicePort: Int
        get() = _videoDeviceModel.servicePort

    /**
     * A stored -1 reads back as null. The setter stores whatever it receives, null included.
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
     * Exact, case-sensitive comparison of the stored user name.
     */
    val isUserAdmin: Boolean
        get() = _videoDeviceModel.user == "admin"

    val getPassword: String?
        get() = _videoDeviceModel.password

    /**
     * Returns a new list sorted by channel index on every read. getChannelByIndex and
     * getChannelById search this copy.
     */
    val getChannels: List<ChannelStream>
        get() = _channels.sortedBy { it.index }

    /**
     * Read live from the connection on every call, so callers get the handle of the current login.
     */
    val getLoginId: Long
        get() = connection.getLoginId

    val getTimeDifference: Long
        get() = connection.getTimeDifference

    /**
     * Phone clock plus the offset kept by the connection. Example: a phone time of 1,000,000 ms
     * and a difference of 5,000 ms give 1,005,000 ms.
     */
    val getCurrentTime: Long
        get() = System.currentTimeMillis() + connection.getTimeDifference

    val isCloudSupported: Boolean
        get() = _videoDeviceModel.isCloudSupported

    val getConnectionMethod: ConnectionMethod
        get() = connectionMethod

    /**
     * Converts a yyyy-MM-dd build date to dd/MM/yyyy. A null build date is parsed as an empty
     * string, which makes parse throw, so it ends in null like any unparseable value.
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
     * True when at least one channel has its audio ENABLED.
     */
    val isAudioEnabled: Boolean
        get() = _channels.any { it.audioState == AudioState.ENABLED }

    /**
     * Matches the model name against the blocked part numbers exactly, ignoring case.
     */
    private val isDevicePartNumberForbiddenToGetIvsEvents
        get() = IVS_FORBIDDEN_PN.any {it.equals(this._videoDeviceModel.model, ignoreCase = true)}

    /**
     * Rebuilds channel wrappers using the capabilities stored for this device id. When the stored
     * count equals the model's channel count, each channel takes its stored visibility and live
     * and playback qualities, indexed by channel index. Otherwise only visibility is taken where a
     * stored entry exists (visible when none does), and qualities are left to ChannelStream's
     * defaults. Example: 4 stored entries and 8 channels give channels 4 to 7 visible, with
     * default quality for all 8.
     */
    private val updatedChannels: List<ChannelStream>
        get() {
            val channels = PreferencesHelper.getOrCreateChannels(getId)
            return if (channels.size == _videoDeviceModel.channels.size) {
                _videoDeviceModel.channels.map {
                    it.deviceId = _videoDeviceModel.deviceId
                    it.isVisible = channels[it.index].isVisible
                    ChannelStream(
                        it,
                        channels[it.index].videoQuality,
                        channels[it.index].playbackVideoQuality
                    )
                }
            } else {
                _videoDeviceModel.channels.map {
                    it.deviceId = _videoDeviceModel.deviceId
                    it.isVisible = channels.getOrNull(it.index)?.isVisible ?: true
                    ChannelStream(it)
                }
            }
        }

    /**
     * Convenience entry point. It returns a cold Single that runs the companion dispatcher only
     * when subscribed, and blocking SDK work runs on the subscriber's thread.
     */
    fun channelOperation(
        operation: ChannelOperation,
        channelIndex: Int? = null,
        subject: PublishSubject<Boolean>? = null,
        startTime: Long? = null,
        endTime: Long? = null,
        checkHasMediaFile: Boolean? = null,
        checkPlayedTime: Boolean? = null,
        surface: VideoSurface? = null,
        scaleParams: ScaleParams? = null,
        videoQuality: VideoQuality? = null,
        videoColor: AV_CFG_ChannelVideoColor? = null,
        shouldPause: Boolean? = null,
        currentSpeed: Float? = null,
        speed: Float? = null,
        toGallery: Boolean = true,
        skipConnectionTest: Boolean = false,
        newPassword: String? = null,
        currentPassword: String? = null,
        deviceModel: VideoDeviceModel? = null,
        skipSavingMethod: Boolean = false,
        initializeFirst: Boolean = false,
        ntpEnabled: Boolean? = null,
        timeZone: Int? = null,
        calendar: Calendar? = null,
        gpsCallback: ((Pair<String, GpsInfo>) -> Unit)? = null,
        yearMonth: YearMonth? = null,
        initDeviceInfo: InitDeviceInfo? = null,
        networkInfo: NetworkInfoModel? = null,
        eventParams: EventParams? = null,
        faceEventParams: FaceEventParams? = null,
        needToSave: Boolean = false,
        saveFileName: String? = null,
        remoteFile: String? = null,
        localFile: String? = null,
        outputIndex: Int? = null,
        outputState: Int? = null,
        returnMultiboxError: Boolean = true,
        channelName: String? = null,
        encodeInfo: CFG_ENCODE_INFO? = null,
        storage: VideoDeviceStorage? = null,
        isAlreadyActivated: Boolean? = null
    ): Single<Any> {
        // Arguments are passed by position into parameters with other names: shouldPause into
        // isPlaying, checkHasMediaFile and checkPlayedTime into startFlagOne and startFlagTwo, and
        // toGallery into pictureFlag. saveFileName and needToSave go into dataType and overwrite,
        // timeZone into ntpValue, outputIndex and outputState into alarmIndex and alarmCommand,
        // returnMultiboxError into multiboxFlag, and isAlreadyActivated into alertOperation.
        // Reordering either parameter list silently changes the meaning.
        return Single.create<Any> { emitter ->
            channelOperation(
                this@VideoDevice, skipConnectionTest, operation, skipSavingMethod, deviceModel, channelIndex,
                surface, subject, videoQuality, startTime, shouldPause, checkHasMediaFile, checkPlayedTime, speed,
                currentSpeed, toGallery, videoColor, encodeInfo, channelName, scaleParams, currentPassword,
                newPassword, storage, initializeFirst, networkInfo, endTime, saveFileName, needToSave, ntpEnabled,
                timeZone, calendar, gpsCallback, yearMonth, initDeviceInfo, eventParams,
                faceEventParams, remoteFile, localFile, outputIndex, outputState, returnMultiboxError, isAlreadyActivated,
                emitter
            )
        }.flatMap<Any> {
            // Re-wraps the emitted value unchanged.
            Single.just(it)
        }
    }

    /**
     * Indexes are matched against each channel's index field, and unknown ones are dropped. An
     * empty result, from no arguments or from only unknown indexes, stops every channel. Each stop
     * runs on the io scheduler with its errors swallowed, and the method returns before any stop
     * finishes.
     */
    fun forceStopChannels(vararg channelsIndexes: Int) {
        stopDisposable?.dispose()

        val channels =
            channelsIndexes.asList().mapNotNull { index -> _channels.firstOrNull { it.index == index } }
        stopDisposable =
            Observable.fromIterable(channels.ifEmpty { _channels }).flatMapCompletable { channel ->
                Completable.fromAction {
                    stop(channel)
                }.onErrorComplete().subscribeOn(Schedulers.io())
            }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Searches the sorted copy from getChannels by channel index, returning null when nothing
     * matches.
     */
    fun getChannelByIndex(index: Int): ChannelStream? =
        getChannels.firstOrNull { it.index == index }

    fun getChannelById(id: Int): ChannelStream? =
        getChannels.firstOrNull { it.id == id }

    /**
     * A channel's position in the given list becomes its order. Example: [3, 1] gives channel 3
     * order 0 and channel 1 order 1. Indexes with no matching channel are skipped, and only the
     * in-memory model changes.
     */
    fun updateChannelsOrder(channels: List<Int>) {
        channels.forEachIndexed { index, channelIndex ->
            _videoDeviceModel.channels.find { it.index == channelIndex }?.let {
                it.order = index
            }
        }
    }

    /**
     * Stores visibility per channel index together with fixed VideoQuality.LOW and
     * VideoQuality.HIGH values, then mirrors visibility into the model. Channels missing from the
     * list become visible.
     */
    fun updateChannelsVisibility(channels: List<EditMosaicChannelItem>) {
        PreferencesHelper.updateChannelsVisibility(
            getId,
            channels.map {
                ChannelCapabilities(
                    it.channelIndex,
                    VideoQuality.LOW,
                    VideoQuality.HIGH,
                    it.isVisible
                )
            }
        )
        _videoDeviceModel.channels.forEach { channel ->
            channel.isVisible = channels.find { it.channelIndex == channel.index }?.isVisible ?: true
        }
    }

    fun updateDeviceBuildDate(newBuildDate: String?) {
        _videoDeviceModel.buildDate = newBuildDate
    }

    /**
     * The already-connected check runs before taking the device lock. Inside the lock the
     * connection methods are refreshed first, then isAdding takes precedence over isUpdating when
     * choosing the connection.connect call.
     */
    private fun connect(
        lastConnectionMethod: ConnectionMethod? = null,
        isAdding: Boolean = false,
        isUpdating: Boolean = false
    ) {
        // SE JA ESTÁ CONECTADO NÃO É NECESSÁRIO CONECTAR!
        if (connection.isConnected) return

        @Suppress("SynchronizeOnThis")
        synchronized(this) {
            connection.refreshConnectionMethods()

            if (isAdding) connection.connect(null, true)
            else if (isUpdating) connection.connect(lastConnectionMethod, false, true)
            else connection.connect(lastConnectionMethod, false)
        }
    }

    /**
     * No lock and no connected check. The connection's initialization login always runs.
     */
    private fun initializationConnect() {
        connection.initializationConnect()
    }

    /**
     * Forced disconnection is used by updateDevice, while the DISCONNECT operation uses the
     * default.
     */
    private fun disconnect(forceDisconnection: Boolean = false) {
        // SE JA ESTÁ DESCONECTADO NÃO É NECESSÁRIO DESCONECTAR!
        if (connection.isDisconnected) return

        @Suppress("SynchronizeOnThis")
        synchronized(this) {
            connection.disconnect(forceDisconnection)
        }
    }

    /**
     * Steps, in order: force a disconnect, keep a deep copy of the current fields, write the new
     * ones, reconnect in updating mode, and store the connection method. The serial present after
     * connecting is compared with the serial from before the update, and any difference throws
     * DifferentDeviceException. On any failure the old fields are restored and a normal reconnect
     * is attempted before the original error is rethrown.
     */
    private fun updateDevice(deviceModel: VideoDeviceModel) {
        disconnect(forceDisconnection = true)
        val lastVideoDeviceModel = getVideoDeviceModel
        // Update the video device object, in case it goes wrong, we restore to keep the last state
        _videoDeviceModel.updateFieldsWith(deviceModel)
        try {
            connect(isUpdating = true)
            // Verify if the serial was changed
            if (getVideoDeviceModel.serial != lastVideoDeviceModel.serial)
                throw DifferentDeviceException("device serial can't be different from the actual one")
            PreferencesHelper.setLastConnectionMethod(getId, getConnectionMethod)
        } catch (e: Throwable) {
            disconnect(forceDisconnection = true)
            _videoDeviceModel.updateFieldsWith(lastVideoDeviceModel)
            try {
                connect()
            } catch (reconnectionError: Throwable) {
                // A failed reconnection is discarded, so the caller always sees the error that
                // started the rollback.
                throw e
            }
            throw e
        }
    }

    /**
     * Copies the device id and, for each local channel, the id of the incoming channel with the
     * same index. Channels with no counterpart keep their id.
     */
    private fun updateIds(deviceModel: VideoDeviceModel) {
        _videoDeviceModel.id = deviceModel.id
        _videoDeviceModel.channels.forEach { channel ->
            deviceModel.channels.find { channel.index == it.index }?.let {
                channel.id = it.id
            }
        }
    }

    private fun updateConnectionState(state: VideoConnectionState) {
        connection.setConnectionState(state)
    }

    /**
     * isAdding rebuilds plain wrappers straight from the model. Otherwise the stored visibility
     * and qualities from updatedChannels are applied. Either way the camera states are then
     * fetched, so localChannels and remoteChannels reflect which inputs have a camera.
     */
    @Synchronized
    internal fun updateChannels(isAdding: Boolean) {
        _channels =
            if (isAdding) {
                _videoDeviceModel.channels.map { ChannelStream(it) }
            } else {
                updatedChannels
            }
        fetchCameraStates()
    }

    /**
     * Refreshes the multibox lists with returnMultiboxError false, so an authorization failure is
     * only logged.
     */
    @Synchronized
    internal fun updateMultiboxes() {
        multiboxInputsAndOutputs(false)
    }

    /**
     * The player's answer is read as six little-endian ints: year, month, day, hour, minute and
     * second. Calendar months start at 0, so a month value of 5 is stored as 4. Fields not set,
     * such as milliseconds, keep the values Calendar.getInstance() had.
     */
    private fun playbackCurrentTime(channel: ChannelStream): Long {
        synchronized(channel) {
            if (!channel.isPlaying) {
                throw VideoChannelException("Channel must be playing to get playback Time")
            }
            val buffer = IntegerWrapper(0)
            val byteArray = ByteArray(4096)
            if (IPlaySDK.PLAYQueryInfo(
                    channel.sdkPort,
                    1,
                    byteArray,
                    4096,
                    buffer.value
                ) == 0
            ) {
                val error = IPlaySDK.PLAYGetLastError(channel.sdkPort)
                Timber.tag("VIDEO_DEVICE").e("Last Error: $error")
                // A zero return means the query failed, and the player's last error is thrown as
                // IPlaySDKException.
                throw IPlaySDKException(IPlaySDKError.fromValue(error))
            }

            val intBuffer =
                ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            val cal: Calendar = Calendar.getInstance()
            cal.set(Calendar.YEAR, intBuffer.get(0))
            cal.set(Calendar.MONTH, intBuffer.get(1) - 1)
            cal.set(Calendar.DAY_OF_MONTH, intBuffer.get(2))
            cal.set(Calendar.HOUR_OF_DAY, intBuffer.get(3))
            cal.set(Calendar.MINUTE, intBuffer.get(4))
            cal.set(Calendar.SECOND, intBuffer.get(5))

            Timber.tag("VIDEO_DEVICE").d("Playback Current Time: ${cal.time}")
            return cal.timeInMillis
        }
    }

    /**
     * Played time as reported by the player port. It locks the device rather than the channel.
     */
    private fun playbackPlayedTime(channel: ChannelStream): Int =
        synchronized(this) {
            IPlaySDK.PLAYGetPlayedTimeEx(channel.sdkPort)
        }

    /**
     * Asks for the state of every camera, with a 2-second timeout, into an output sized to the
     * channel count. Each returned entry is applied to the channel with the same index, and
     * channels the device does not mention keep their current state. On failure every channel
     * becomes UNKNOWN.
     */
    private fun fetchCameraStates() {
        val cameraStates = NET_IN_GET_CAMERA_STATEINFO().apply { bGetAllFlag = true }
        val cameraStatesResult = NET_OUT_GET_CAMERA_STATEINFO(_channels.size)

        // 14 is the camera state query type
        if (INetSDK.QueryDevInfo(
                getLoginId,
                14,
                cameraStates,
                cameraStatesResult,
                null,
                1000 * 2
            )
        ) {
            // Entries are matched by channel index, and an index with no channel is ignored.
            val channelMap = _channels.associateBy { it.index }
            val channelsCount = cameraStatesResult.nValidNum
            for (index in 0 until channelsCount) {
                val channelID = cameraStatesResult.pCameraStateInfo[index].nChannel
                val state = ChannelState.fromValue(
                    cameraStatesResult.pCameraStateInfo[index].emConnectionState
                )
                channelMap[channelID]?.channelState = state
                Timber.tag("VIDEO_DEVICE").d("channelID $channelID state $state")
            }
        } else {
            val error = INetSDK.GetLastError()
            Timber.tag("VIDEO_DEVICE").d("Channel Error: $error")
            _channels.forEach {
                it.channelState = ChannelState.UNKNOWN
            }
        }
    }

    /**
     * Start sequence under the channel lock: stop any current stream, refuse remote channels
     * without a camera, take a free player port, open a live handle with up to three attempts,
     * open and play the stream on the surface, then hook the data and first-frame callbacks.
     * Failures after the port is taken release it and leave the player state TRYING_TO_PLAY.
     */
    private fun playLive(
        channel: ChannelStream,
        surface: VideoSurface,
        callbackEmitter: PublishSubject<Boolean>,
        videoQuality: VideoQuality? = null
    ) {
        synchronized(channel) {
            // Stop the channel if needed.
            if (channel.playerState != PlayerState.STOPPED) {
                // Releases the previous handle and port, so the retry loop below starts from a
                // zero playHandle.
                stop(channel = channel)
            }

            // Verify if the channel is an IP channel: on DVRs (/NVRs) those come after the local channels,
            // so we can identify it comparing the channel indexing with the local channels count
            val isIpChannel = _channels.subList(
                _videoDeviceModel.localChannelsCount ?: 0,
                _channels.size
            ).find { it.index == channel.index } != null

            // Only remote channels are refused when no camera is reported. Local channels are
            // still tried.
            if (!channel.channelState.hasCamera() && isIpChannel) throw NetSDKException(NetSDKError.NO_CHANNEL)

            // Playing!
            val playPort = IPlaySDK.PLAYGetFreePort()
            // These fields are set before any native call, so the data callback and stop see the
            // new mode and port even when a later step fails.
            channel.playerState = PlayerState.TRYING_TO_PLAY
            channel.videoMode = VideoMode.LIVE
            channel.sdkPort = playPort

            // An explicit quality wins. Otherwise the channel's stored live quality is used.
            val liveQuality = videoQuality?.liveQuality() ?: channel.liveVideoQuality.value

            // Up to three RealPlayEx attempts while the handle is zero. Example: two zero handles
            // then a valid one leaves resumeRetry at 0 with the handle set.
            var resumeRetry = 3
            while (resumeRetry > 0 && channel.playHandle == 0L) {
                channel.playHandle =
                    INetSDK.RealPlayEx(connection.getLoginId, channel.index, liveQuality)
                resumeRetry--
                if (channel.playHandle == 0L) {
                    Timber.tag("VIDEO_DEVICE")
                        .d("Play handle was 0, returning failure. Remaining retries: $resumeRetry")
                }
            }
            // After three failures the port taken above stays recorded in sdkPort and the state
            // stays TRYING_TO_PLAY.
            if (channel.playHandle == 0L) {
                channel.playerState = PlayerState.TRYING_TO_PLAY
                throw VideoChannelException("Play handle was 0, returning failure. No more retries.")
            }

            // The stream buffer is 1024 × 100 × 1000 = 102,400,000 bytes, the same size playback
            // passes as a literal.
            val streamOpen =
                IPlaySDK.PLAYOpenStream(playPort, null, 0, 1024 * 100 * 1000)
            IPlaySDK.PLAYSetStreamOpenMode(playPort, 0)
            // The surface is checked here and again after PLAYPlay, because the view can be
            // destroyed while the stream opens. The value PLAYReleasePort returns is what sdkPort
            // keeps.
            if (streamOpen == 0 || !surface.holder.surface.isValid) {
                val error = IPlaySDK.PLAYGetLastError(playPort)
                IPlaySDK.PLAYStop(playPort)
                IPlaySDK.PLAYCloseStream(playPort)
                channel.sdkPort = IPlaySDK.PLAYReleasePort(playPort)
                channel.playerState = PlayerState.TRYING_TO_PLAY
                throw IPlaySDKException(IPlaySDKError.fromValue(error))
            }

            // IVS overlay drawing follows the setting read at start. updateChannelView, stop and
            // resetZoom read the same setting.
            if (SettingsManager.isIvsDrawingEnabled())
                IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 1)

            val play = IPlaySDK.PLAYPlay(playPort, surface.holder.surface)
            val isSurfaceValid = surface.holder.surface.isValid
            if (play == 0 || !isSurfaceValid) {
                val error = IPlaySDK.PLAYGetLastError(playPort)
                IPlaySDK.PLAYStop(playPort)
                IPlaySDK.PLAYCloseStream(playPort)
                channel.sdkPort = IPlaySDK.PLAYReleasePort(playPort)
                channel.playerState = PlayerState.TRYING_TO_PLAY
                if (!isSurfaceValid) {
                    throw VideoChannelException("Invalid SurfaceView")
                }
                throw IPlaySDKException(IPlaySDKError.fromValue(error))
            }

            // Data is fed to the player only while the channel reports isPlaying, is in live mode,
            // and the handle matches. Late data from a stopped stream or an older handle is
            // dropped.
            val liveCallback = CB_fRealDataCallBackEx { lRealHandle, dwDataType, pBuffer, dwBufSize, param ->
                if (channel.isPlaying && channel.videoMode.isLive && lRealHandle == channel.playHandle) {
                    IPlaySDK.PLAYInputData(playPort, pBuffer, pBuffer.size)
                }
            }

            // Registered until the first decoded frame, where playLiveCallback notifies the
            // subject and unregisters itself.
            val fCBDecode = IPlaySDKCallBack.fCBDecode { nPort, pFrameDecodeInfo, pFrameInfoEx, nUser -> playLiveCallback(callbackEmitter, channel, nPort, pFrameDecodeInfo, pFrameInfoEx, nUser) }
            IPlaySDK.PLAYSetVisibleDecodeCallBack(channel.sdkPort, fCBDecode, 1)

            INetSDK.SetRealDataCallBackEx(channel.playHandle, liveCallback, 1)
            IPlaySDK.PLAYSetDisplayRegion(playPort, 0, null, surface.holder.surface, 1)
            IPlaySDK.PLAYViewResolutionChanged(channel.sdkPort, surface.width, surface.height, 0)

            // PLAYING is set only after every step succeeded.
            channel.playerState = PlayerState.PLAYING
        }
    }

    /**
     * Emits only on frames of type 0, then clears the decode callback so later frames cost
     * nothing. A null subject skips the notification but still unregisters.
     */
    private fun playLiveCallback(
        subject: PublishSubject<Boolean>?,
        channel: ChannelStream,
        port: Int,
        info: IPlaySDKCallBack.FRAME_DECODE_INFO,
        ex: IPlaySDKCallBack.FRAME_INFO_EX,
        user: Long
    ) {
        // On the first decoded frame of type 0, notify and unregister this callback
        if (info.nFrameType == 0) {
            subject?.onNext(true)

            IPlaySDK.PLAYSetVisibleDecodeCallBack(channel.sdkPort, null, 1)
        }
    }

    @Throws(VideoChannelException::class)
    private fun playOrPause(
        channel: ChannelStream,
        shouldPause: Boolean
    ) = synchronized(channel) {
        // A zero handle means nothing was started, so pausing is refused.
        if (channel.playHandle == 0L) {
            throw VideoChannelException("ERROR - [PAUSE] Play handle was 0")
        }

        // The pause flag goes in as a short, 1 to pause and 0 to resume. The return value is not
        // checked, and the state below follows the request.
        IPlaySDK.PLAYPause(channel.sdkPort, (if (shouldPause) 1 else 0).toShort())

        channel.playerState = if (shouldPause) {
            PlayerState.PAUSED
        } else {
            PlayerState.PLAYING
        }
    }

    @Throws(IPlaySDKException::class, NetSDKException::class, VideoChannelException::class)
    private fun playback(
        channel: ChannelStream,
        surface: VideoSurface,
        startTime: Long,
        callbackEmitter: PublishSubject<Boolean>?
    ) = synchronized(channel) {

        // Stops a running stream before reusing the channel for playback.
        if (channel.isPlaying) {
            // If video is already playing, stop it before starting playback
            stop(channel)
        }

        // Same check as playLive: channels after localChannelsCount in the list are remote, and
        // they are refused when no camera is reported.
        val isIpChannel = _channels.subList(_videoDeviceModel.localChannelsCount ?: 0, _channels.size)
            .find { it.index == channel.index } != null

        if (!channel.channelState.hasCamera() && isIpChannel) {
            throw NetSDKException(NetSDKError.NO_CHANNEL)
        }

        val playbackVideoQuality = channel.playbackVideoQuality

        val port = IPlaySDK.PLAYGetFreePort()

        channel.playerState = PlayerState.TRYING_TO_PLAY
        channel.videoMode = VideoMode.PLAYBACK
        channel.sdkPort = port

        // The same device mode 6 that fetchRecordEvents uses, set here to the channel's playback
        // quality before the stream opens.
        INetSDK.SetDeviceMode(getLoginId, 6, playbackVideoQuality.playbackQuality())


        // Passed only because PlayBackByTimeEx takes a position callback; this one does nothing.
        val downLoadPosCallBack = CB_fDownLoadPosCallBack { lPlayHandle, dwTotalSize, dwDownLoadSize ->

        }

        // The playback window is exactly one hour from startTime. Example: a start of 0 ms gives
        // an end of 3,600,000 ms.
        val endTime = startTime + TimeUnit.HOURS.toMillis(1L)
        val stStartTime = startTime.toNET_TIME()
        val stTimeEnd = endTime.toNET_TIME()

        Timber.tag("VIDEO_DEVICE").d(
            """
                startTime=$startTime
                endTime=$endTime
                stStartTime=${stStartTime.toMillis()}
                stTimeEnd=${stTimeEnd.toMillis()}
                timeDifference=${connection.getTimeDifference}
            """.trimIndent()
        )

        // The played-time counter and buffers are reset before data starts, so played time counts
        // from this session.
        IPlaySDK.PLAYSetPlayedTimeEx(port, 0)
        IPlaySDK.PLAYResetBuffer(port, 1)

        var tries = 3
        IPlaySDK.PLAYResetBuffer(port, 3)

        // Same gate as live: data goes to the port only while the channel is playing, in playback
        // mode, and on this handle. Otherwise the callback returns 0.
        val fDataCallBack = CB_fDataCallBack { lPlayHandle, dwDataType, pBuffer, dwBufSize ->
            return@CB_fDataCallBack if (
                channel.isPlaying &&
                channel.videoMode.isPlayback &&
                lPlayHandle == channel.playHandle
            ) {
                IPlaySDK.PLAYInputData(port, pBuffer, pBuffer.size)
            } else 0

        }

        // Same first-frame logic as playLiveCallback, inlined. It emits once on a type-0 frame and
        // then unregisters.
        val callbackDecode = IPlaySDKCallBack.fCBDecode { nPort, pFrameDecodeInfo, pFrameInfoEx, nUser ->
            if (pFrameDecodeInfo.nFrameType == 0) {
                callbackEmitter?.onNext(true)
                IPlaySDK.PLAYSetVisibleDecodeCallBack(channel.sdkPort, null, 1)
            }
        }
        IPlaySDK.PLAYSetVisibleDecodeCallBack(channel.sdkPort, callbackDecode, 1)

        // Up to three attempts. NET_NO_RECORD_FOUND and NET_EMPTY_LIST throw at once without
        // retrying, and other errors are logged before the next attempt.
        while (tries > 0 && channel.playHandle == 0L) {
            channel.playHandle = INetSDK.PlayBackByTimeEx(
                connection.getLoginId,
                channel.index,
                stStartTime,
                stTimeEnd,
                downLoadPosCallBack,
                fDataCallBack
            )
            tries -= 1
            if (channel.playHandle == 0L) {
                val errorCode = INetSDK.GetLastError()
                val netSdkError = NetSDKError.from(errorCode)

                when (netSdkError) {
                    NetSDKError.NET_NO_RECORD_FOUND,
                    NetSDKError.NET_EMPTY_LIST -> throw NetSDKException(NetSDKError.from(netSdkError.code))
                    else -> Timber.tag("VIDEO_DEVICE").e("[PLAYBACK] Playback handle was 0, returning failure. Remaining retries: $tries")
                }

            }
        }

        if (channel.playHandle != 0L) {
            // The same 102,400,000-byte stream buffer as in playLive.
            val streamRes = IPlaySDK.PLAYOpenStream(port, null, 0, 102400000)

            // Set stream open mode
            IPlaySDK.PLAYSetStreamOpenMode(port, 1)

            val svHolder = surface.holder
            val holderSurface = svHolder.surface
            val isSurfaceValid = holderSurface.isValid

            // If res = 0 or surface is not valid, failed to start stream
            if (streamRes == 0 || !isSurfaceValid) {
                IPlaySDK.PLAYStop(port)
                IPlaySDK.PLAYCloseStream(port)
                IPlaySDK.PLAYSetDisplayRegion(port, 0, null, null, 1)

                channel.sdkPort = IPlaySDK.PLAYReleasePort(port)
                channel.playerState = PlayerState.TRYING_TO_PLAY

                val lastError = IPlaySDK.PLAYGetLastError(port)
                Timber.tag("VIDEO_DEVICE")
                    .e("[LIVE] Stream Ret was $streamRes and surface is ${holderSurface.isValid}, returning failure. Last error: 0x%X", lastError)

                if (!isSurfaceValid) {
                    throw VideoChannelException("Invalid SurfaceView")
                } else {
                    throw IPlaySDKException(IPlaySDKError.fromValue(lastError))
                }
            }

            // Should show IVS data
            if (SettingsManager.isIvsDrawingEnabled()) {

                IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 1)


            }

            // Stream mode started correctly
            val playRet = IPlaySDK.PLAYPlay(port, holderSurface)

            // If PLAYPlay was unsuccessful, PLAYCloseStream
            if (playRet != 0) {
                // A non-zero return from PLAYPlay means success here, so the view size is sent and
                // the channel is marked PLAYING.
                IPlaySDK.PLAYViewResolutionChanged(channel.sdkPort, surface.width, surface.height, 0)
                channel.playerState = PlayerState.PLAYING
            } else {
                IPlaySDK.PLAYStop(port)
                IPlaySDK.PLAYCloseStream(port)
                IPlaySDK.PLAYSetDisplayRegion(port, 0, null, null, 1)

                channel.sdkPort = IPlaySDK.PLAYReleasePort(port)
                channel.playerState = PlayerState.TRYING_TO_PLAY

                val lastError = IPlaySDK.PLAYGetLastError(port)
                Timber.tag("VIDEO_DEVICE").e("[LIVE] Play Ret was 0, returning failure. Last error: 0x%X", lastError)
                throw IPlaySDKException(IPlaySDKError.fromValue(lastError))
            }
        } else {
            // All attempts returned zero. stop still runs its cleanup, because the state is
            // TRYING_TO_PLAY rather than STOPPED, and then the SDK error is thrown.
            val errorCode = INetSDK.GetLastError()
            val sdkError = NetSDKError.from(errorCode)
            Timber.tag("VIDEO_DEVICE").e("[PLAYBACK] PlayBackByTimeEx (channel ${channel.index}) ($sdkError)")

            stop(channel)
            throw NetSDKException(sdkError)
        }
    }

    /**
     * Moves a playing stream to a new surface. Channel audio and two-way audio are turned off
     * first, and PLAYSurfaceChange must return 1. IVS drawing is switched off and on again, and
     * the new size is sent last.
     */
    @Throws(IPlaySDKException::class, VideoChannelException::class)
    private fun updateChannelView(
        channel: ChannelStream,
        surface: VideoSurface
    ) = synchronized(channel) {
        if (!channel.isPlaying) {
            throw VideoChannelException("Channel should be playing to update view")
        }

        if (channel.audioState == AudioState.ENABLED) {
            disableAudio(channel)
        }

        disableTwoWayAudio()

        // The port and size are read before the change, so the resolution update uses the new
        // surface's dimensions.
        val sdkPort = channel.sdkPort
        val width = surface.width
        val height = surface.height

        val ret = IPlaySDK.PLAYSurfaceChange(sdkPort, surface)

        // If ret = 1, ok
        if (ret != 1) {
            val lastError = IPlaySDK.PLAYGetLastError(sdkPort)
            throw IPlaySDKException(IPlaySDKError.fromValue(lastError))
        }

        // Should show IVS data
        if (SettingsManager.isIvsDrawingEnabled()) {

            // When drawing is enabled it is switched off and straight back on after the surface
            // change.
            IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 0)
            IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 1)


        }



        IPlaySDK.PLAYViewResolutionChanged(sdkPort, width, height, 0)
    }

    /**
     * Stops everything about the [channel].
     */
    @Throws(IPlaySDKException::class)
    private fun stop(channel: ChannelStream): Unit = synchronized(channel) {
        // if not playing, return
        if (channel.playerState == PlayerState.STOPPED) {
            return
        }

        // Mode, handle and port are copied first, because the channel fields are reset at the end
        // and the native calls below need the old values.
        val playMode = channel.videoMode
        val playHandle = channel.playHandle
        val playPort = channel.sdkPort

        // The display region is detached before anything else is torn down.
        IPlaySDK.PLAYSetDisplayRegion(playPort, 0, null, null, 1)
        Timber.tag("VIDEO_DEVICE").d("Channel " + channel.index + " stopping port " + playPort)
        // Try to stop recording if necessary
        try {
            // A pending recording is closed while the port still exists, since stopRecord writes
            // through sdkPort. Errors are only logged so the stop continues, and no emitter is
            // passed, so nothing is signalled.
            if (FileManager.hasPendingRecord(channel)) {
                stopRecord(channel)
            }
        } catch (e: Exception) {
            Timber.tag("VIDEO_DEVICE").e(e)
        }
        // Stop video transmission based on current mode
        when (playMode) {
            // Stopping any live channel also ends the device's two-way talk, which belongs to the
            // device rather than the channel.
            VideoMode.LIVE -> {
                // Channel was playing live video
                INetSDK.StopRealPlayEx(playHandle)
                disableTwoWayAudio()
            }
            VideoMode.PLAYBACK -> {
                // Channel was playing record
                INetSDK.StopPlayBack(playHandle)
                // Ends any data recording the player still has on this port.
                IPlaySDK.PLAYStopDataRecord(playPort)
            }
            else -> {
                // Nothing to stop for other modes
            }
        }

        // Shut down the data transmission itself
        IPlaySDK.PLAYStop(playPort)
        IPlaySDK.PLAYCloseStream(playPort)
        // Stop, close and release run for every mode, including channels that never got past
        // TRYING_TO_PLAY.
        IPlaySDK.PLAYReleasePort(playPort)

        disableAudio(channel)

        // Stop IVS drawing
        if (SettingsManager.isIvsDrawingEnabled()) {

            // Uses sdkPort before it is reset below.
            IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 0)

        }

        // Set every state to 0/false
        channel.playHandle = 0
        channel.sdkPort = 0
        // STOPPED makes later stop calls return at once. A zero handle and port are what
        // playLive's retry loop and playOrPause's guard test.
        channel.playerState = PlayerState.STOPPED

    }

    /**
     * On devices with no local channels (localChannels empty), leaving a speed other than 1 first
     * resets the player buffers; a null currentSpeed counts as not 1. Playback is then resumed at
     * normal speed on both player and device, and the requested speed is applied as repeated
     * halving or doubling steps.
     */
    @Throws(IPlaySDKException::class, NetSDKException::class)
    private fun changeSpeed(
        channel: ChannelStream,
        surface: VideoSurface,
        currentSpeed: Float?,
        speed: Float = 1F
    ) = synchronized(channel) {
        if (localChannels.isEmpty() && currentSpeed != 1f) {
            IPlaySDK.PLAYResetBuffer(channel.sdkPort, 1)
            IPlaySDK.PLAYResetBuffer(channel.sdkPort, 3)
        }
        /**
         * Resume normal playback before applying the speed.
         */
        IPlaySDK.PLAYPlay(channel.sdkPort, surface)
        // Puts the device side back to normal speed, so the speed steps below always start from
        // 1×.
        INetSDK.NormalPlayBack(channel.playHandle)
        channel.playerState = PlayerState.PLAYING

        // A speed of exactly 1 stops here, at normal speed.
        if (speed != 1F) {
            if (speed > 1F) {
                playFast(speed, channel)
            } else {
                playSlow(speed, channel)
            }
        }


    }

    /**
     * Applies the slow down for the [channel]. This could be /2, /4, /8...
     *
     * @param speed the speed to apply
     */
    @Throws(IPlaySDKException::class, NetSDKException::class)
    private fun playSlow(speed: Float, channel: ChannelStream) {
        // Each loop step halves both the local player and the device stream. Example: 0.25 runs
        // two steps (0.5 ≥ 0.25, then 0.25 ≥ 0.25, then 0.125 stops) for a quarter speed, while
        // 0.3 runs one step, half speed.
        var exp = .5F

        while (exp >= speed) {
            val control = IPlaySDK.PLAYSlow(channel.sdkPort)

            // PLAYSlow returns 0 on failure
            if (control == 0) {
                throw IPlaySDKException(IPlaySDKError.fromValue(IPlaySDK.PLAYGetLastError(channel.sdkPort)))
            }

            // The device must follow every player step; if it refuses, the player has already
            // slowed for this step and the error is thrown.
            if (!INetSDK.SlowPlayBack(channel.playHandle)) {
                val errorCode = INetSDK.GetLastError()
                val error = NetSDKError.from(errorCode)

                throw NetSDKException(error)
            }
            exp /= 2
        }
    }

    /**
     * Applies the speed up for the [channel]. This could be x2, x4, x8...
     *
     * @param speed the speed to apply
     */
    @Throws(IPlaySDKException::class, NetSDKException::class)
    private fun playFast(speed: Float, channel: ChannelStream) {
        // Each step doubles both player and device speed. Example: 4 runs two steps (2 ≤ 4, then 4
        // ≤ 4, then 8 stops) for 4×, while 3 runs one step, 2×.
        var exp = 2

        while (exp <= speed) {
            val control = IPlaySDK.PLAYFast(channel.sdkPort)

            // PLAYFast returns 0 on failure
            if (control == 0) {
                throw IPlaySDKException(IPlaySDKError.fromValue(IPlaySDK.PLAYGetLastError(channel.sdkPort)))
            }

            if (!INetSDK.FastPlayBack(channel.playHandle)) {
                val errorCode = INetSDK.GetLastError()
                val error = NetSDKError.from(errorCode)

                throw NetSDKException(error)
            }
            exp *= 2
        }
    }

    /**
     * Advances one frame at a time.
     */
    @Throws(NetSDKException::class)
    private fun frameAdvance(channel: ChannelStream) = synchronized(channel) {
        // A return of 1 means success. Any other value becomes a generic NetSDKException.
        val control = IPlaySDK.PLAYOneByOne(channel.sdkPort)
        if (control != 1) {
            throw NetSDKException(NetSDKError.DEFAULT_ERROR)
        }


    }

    /**
     * Enables the main audio for this device.
     * <p>
     * Blocks thread until finished.
     * </p>
     */
    @Throws(IPlaySDKException::class)
    private fun enableAudio(channel: ChannelStream): Unit = synchronized(this) {
        // Enabling twice is a no-op. The device lock, not the channel lock, serializes this with
        // other audio and talk calls.
        if (channel.audioState == AudioState.ENABLED) {
            return
        }

        // The noise reduction level from settings is applied before sound starts.
        IPlaySDK.PLAYSetSEnhanceMode(channel.sdkPort, SettingsManager.getNoiseReductionLevel())

        // A positive result means sound started. Anything else leaves the state DISABLED and
        // throws the player's last error.
        val ret = IPlaySDK.PLAYPlaySound(channel.sdkPort)

        // When greater than 0, audio as been enabled
        if (ret > 0) {
            channel.audioState = AudioState.ENABLED
        } else {
            channel.audioState = AudioState.DISABLED
            throw IPlaySDKException(IPlaySDKError.fromValue(IPlaySDK.PLAYGetLastError(channel.sdkPort)))
        }
    }

    /**
     * Disables the main audio for this device.
     * <p>
     * Blocks thread until finished.
     * </p>
     */
    @Throws(IPlaySDKException::class)
    private fun disableAudio(channel: ChannelStream): Unit = synchronized(this) {
        // DISABLED and SHOULD_ENABLE return without a native call, and SHOULD_ENABLE is cleared to
        // DISABLED. Every other state, SHOULD_DISABLED included, reaches PLAYStopSound.
        if (channel.audioState == AudioState.DISABLED || channel.audioState == AudioState.SHOULD_ENABLE) {
            channel.audioState = AudioState.DISABLED
            return
        }

        // PLAYStopSound takes no port, so it stops sound output as a whole. On failure the state
        // is left unchanged and an exception is thrown.
        val ret = IPlaySDK.PLAYStopSound()

        // If returns 1, audio stopped sucessfully
        if (ret <= 0) {
            throw IPlaySDKException(IPlaySDKError.PLAY_DEC_AUDIO_ERROR)
        }

        channel.audioState = AudioState.DISABLED
    }

    /**
     * Enables the two-way audio for this device.
     */
    @Throws(NetSDKException::class)
    private fun enableTwoWayAudio(): Unit = synchronized(this) {
        // Returns at once when already ENABLED. Otherwise it sets the talk format (encode type 1,
        // 8000 Hz, 16-bit, packet period 25), sets the transfer mode, opens the talk with its
        // playback callback, then starts microphone capture. ENABLED is set only after all of
        // these succeed.
        if (isTwoWayAudioEnabled) {
            return
        }

        talkFormatList.type[0].apply {
            encodeType = 1
            dwSampleRate = 8000
            nAudioBit = 16
            nPacketPeriod = 25
        }

        // See more in SetDeviceMode documentation
        val succeededTalk = INetSDK.SetDeviceMode(getLoginId, 2, talkFormatList.type.first())

        // Each SDK step that fails throws the SDK's last error and stops the sequence.
        if (!succeededTalk) {
            throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
        }

        // Disable talk transfer
        val talkInfo = NET_TALK_TRANSFER_PARAM().apply { bTransfer = false }
        val forceClientSucceeded =
            INetSDK.SetDeviceMode(
                getLoginId, 11, talkInfo
            )

        if (!forceClientSucceeded) {
            throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
        }

        // Audio whose flag is 1 and whose handle matches the current talk is played on TALK_PORT.
        // Other flags or handles are dropped.
        val pfAudioDataCallBack = CB_pfAudioDataCallBack { lTalkHandle, pDataBuf, byAudioFlag ->
            // Play audio data with flag 1 that belongs to the current talk on port 99
            if (1 == byAudioFlag.toInt() && talkHandle == lTalkHandle) {
                IPlaySDK.PLAYInputData(TALK_PORT, pDataBuf, pDataBuf.size)
            }
        }

        talkHandle = INetSDK.StartTalkEx(getLoginId, pfAudioDataCallBack)

        // Both branches throw NetSDKException. NET_ERROR_TALK_RIGHTLESS is rebuilt from its code,
        // and other errors are thrown as they are.
        if (talkHandle == 0L) {
            val lastError = NetSDKError.from(INetSDK.GetLastError())
            when (lastError) {
                NetSDKError.NET_ERROR_TALK_RIGHTLESS -> throw NetSDKException(NetSDKError.from(lastError.code))
                else -> throw NetSDKException(lastError)
            }
        }

        // If local playback or capture cannot start, the talk is stopped and the handle cleared,
        // so isTwoWayAudioEnabled stays false and disableTwoWayAudio has nothing left to close.
        if (!startAudioRecord()) {
            INetSDK.StopTalkEx(talkHandle)
            talkHandle = 0

            throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
        }


        twoWayAudioState = AudioState.ENABLED
    }

    /**
     * With no talk handle only the state is reset. Otherwise microphone capture is closed first,
     * then TALK_PORT playback is stopped and closed, and the talk ends last.
     */
    private fun disableTwoWayAudio(): Unit = synchronized(this) {
        if (talkHandle == 0L) {
            twoWayAudioState = AudioState.DISABLED
            return
        }

        IPlaySDK.PLAYCloseAudioRecord()

        // Close the two-way audio port
        IPlaySDK.PLAYStop(TALK_PORT)
        IPlaySDK.PLAYStopSoundShare(TALK_PORT)
        IPlaySDK.PLAYCloseStream(TALK_PORT)

        INetSDK.StopTalkEx(talkHandle)
        talkHandle = 0
        twoWayAudioState = AudioState.DISABLED


    }

    /**
     * Opens TALK_PORT with a 1,048,576-byte (1 MiB) buffer, plays it with no surface, enables
     * shared sound, and opens microphone capture that forwards each chunk to the talk. Every
     * failure undoes what was opened before it and returns false.
     */
    private fun startAudioRecord(): Boolean {
        // Open the two-way audio port
        var ret = IPlaySDK.PLAYOpenStream(TALK_PORT, null, 0, 1048576)

        if (ret == 0) {
            return false
        }

        // Start play
        ret = IPlaySDK.PLAYPlay(TALK_PORT, null as SurfaceView?)

        // A zero PLAYPlay result closes the stream just opened.
        if (ret == 0) {
            IPlaySDK.PLAYCloseStream(TALK_PORT)
            return false
        }

        // Start playing audio from the port.
        IPlaySDK.PLAYPlaySoundShare(TALK_PORT)

        // Open audio record and send the recorded audio to the talk.
        val pfPlayAudioData = IPlaySDKCallBack.pCallFunction { dwAudioData, dwAudioLen, dwUser ->
            try {
                // talkHandle is read on every callback, so chunks go to whatever session is
                // current at that moment.
                val handle = talkHandle
                // Each captured chunk is framed by audioRecord before TalkSendData sends it.
                val audioData = audioRecord(dwAudioData)
                INetSDK.TalkSendData(handle, audioData)
            } catch (e: Exception) {
                throw e
            }
        }

        // Capture uses the bit depth and sample rate set in enableTwoWayAudio, so recorded and
        // talk audio share a format.
        val firstTalkFormat = talkFormatList.type[0]
        ret = IPlaySDK.PLAYOpenAudioRecord(
            pfPlayAudioData,
            firstTalkFormat.nAudioBit,
            firstTalkFormat.dwSampleRate,
            1024,
            0
        )

        // If capture fails to open, shared sound, playback and the stream on TALK_PORT are all
        // undone.
        if (ret == 0) {
            IPlaySDK.PLAYStopSoundShare(TALK_PORT)
            IPlaySDK.PLAYStop(TALK_PORT)
            IPlaySDK.PLAYCloseStream(TALK_PORT)

            return false
        }

        return true
    }

	/**
	 * Prepends the audio frame header to the given audio bytes
	 * @param bytes The audio bytes
	 * @return The audio bytes header joined with the given bytes
	 */
	private fun audioRecord(bytes: ByteArray): ByteArray {
		// Output is HEADER_LENGTH bytes of header followed by the audio bytes. Bytes 0 to 5 are
		// fixed values, and bytes 6 and 7 hold the audio length, low byte first. Example: 640
		// bytes of audio give 0x80 then 0x02, for a 648-byte result. Only the low 16 bits of the
		// length are stored.
		val audioRecord: ByteArray
		val headerLength = HEADER_LENGTH
		val length = bytes.size
		audioRecord = ByteArray(headerLength + length)
		audioRecord[0] = 0x0
		audioRecord[1] = 0x0
		audioRecord[2] = 0x1
		audioRecord[3] = 0xf0.toByte()
		audioRecord[4] = 0x0c
		audioRecord[5] = 0x02
		audioRecord[6] = (length and 0xff).toByte()
		audioRecord[7] = (length shr 8 and 0xff).toByte()
		bytes.copyInto(audioRecord, headerLength, 0, length)
		return audioRecord
	}

	/**
	 * Below API 29 the file is created with FileManager's legacy naming and its path kept in
	 * legacyRecordPath for stopRecord. From 29 up an internal .dav file is used. Returns true when
	 * PLAYStartDataRecord returns non-zero.
	 */
	private fun startRecord(channel: ChannelStream): Boolean = synchronized(channel) {
		val filePath: String

		if (Build.VERSION.SDK_INT < 29) {
			filePath = FileManager.createMp4FileLegacyWithMillis(channel)
			legacyRecordPath = filePath
		} else
			filePath = FileManager.createInternalVideoFile(channel, ".dav")

		IPlaySDK.PLAYStartDataRecord(channel.sdkPort, filePath, 0, { _, _ ->
			throw IPlaySDKException(IPlaySDKError.PLAY_UNKNOWN_ERROR)
		}, 0) != 0
	}

	/**
	 * The player must report success, otherwise RecordException is signalled. Below API 29 the
	 * legacy file is converted, the stored path is cleared, and the result is signalled from the
	 * media scanner callback, later and on another thread. Otherwise FileManager.saveRecord
	 * supplies the Uri right away. With a null emitter, as when called from stop, nothing is
	 * signalled.
	 */
	private fun stopRecord(channel: ChannelStream, emitter: SingleEmitter<Any>? = null) = synchronized(channel) {
		val success = IPlaySDK.PLAYStopDataRecord(channel.sdkPort) != 0

		if (success) {
			if (Build.VERSION.SDK_INT < 29 && !legacyRecordPath.isNullOrBlank()) {
				val convertedFilePath = FileManager.saveRecordLegacy(legacyRecordPath!!)
				legacyRecordPath = null

				MediaScannerConnection.scanFile(
					GuardianApplication.applicationContext(), arrayOf(convertedFilePath), null
				) { _, uri ->
					if (emitter != null && !emitter.isDisposed)
						if (uri == null) {
							emitter.onError(RecordException(
								"Cant save video recorded",
								R.string.cant_save_record
							))
						} else {
							emitter.onSuccess(uri)
						}
				}
			} else {
				val uri = FileManager.saveRecord(channel)
				if (emitter != null && !emitter.isDisposed)
					emitter.onSuccess(uri)
			}
		} else {
			if (emitter != null && !emitter.isDisposed)
				emitter.onError(RecordException())
		}
	}

	/**
	 * Reads the device's user list, finds the entry for getUser, writes the new password into it,
	 * and builds a second record with the same identity fields carrying the current password. Both
	 * records are sent to OperateUserInfoNew. Any SDK failure throws its NetSDKError, and a
	 * missing user throws NET_ERROR.
	 */
	private fun changePassword(currentPassword: String, newPassword: String) = synchronized(this) {
		val userManageInfoNew = USER_MANAGE_INFO_NEW()

		val queryUserResult = INetSDK.QueryUserInfoNew(
			getLoginId,
			userManageInfoNew,
			10000
		)

		if (!queryUserResult) {
			val error = INetSDK.GetLastError()
			throw NetSDKException(NetSDKError.from(error))
		}

		val userInfo = userManageInfoNew.userList
			.firstOrNull {
				// Device names are raw char arrays. They are turned into strings, cleaned with
				// removeUnknownCharsWithLowerCase and trimmed before the exact comparison with
				// getUser.
				String(it.name).removeUnknownCharsWithLowerCase().trim()
					.toString() == getUser
			}
			?: throw NetSDKException(NetSDKError.NET_ERROR)

		// Characters are written over the existing array position by position, without clearing it
		// first.
		newPassword.toCharArray().forEachIndexed { i, c -> userInfo.passWord[i] = c }

		val lastCopy = USER_INFO_NEW()
		lastCopy.dwID = userInfo.dwID
		lastCopy.dwGroupID = userInfo.dwGroupID
		lastCopy.name = userInfo.name
		lastCopy.dwRightNum = userInfo.dwRightNum
		lastCopy.rights = userInfo.rights
		lastCopy.memo = userInfo.memo
		lastCopy.dwFouctionMask = userInfo.dwFouctionMask
		
		currentPassword.toCharArray().forEachIndexed { i, c -> lastCopy.passWord[i] = c }

		// 6 = modify password
		val setUserResult = INetSDK.OperateUserInfoNew(
			getLoginId,
			6,
			userInfo,
			lastCopy,
			10000
		)

		if (!setUserResult) {
			val error = INetSDK.GetLastError()
			throw NetSDKException(NetSDKError.from(error))
		}
	}

	/**
	 * Writes a still from the player port to filePath. A non-zero return means success.
	 */
	private fun catchPicture(sdkPort: Int, filePath: String) =
		IPlaySDK.PLAYCatchPicEx(sdkPort, filePath, 1) != 0

	/**
	 * The cache key is the device id plus the channel index. The capture goes into the empty file
	 * the cache creates, and the key is returned so the caller can read the bitmap back.
	 */
	private fun pictureToCache(channel: ChannelStream): ChannelPair {
		val key = ChannelPair(channel.deviceId, channel.index)
		val cachePath = DiskLruImageCache.createEmptyBitmapForChannel(key)
		if (!catchPicture(channel.sdkPort, cachePath)) {
			throw PictureException()
		}
		return key
	}

	/**
	 * Requires a playing channel. Otherwise it signals PictureException and also throws it, which
	 * the dispatcher's isDisposed check absorbs. With toGallery the picture is saved for the
	 * gallery; without it only the channel's cached thumbnail is replaced and true is emitted.
	 */
	private fun getPicture(
		channel: ChannelStream,
		emitter: SingleEmitter<Any>? = null,
		toGallery: Boolean = false
	) {
		if (!channel.isPlaying) {
			if (emitter != null && !emitter.isDisposed)
				emitter.onError(PictureException())
			throw PictureException()
		}

		if (toGallery) {
			// Below API 29 the capture goes to a new JPG path and the Uri comes from the media
			// scanner. Without an emitter nothing is captured on this path.
			if (Build.VERSION.SDK_INT < 29) {
				val filePath = FileManager.createJpgFileLegacyWithMillis(channel)
				if (emitter != null)
					getPictureLegacy(filePath, channel.sdkPort, emitter)
			} else {
				// From API 29 up the picture is captured into the cache first, then the cached
				// bitmap is given to PictureSaver with PictureErrorHandler for failures. This
				// subscription is not added to disposables.
				val key = pictureToCache(channel)
				val getPictureCache = DiskLruImageCache.getBitmapForChannel(key)

				getPictureCache.subscribe(PictureSaver(channel, emitter), PictureErrorHandler(emitter))
			}
		} else {
			val cachePath = DiskLruImageCache.createEmptyBitmapForChannel(
				ChannelPair(channel.deviceId, channel.index)
			)
			if (!catchPicture(channel.sdkPort, cachePath)) {
				if (emitter != null && !emitter.isDisposed)
					emitter.onError(PictureException())
				throw PictureException()
			} else {
				if (emitter != null && !emitter.isDisposed)
					emitter.onSuccess(true)
			}
		}
	}

	/**
	 * A failed capture signals PictureException. Otherwise the file is scanned and the emitter
	 * receives the Uri, or FileNotFoundException when the scanner returns none.
	 */
	private fun getPictureLegacy(filePath: String, sdkPort: Int, emitter: SingleEmitter<Any>?) {
		if (catchPicture(sdkPort, filePath)) {
			MediaScannerConnection.scanFile(
				GuardianApplication.applicationContext(), arrayOf(filePath), null
			) { _, uri ->
				if (emitter != null && !emitter.isDisposed)
					if (uri != null)
						emitter.onSuccess(uri)
					else
						emitter.onError(FileNotFoundException("Uri is null"))
			}
		} else {
			if (emitter != null && !emitter.isDisposed) emitter.onError(PictureException())
		}
	}

	/**
	 * Local channels are requested all at once with flatMap, and remote channels only after the
	 * local stage completes, one at a time with concatMap. Results with a null index, which are
	 * failed snapshots, are dropped, as are repeats of an index already seen. Bitmaps are stored
	 * on each channel by takeSnapshot, and the emitter only receives true on completion.
	 */
	private fun getAllSnapshots(emitter: SingleEmitter<Any>) {
		val images: ArrayList<Int> = ArrayList()
		// Lets through only the first snapshot of each channel index
		val filterAll = Predicate<Pair<Int?, Bitmap?>> { snapshot ->
			return@Predicate (snapshot.first?.let {
				val neverContained = !images.contains(it)
				when (neverContained) {
					true -> images.add(it)
					else -> {}
				}
				neverContained
			}) == true
		}

		// The take count is read once when the chain is built, while localChannels is recomputed
		// on each access. Since failed snapshots are filtered out, the stage usually ends when its
		// source completes rather than through take.
		val getSnapshotsOfLocalChannelsObservable = Observable
			.fromIterable(localChannels)
			.flatMap { channel -> takeSnapshot(channel) }
			.filter(filterAll)
			.take(localChannels.size.toLong())
			.toList()
			.toObservable()

		// toList emits a list even when there were no local channels, so the remote stage always
		// starts. The whole chain runs on io and delivers on the main thread.
		val getSnapshotsOfRemoteChannelsObservable = getSnapshotsOfLocalChannelsObservable
			.flatMap {
				Observable
					.fromIterable(remoteChannels)
					.concatMap { channel -> takeSnapshot(channel) }
					.filter(filterAll)
					.take(remoteChannels.size.toLong())
			}
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())

		getSnapshotsOfRemoteChannelsObservable
			.subscribe(
				{ },
				{ e ->
					if (!emitter.isDisposed) emitter.onError(e)
				},
				Action {
					if (!emitter.isDisposed) emitter.onSuccess(true)
				}
			)
			.disposedBy(disposables)
	}

	/**
	 * Rejects a null or negative index and any index above the channel count. The same
	 * first-per-index filter as getAllSnapshots keeps a single result.
	 */
	private fun getChannelSnapshot(emitter: SingleEmitter<Any>, channelIndex: Int?) {
		val images: ArrayList<Int> = ArrayList()
		if (channelIndex == null || channelIndex < 0 || channelIndex > _channels.size) {
			emitter.onError(IllegalArgumentException("Invalid channel index"))
			return
		}

		val filterOne = Predicate<Pair<Int?, Bitmap?>> { snapshot ->
			return@Predicate (snapshot.first?.let {
				val neverContained = !images.contains(it)
				when (neverContained) {
					true -> images.add(it)
					else -> {}
				}
				neverContained
			}) == true
		}

		// A local channel is matched by its own index field first. Any other index is matched
		// against a remote channel's own index field.
		val channel = when {
			localChannels.any { it.index == channelIndex } ->
				localChannels.first { it.index == channelIndex }
			else -> {
				remoteChannels.firstOrNull { it.index == channelIndex }
			}
		}

		// When no channel matches, or the channel has no camera, listOfNotNull yields an empty
		// source. It completes at once and true is still emitted.
		Observable.fromIterable(listOfNotNull(channel))
			.flatMap { takeSnapshot(it) }
			.filter(filterOne)
			.take(1)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ },
				{ e ->
					if (!emitter.isDisposed) emitter.onError(e)
				},
				Action {
					if (!emitter.isDisposed) emitter.onSuccess(true)
				}
			)
			.disposedBy(disposables)
	}

	/**
	 * Returns a bitmap "image" from the provided video channel
	 *
	 * @param channel Video channel
	 * @return [Observable] that can provide a [Pair] with an [Int] that represents a [ChannelStream]
	 * `index` and the generated [Bitmap] object, can also be `null` if the snapshot couldn't be generated
	 */
	fun takeSnapshot(
		channel: ChannelStream
	): Observable<Pair<Int?, Bitmap?>> = snapshot(channel)
		.onErrorResumeNext { Observable.just(Pair<Int?, Bitmap?>(null, null)) }
		.doOnNext { channel.snapshot = it.second }

	/**
	 * Built under the channel lock: the played time when checkPlayedTime is set, the record files
	 * from one hour before to one hour after startTime, and, when checkHasMediaFile is set, the
	 * current playback time plus whether records exist from 1 to 10 minutes after it. Example: a
	 * current time of T checks T + 60,000 to T + 600,000 ms.
	 */
	private fun fetchDevicePlayInfo(
		channel: ChannelStream,
		startTime: Long,
		checkHasMediaFile: Boolean,
		checkPlayedTime: Boolean
	): DevicePlayInfo {
		return synchronized(channel) {
			val timeSection = if (checkPlayedTime)
				playbackPlayedTime(channel)
			else null
			val mediaFiles = fetchRecordEvents(
				channel,
				startTime - ONE_HOUR,
				startTime + ONE_HOUR
			)
			val times = when {
				// The else branch leaves both values null, so DevicePlayInfo gets nulls for the
				// record check and the current time.
				checkHasMediaFile == true -> {
					val currentTime = playbackCurrentTime(channel)
					Pair(
						hasRecordsInRange(
							channel.index,
							currentTime + BEFORE_TIME,
							currentTime + AHEAD_OF_TIME
						),
						currentTime
					)
				}
				else -> null to null
			}

			DevicePlayInfo(timeSection, times.second, times.first, mediaFiles)
		}
	}

    /**
     * The device mode is set to the stream type matching the channel's playback quality, HIGH or
     * LOW, before querying. A failed query is logged and returns an empty list rather than
     * throwing.
     */
    private fun fetchRecordEvents(channel: ChannelStream, startTime: Long, endTime: Long): List<EventRecord> {
        val events = mutableListOf<EventRecord>()
        val startTimeConverted = startTime.toNET_TIME()
        val endTimeConverted = endTime.toNET_TIME()
        val record = Array(MAX_EVENTS) { NET_RECORDFILE_INFO() }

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
            MAX_EVENTS,
            RECORDS_TIMEOUT,
            true
        )

        if (!result) {
            val lastError = INetSDK.GetLastError()
            Timber.e("FETCH RECORDS ERROR - channel: ${channel.index} - lastError: $lastError (${NetSDKError.from(lastError)})")
            return emptyList()
        }

        // All 500 slots are scanned. Slots whose start year is 0 were not filled and are skipped,
        // as are record types EventType.fromRecordType maps to null.
        for (i in 0 until MAX_EVENTS) {
            if (record[i] == null) {
                continue
            }
            if (record[i].starttime.dwYear != 0L) {
                val startEvent = record[i].starttime.toCalendar().timeInMillis
                val endEvent = record[i].endtime.toCalendar().timeInMillis
                val eventType = EventType.fromRecordType(record[i].nRecordFileType)

                if (eventType != null) {
                    events.add(EventRecord(startEvent, endEvent, eventType))
                }
            }
        }

        return events
    }

    /**
     * The answer comes through the BOOL_RET object filled by QueryRecordTime, with a 3-second
     * timeout.
     */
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

    /**
     * Queries every month of month.year, making at most two attempts per month. Each flag byte
     * equal to 1 marks that day, 1-based. Example: flag[0] and flag[14] set give days 1 and 15.
     * Months with no marked day are left out, and a month whose attempts all fail is skipped
     * silently.
     */
    private fun getDaysRecorded(
        month: YearMonth,
        channelIndex: Int,
    ): List<HighlightDatesModel> {
        val daysList: MutableList<HighlightDatesModel> = mutableListOf()
        val recordStatus = NET_RECORD_STATUS()
        val netTime = NET_TIME()
        netTime.dwYear = month.year.toLong()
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
     * Each request gets a new id, and the SnapshotCommand runs when the chain is subscribed. Only
     * a reply with that id and the login handle captured now is accepted, so a reply from a later
     * login is ignored. The first match ends the wait, and no match within 5 s, or 90 s for
     * vehicle devices, raises a timeout. The bitmap can be null when the device sent no usable
     * picture.
     */
    private fun snapshot(channel: ChannelStream): Observable<Pair<Int?, Bitmap?>> {
        val session = connection.getLoginId
        val id = bitmapId++
        return publisher
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(SnapshotCommand(channel, this, id))
            .filter { it.first == id && it.third == session }
            .take(1)
            .timeout(
                if (_videoDeviceModel.isVehicle) MVD_THUMBNAIL_TIMEOUT
                else THUMBNAIL_TIMEOUT,
                TimeUnit.MILLISECONDS
            )
            .map { Pair<Int?, Bitmap?>(channel.index, it.second) }
    }

    /**
     * Scale is applied only when it is not 1, and translation only when either axis is non-zero.
     * The player's resulting translate and scale are copied back into params, and IVS drawing is
     * turned off while zoomed. Example: scale 2 with no translation calls PLAYScale once and
     * returns the scale the player reports.
     */
    private fun zoom(params: ScaleParams, channel: ChannelStream): ScaleParams {
        synchronized(channel) {
            if (params.scale != 1.0f) {
                IPlaySDK.PLAYScale(channel.sdkPort, params.scale, 0)
            }

            if (params.translateX != 0.0f || params.translateY != 0.0f) {
                IPlaySDK.PLAYTranslate(channel.sdkPort, params.translateX, params.translateY, 0)
            }

            params.translateX = IPlaySDK.PLAYGetTranslateX(channel.sdkPort, 0)
            params.translateY = IPlaySDK.PLAYGetTranslateY(channel.sdkPort, 0)
            params.scale = IPlaySDK.PLAYGetScale(channel.sdkPort, 0)
            IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 0)

            return params
        }
    }

    /**
     * Back to the identity transform. IVS drawing, turned off by zoom, comes back when the setting
     * is enabled.
     */
    private fun resetZoom(channel: ChannelStream) {
        synchronized(channel) {
            IPlaySDK.PLAYSetIdentity(channel.sdkPort, 0)
            if (SettingsManager.isIvsDrawingEnabled()) {
                IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 1)
            }
        }
    }

    /**
     * Copies these 14 fields in place. Fields not listed, such as id, deviceId and multiboxes,
     * keep their values. The channel list is assigned by reference, not copied.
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

    /**
     * The SDK fills strConfig in place through the one-element array. A failed RTSP read becomes
     * null instead of failing the method.
     */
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

        // Only NET_NOT_AUTHORIZED keeps its identity. Every other failure becomes DEFAULT_ERROR, a
        // pattern repeated in the readers below.
        if (!result) {
            val lastError = INetSDK.GetLastError()
            if (NetSDKError.from(lastError) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
            } else {
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }
        }

        val rtspInfo = runCatching {
            getRTSPInfo()
        }.getOrNull()

        return PortsInfoModel(
            maxNumberConnections = strConfig.wTcpMaxConnectNum.toString(),
            tcpPorts = strConfig.wTcpPort.toString(),
            httpPorts = strConfig.wHttpPort.toString(),
            httpsPorts = strConfig.wHttpsPort.toString(),
            rtspPorts = rtspInfo
        )
    }

    /**
     * Reads the Network configuration and takes only the first interface. The first and last DNS
     * entries become primary and secondary, and the MAC is upper-cased with Locale.ROOT.
     */
    private fun getIPV4Info(): Ipv4InfoModel {
        var ipv4Info: Ipv4InfoModel

        val config = CFG_NETWORK_INFO()

        val result = getNewDeviceConfig("Network", config, getLoginId, -1, 3000)
        if (result) {
            ipv4Info = Ipv4InfoModel(
                isIPV4DhcpEnabled = config.stuInterfaces.first().bDhcpEnable,
                ipAddressIPV4 = config.stuInterfaces.first().szIP.toStringRemovingUnknownChars(),
                submaskIPV4 = config.stuInterfaces.first().szSubnetMask.toStringRemovingUnknownChars(),
                gatewayIPV4 = config.stuInterfaces.first().szDefGateway.toStringRemovingUnknownChars(),
                primaryDNSIPV4 = config.stuInterfaces.first().szDnsServers.first().toStringRemovingUnknownChars(),
                secondaryDNSIPV4 = config.stuInterfaces.first().szDnsServers.last().toStringRemovingUnknownChars(),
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

    /**
     * The prefix length is returned as the IPv6 submask, as a decimal string.
     */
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
            ipAddressIPV6 = ipv6Config.szHostIP.toStringRemovingUnknownChars(),
            gatewayIPV6 = ipv6Config.szGateWay.toStringRemovingUnknownChars(),
            submaskIPV6 = ipv6Config.dwPreFix.toString(),
            primaryDNSIPV6 = ipv6Config.szPrimaryDns.toStringRemovingUnknownChars(),
            secondaryDNSIPV6 = ipv6Config.szSecondDns.toStringRemovingUnknownChars()
        )
    }

    /**
     * Reads both the WLan and Network configurations. Only the WLan result decides success; the
     * Network result matters only for the MAC lookup.
     */
    private fun getWlanInfo(): WlanInfoModel {

        // Network attributes
        val wlanAttributes = CFG_NETAPP_WLAN()
        val networkInfo = CFG_NETWORK_INFO()

        // Read the WLan and Network configurations into wlanAttributes and networkInfo
        val defaultError: () -> Nothing = {
            throw NetSDKException(NetSDKError.DEFAULT_ERROR)
        }
        val success =
            getNewDeviceConfig("WLan", wlanAttributes, getLoginId, -1, 3000)
        getNewDeviceConfig("Network", networkInfo, getLoginId, -1, 3000)

        // First wlan interface reported by the device
        val wlanInfo = wlanAttributes.stuWlanInfo.firstOrNull() ?: defaultError()

        // Fail when the WLan configuration could not be read
        if (!success) defaultError()

        // Call the functions to parse all characters
        val ssidWifi = wlanInfo.szSSID.toStringRemovingUnknownChars()
        // SSID, address, mask and gateway come from the first wlan entry.
        val ipAddress = wlanInfo.stuNetwork.szIPAddress.toStringRemovingUnknownChars()
        val subnet = wlanInfo.stuNetwork.szSubnetMask.toStringRemovingUnknownChars()
        val gateway = wlanInfo.stuNetwork.szDefaultGateway.toStringRemovingUnknownChars()

        // Find the mac address according to the wlan0 interface
        val macAddress = networkInfo
            .stuInterfaces
            .firstOrNull {
                // The MAC is taken from the interface named wlan0 in the Network configuration,
                // and is null when none has that name.
                it.szName.toStringRemovingUnknownChars() == "wlan0"
            }
            ?.szMacAddress?.toStringRemovingUnknownChars()?.uppercase(Locale.getDefault())

        return WlanInfoModel(
            ssidWlan = ssidWifi,
            gatewayWlan = gateway,
            ipAddressWlan = ipAddress,
            submaskWlan = subnet,
            macAddress = macAddress
        )
    }

    /**
     * Puts the interface name wlan0 into the request, then maps each access point the device
     * returns to a NetworkInfoModel with an empty password, its signal strength, and the security
     * protocol and encryption algorithm decoded from the device's codes.
     */
    private fun getNetworkInfoList(): List<NetworkInfoModel> {
        val networkInfoList = mutableListOf<NetworkInfoModel>()
        val inputParams = NET_IN_WLAN_ACCESSPOINT()
        val outputParams = NET_OUT_WLAN_ACCESSPOINT()
        val wlanName = "wlan0".toByteArray()
        System.arraycopy(wlanName, 0, inputParams.szName, 0, wlanName.size)

        // 25: query of the available wlan access points
        val result = INetSDK.QueryDevInfo(
            connection.getLoginId,
            25,
            inputParams,
            outputParams,
            null,
            10000
        )

        if (result) {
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
            val error = NetSDKError.from(INetSDK.GetLastError())
            Timber.tag(LIBRARY_TAG).d("Get wifi Error: 0x${error.code.toHexString().uppercase()} ($error)")
            // The real error is only logged. Callers always receive DEFAULT_ERROR.
            throw NetSDKException(NetSDKError.DEFAULT_ERROR)
        }

        return networkInfoList
    }

    /**
     * The security type is derived from the model's auth mode and encryption algorithm. SSID and
     * password bytes are copied into the fixed arrays, the password into both the WPA key field
     * and the first key slot.
     */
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
        val ssidChars = networkInfo.ssid.toByteArray()
        val passChars = networkInfo.password.toByteArray()
        System.arraycopy(ssidChars, 0, wifiConfig.szSSID, 0, ssidChars.size)
        System.arraycopy(passChars, 0, wifiConfig.szWPAKeys, 0, passChars.size)
        System.arraycopy(passChars, 0, wifiConfig.szKeys[0], 0, passChars.size)

        // 21: wlan configuration command
        val result = INetSDK.SetDevConfig(
            connection.getLoginId,
            21,
            -1,
            arrayOf(wifiConfig),
            10000
        )
        // Success signals the emitter when one was given. Failure throws, and the dispatcher
        // reports it.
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

    /**
     * Returns the RTSP port as a string. getPortsInfo turns any exception from here into null.
     */
    private fun getRTSPInfo(): String {
        val rtspInfoOut = CFG_RTSP_INFO_OUT()

        return if (
            getNewDeviceConfig(
                "RTSP",
                rtspInfoOut,
                getLoginId,
                -1,
                3000
            )
        ) {
            rtspInfoOut.nPort.toString()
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

    /**
     * Finds the server entry whose type string equals the fixed name and builds the host name by
     * appending a fixed suffix to its domain. An empty domain gives a null URL and IP.
     * getNetworkInfo turns any exception from here into null.
     */
    private fun getDDNSInfo(): DdnsInfoModel {
        val channel = 0
        val multiDdnsOut = SDKDEV_MULTI_DDNS_CFG()
        val ret = IntegerWrapper(0)
        // 12: multi DDNS server configuration command
        val success = INetSDK.GetDevConfig(
            connection.getLoginId,
            12,
            channel,
            arrayOf(multiDdnsOut),
            ret.value,
            3000
        )

        if (success) {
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

    /**
     * The five sections are read independently, each exception turned into null. An error is
     * thrown only when all five are null, and GetLastError then reports whatever the last SDK call
     * left, the DDNS read being last.
     */
    private fun getNetworkInfo(): DeviceNetworkInfo {
        val ipV4Info = kotlin.runCatching { getIPV4Info() }.getOrNull()
        val ipV6Info = kotlin.runCatching { getIPV6Info() }.getOrNull()
        val ports = kotlin.runCatching { getPortsInfo() }.getOrNull()
        val wlan = kotlin.runCatching { getWlanInfo() }.getOrNull()
        val ddns = kotlin.runCatching { getDDNSInfo() }.getOrNull()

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

    /**
     * Below Android Q the finished file is passed to FileManager.saveRecordLegacy and that result
     * is emitted. From Q up the file name itself is emitted. The data type sent to the SDK also
     * depends on the same check.
     */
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

        val downloadCallback: CB_fTimeDownLoadPosCallBack =
            CB_fTimeDownLoadPosCallBack { lPlayHandle, dwTotalSize, dwDownLoadSize, index, recordFileInfo ->
                // A downloaded size of -1 signals the end of the download
                if (dwDownLoadSize == -1) {
                    // Completion is signalled only from the SDK callback, on an SDK thread, after
                    // this method has returned.
                    if (!emitter.isDisposed) {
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

        // A zero handle means the download never started, and the SDK error is signalled straight
        // away. The returned handle is not kept.
        if (INetSDK.DownloadByDataType(connection.getLoginId, inParam, outParam, 5000) == 0L) {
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

    //region Storage

    private fun storageDeviceInfo(): ArrayList<VideoDeviceStorage> {
        // Cameras report SD cards through getSdCardInfo. Recorders query disk state, then up to 8
        // storage names, then details per name. NET_NOT_AUTHORIZED from the state query is thrown,
        // while other failures return an empty list.
        synchronized(this) {
            val storageBuffer = arrayListOf<VideoDeviceStorage>()

            val storageList: ArrayList<VideoDeviceStorage>

            if (getVideoType == VideoType.CAMERA) {
                storageList = getSdCardInfo()
            } else {
                val storageDeviceName: Array<SDK_STORAGE_DEVICE_NAME> =
                    Array(8) { SDK_STORAGE_DEVICE_NAME() }

                val stuDevState = SDK_HARDDISK_STATE()

                val resultQueryDevState: Boolean =
                    INetSDK.QueryDevState(getLoginId, 4, stuDevState, 5000)

                if (resultQueryDevState) {
                    // countWrapper.value is passed as a plain Int, so the wrapper still holds 8
                    // and getHardDiskInfo walks all 8 slots, skipping empty names.
                    val countWrapper = IntegerWrapper(storageDeviceName.size)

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
                        val error: NetSDKError = NetSDKError.from(INetSDK.GetLastError())

                        Timber.tag(TAG).e(error.toString())

                        return storageBuffer
                    }
                } else {
                    if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                        throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
                    }

                    return storageBuffer
                }
            }

            storageBuffer.addAll(storageList)

            return storageBuffer
        }
    }

    //endregion

    //region SD Card

    private fun getSdCardInfo(): ArrayList<VideoDeviceStorage> {
        // A failed query returns an empty list silently. Each storage entry gets status, operation
        // type from its first partition, used and total bytes summed over its partitions, and
        // number i + 1. Example: partitions of 16,000 and 16,000 bytes with 4,000 and 0 used give
        // total 32,000 and free 28,000.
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
                val storageOpStatus =
                    StorageOperationType.getSDCardOperationType(item.stuPartitionInfo[0].emType)

                var usedBytes = 0.0
                var totalBytes = 0.0

                for (partition in 0 until partitionNumber) {
                    val partitionInfo: NET_STORAGE_PARTITION_INFO = item.stuPartitionInfo[partition]
                    totalBytes += partitionInfo.dTotalBytes
                    usedBytes += partitionInfo.dUsedBytes
                }

                val sdCard = VideoDeviceStorage(
                    "",
                    StorageStatus.from(status),
                    StorageOperationType.from(storageOpStatus),
                    (totalBytes - usedBytes).toLong(),
                    totalBytes.toLong(),
                    i + 1,
                    true,
                    String(item.szName).removeNullChars()
                )

                sdCardList.add(sdCard)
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

        // The names array and stDisks are read with the same slot number, so slot i of each must
        // describe the same disk.
        for (i in 0 until retCount.value) {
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

            if (!result) {
                val error: NetSDKError = NetSDKError.from(INetSDK.GetLastError())

                Timber.tag(TAG).e(error.toString())

                continue
            }

            // Second byte of dwStatus holds the operation type, lowest byte the disk status
            val actionType: Int = devState.stDisks[i].dwStatus shr 8 and 0xFF
            val status: Int = devState.stDisks[i].dwStatus and 0xFF

            // Disks with a negative physical number are left out. On connections that do not
            // report a new baseline version, disk numbers are shifted up by 1.
            if (pstuNamesData.nPhysicNo >= 0) {
                val diskIndexOffset: Int = if (!connection.isNewBaselineVersion()) {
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
                        diskIndexOffset + devState.stDisks[i].bDiskNum,
                        false,
                        pstuNamesData.szName.toCleanString()
                    )
                )
            }
        }

        return hardDiskInfo
    }

    /**
     * Reads the storage device by partitionName, then formats each partition in order until it
     * meets one with an empty file system name, using that partition's file system. The first
     * failure throws, and partitions already formatted stay formatted. True is emitted only after
     * the loop.
     */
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

            if (!success) {
                val error = NetSDKError.from(INetSDK.GetLastError())

                throw NetSDKException(netSDKError = error)
            }

            val stuPartitions: Array<SDK_STORAGE_PARTITION> = sdkDevice.stuPartitions

            for (partition in stuPartitions) {
                val partitionFileSystem = String(partition.szFileSystem).removeNullChars()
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

                if (formatResult) {
                    continue
                }

                val error = NetSDKError.from(INetSDK.GetLastError())

                throw NetSDKException(netSDKError = error)
            }

            emitter.onSuccess(true)
        }
    }

    //endregion

    //region Camera Settings

    private fun getImageColorInfo(channelIndex: Int): AV_CFG_ChannelVideoColor {
        // Reads the VideoColor configuration for one channel through a 10,240-char buffer.
        // NET_NOT_AUTHORIZED keeps its identity, and other failures become GET_CHANNEL_INFO_ERROR.
        val imageColor = AV_CFG_ChannelVideoColor()

        if (!getNewDeviceConfig(
                "VideoColor",
                imageColor,
                getLoginId,
                channelIndex,
                10240
            )
        ) {
            if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
            }

            throw NetSDKException(netSDKError = NetSDKError.GET_CHANNEL_INFO_ERROR)
        }

        return imageColor
    }

    /**
     * Write counterpart of getImageColorInfo, reporting SET_CONFIG_ERROR for failures other than
     * authorization.
     */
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
            if (NetSDKError.from(INetSDK.GetLastError()) == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(netSDKError = NetSDKError.NET_NOT_AUTHORIZED)
            }

            throw NetSDKException(netSDKError = NetSDKError.SET_CONFIG_ERROR)
        }
    }

    //endregion

    //region Channel Name

    private fun setChannelName(channelIndex: Int, newChannelName: String): Boolean {
        // The new name's bytes are copied into szName as they are. The ChannelTitle configuration
        // is tried first; NET_NOT_AUTHORIZED is thrown, and any other failure falls back to the
        // legacy name table.
        synchronized(this) {
            val channelName = AV_CFG_ChannelName()

            val channelInputData = newChannelName.toByteArray()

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

                    // The legacy table has 32 bytes per channel for the larger of the channel
                    // count and 16. The title for channel 2 occupies bytes 64 to 95, and at most
                    // 32 bytes of szName are copied there.
                    channels =
                        Math.max(_videoDeviceModel.channels.size, 16)

                    channelDefaultTitle = ByteArray(channels * 32)

                    if (INetSDK.QueryChannelName(getLoginId, channelDefaultTitle, channels, 1000)) {
                        System.arraycopy(
                            channelName.szName,
                            0,
                            channelDefaultTitle,
                            channelIndex * 32,
                            minOf(channelName.szName.size, 32)
                        )

                        // The whole table is written back, so every other channel's title is sent
                        // with the values just read.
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

            return result
        }
    }

    /**
     * Reads the ChannelTitle configuration and returns its name with unknown characters removed.
     */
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
        // Reads the channel's Encode configuration, then asks for capabilities computed from that
        // same configuration, so the pair is consistent.
        val encoderInfo = CFG_ENCODE_INFO()

        val result = getNewDeviceConfig(
            "Encode",
            encoderInfo,
            getLoginId,
            channelIndex,
            10240
        )

        if (result) {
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

    /**
     * The configuration is packed into JSON text in a 10,240-char buffer, encoded as UTF-8 bytes,
     * and sent with the channel id as a capability query. Packing and query failures map to the
     * same NetSDKException types.
     */
    private fun getChannelEncoderCaps(
        channelIndex: Int,
        encoderInfo: CFG_ENCODE_INFO
    ): NET_OUT_ENCODE_CFG_CAPS {
        val jBuf = CharArray(10240)

        val encoderCapsInput = NET_IN_ENCODE_CFG_CAPS()
        val encoderCapsOutput = NET_OUT_ENCODE_CFG_CAPS()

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

    /**
     * Returns true on success and otherwise throws, so callers never receive false.
     */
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

    /**
     * The whole char array is encoded, trailing NUL characters included, and the ByteBuffer's
     * backing array is returned.
     */
    private fun getEncoderBytes(chars: CharArray): ByteArray {
        val charBuffer = CharBuffer.allocate(chars.size)
        charBuffer.put(chars)
        charBuffer.flip()

        return Charset.forName("UTF-8").encode(charBuffer).array()
    }

    //endregion

    //region Device Maintenance

    private fun rebootDevice(): Boolean {
        // Returns the SDK's result without reading GetLastError.
        synchronized(this) {
            return INetSDK.RebootDev(getLoginId)
        }
    }

    //endregion

    //region Firmware Update

    private fun checkUpdate() {
        // The connection's product check runs before the cloud query. A failed query throws
        // NET_NOT_AUTHORIZED or a CHECK_FAIL FirmwareUpdateException.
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
                throw NetSDKException(netSDKError = NetSDKError.from(error.code))
            }

            throw FirmwareUpdateException(firmwareUpdateState = FirmwareUpdateStatus.CHECK_FAIL)
        }

        // The new version text is read as a date whose order depends on the third character, and
        // only its leading date part is parsed. An update counts as available only when the stored
        // build date is strictly earlier, and a missing build date means none.
        val newVersion = String(stuCkeckUpgraderOutParam.szNewVersion, Charset.forName("UTF-8"))

        // The new version date may come either day-first or year-first
        val dateFormat: String = if (newVersion[2] == '-') DATE_FORMAT_2 else DATE_FORMAT_1

        val newVersionDate = SimpleDateFormat(dateFormat, Locale.getDefault()).parse(newVersion)

        val current = _videoDeviceModel.buildDate?.let { SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault()).parse(it) }

        val hasUpdateAvailable: Boolean = if (current != null) current.before(newVersionDate) else false

        // Stored on the model, so EXECUTE_UPDATE and callers of getVideoDeviceModel can read it.
        _videoDeviceModel.firmwareUpdateInfo = FirmwareUpdateInfo(
            stuCkeckUpgraderOutParam.szOldVersion,
            stuCkeckUpgraderOutParam.szNewVersion,
            stuCkeckUpgraderOutParam.szPackageURL,
            stuCkeckUpgraderOutParam.szPackageID,
            stuCkeckUpgraderOutParam.szCheckSum,
            hasUpdateAvailable = hasUpdateAvailable
        )
    }

    //endregion

    private fun getUpdateState(isInPolling: Boolean = false): FirmwareUpdateStatus {
        // On SDK failure a substitute state is written instead of throwing: -2 when polling, 0
        // otherwise. FirmwareUpdateStatus.from maps it like any device answer. Every call in this
        // class uses the default false.
        val pInParam = NET_IN_GET_CLOUD_UPGRADER_STATE()
        val pOutParam = NET_OUT_GET_CLOUD_UPGRADER_STATE()


        if (!INetSDK.GetCloudUpgraderState(getLoginId, pInParam, pOutParam, 2000)) {
            val error = NetSDKError.from(INetSDK.GetLastError())
            Timber.tag("VIDEO_DEVICE").e("${_videoDeviceModel.name} getUpdateState error. Last error: $error")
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
        // The status is read before executing and is used only when execution fails.
        val status = getUpdateState()


        val upgraderInfo = NET_CLOUD_UPGRADER_INFO()
        upgraderInfo.szCheckSum = firmwareUpdateInfo.checksum
        upgraderInfo.szPackageID = firmwareUpdateInfo.packageId
        upgraderInfo.szPackageURL = firmwareUpdateInfo.packageUrl

        val pInParam = NET_IN_EXECUTE_CLOUD_UPGRADER()
        pInParam.nWay = 0
        pInParam.stInfo = upgraderInfo
        pInParam.szNewVersion = firmwareUpdateInfo.newVersion

        val pOutParam = NET_OUT_EXECUTE_CLOUD_UPGRADER()

        if (!INetSDK.ExecuteCloudUpgrader(getLoginId, pInParam, pOutParam, 10000)) {
            val error = NetSDKError.from(INetSDK.GetLastError())
            Timber.tag("VIDEO_DEVICE").e("${_videoDeviceModel.name} executeUpdate error. Last error: $error")
            // The throw inside finally runs whatever the product check does, so NO_UPDATE is
            // always what the caller gets on this path.
            if (status == FirmwareUpdateStatus.NO_UPDATE) {
                // Whatever the product check does, the result is always NO_UPDATE
                try {
                    connection.checkIfIsPelretraProduct(false)
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    throw FirmwareUpdateException(FirmwareUpdateStatus.NO_UPDATE)
                }
            }

            if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                throw NetSDKException(NetSDKError.from(error.code))
            }

            throw FirmwareUpdateException(FirmwareUpdateStatus.UNKNOWN)
        }

        return true
    }

    /**
     * Fetches the named configuration as text into a buffer of nBufferLen chars, with a fixed
     * 10-second timeout, and parses it into cmdObject. False means either the fetch or the parse
     * failed, and only a failed fetch is logged.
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
        // Packs cmdObject into zero-filled text and sends it. A packing failure returns false
        // without contacting the device, so a caller's GetLastError then reflects an earlier call.
        var bRet = false
        val nError = IntegerWrapper(0)
        val error = IntegerWrapper(0)
        val strBuffer = CharArray(nBufferLen)
        for (i in 0 until nBufferLen) {
            strBuffer[i] = '\u0000'
        }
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

    /**
     * Needs both the device clock and its NTP configuration. Either failing throws, keeping
     * NET_NOT_AUTHORIZED and turning anything else into DEFAULT_ERROR.
     */
    @Throws(NetSDKException::class)
    private fun getDeviceTime(): DahuaDeviceTimeModel {
        synchronized(this) {
            val stTimeOld = NET_TIME()

            val stNTPInfo = CFG_NTP_INFO()

            if (!INetSDK.QueryDeviceTime(getLoginId, stTimeOld, 5000)) {
                val error = NetSDKError.from(INetSDK.GetLastError())
                if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                    throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }

            if (!getNewDeviceConfig("NTP", stNTPInfo, getLoginId, -1, 10 * 1024)) {
                val error = NetSDKError.from(INetSDK.GetLastError())
                if (error == NetSDKError.NET_NOT_AUTHORIZED){
                    throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)
            }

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

    /**
     * A null calendar sends the phone's current time. After success updateTimeDifference refreshes
     * the offset used by getCurrentTime.
     */
    private fun setDeviceTime(dateTime: Calendar?) {
        synchronized(this) {
            val hDeviceHandle = getLoginId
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

    /**
     * Tries the NTP configuration first and, if that write fails, the legacy SDKDEV_NTP_CFG
     * command. Both use port 123, the standard NTP port, an update interval of 60 and the given
     * time zone. The time offset is refreshed after whichever succeeds.
     */
    private fun setDeviceNtp(ntpEnable: Boolean, timeZone: Int) {
        val ntpAddress = "a.st1.ntp.br"
        val ntpsAddress = ntpAddress.toByteArray()

        val stConf = CFG_NTP_INFO()
        stConf.bEnable = ntpEnable
        stConf.emTimeZoneType = timeZone
        System.arraycopy(ntpsAddress, 0, stConf.szAddress, 0, ntpsAddress.size)
        stConf.nPort = 123
        stConf.nUpdatePeriod = 60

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
        updateTimeDifference()
    }

    private fun updateTimeDifference() {
        // Blocks the calling thread for one second before asking the connection to recompute the
        // offset.
        Thread.sleep(1_000)
        connection.updateTimeDifference()
    }

    /**
     * Subscribe to gps callback
     */
    @Throws(NetSDKException::class)
    private fun subscribeGpsCallback(dataCallback: (Pair<String, GpsInfo>) -> Unit, callbackEmitter: PublishSubject<Boolean>): Boolean {
        // The GPS callback is registered through a static SDK call. Each packet is attributed by
        // login handle through VideoManager, so data still carries the id of the device that sent
        // it. The subject receives true for every packet, even when no device matches.
        INetSDK.SetSubcribeGPSCallBack { lLoginId, stuGpsInfo ->
            callbackEmitter.onNext(true)
            VideoManager.getDeviceByLoginId(lLoginId)?.getDeviceId?.let {
                dataCallback(
                    Pair(
                        it, GpsInfo(
                            longitude = stuGpsInfo.longitude,
                            latitude = stuGpsInfo.latidude,
                            height = stuGpsInfo.height,
                            speed = stuGpsInfo.speed,
                            antennaState = stuGpsInfo.antennaState,
                        )
                    )
                )
            }
        }
        // The subscription fails with the SDK's last error, rebuilt from its code.
        if (!INetSDK.SubcribeGPS(getLoginId, true, 3000, 3)) {
            val error = NetSDKError.from(INetSDK.GetLastError())
            throw NetSDKException(NetSDKError.from(error.code))
        }
        return true
    }

    @Throws(NetSDKException::class)
    private fun unsubscribeGpsCallback(): Boolean {
        // Turns GPS delivery off for this login, throwing the SDK error when refused.
        if (!INetSDK.SubcribeGPS(getLoginId, false, 0, 0)) {
            val error = NetSDKError.from(INetSDK.GetLastError())
            throw NetSDKException(NetSDKError.from(error.code))
        }
        return true
    }

    @Throws(NetSDKException::class)
    private fun getAlarmOutputsState() {
        // Local outputs are read first, and a failure there throws before any multibox output is
        // read.
        getLocalAlarmOutputState()
        getMultiboxOutputState()
    }

    /**
     * Get Multibox states
     */
    private fun multiboxInputsAndOutputs(returnMultiboxError: Boolean = true) {
        // Probes box numbers 0 to 3. A box reporting no inputs and no outputs is removed, and a
        // box with either is added when missing and has its input and output lists resized. A
        // failed query removes the box, throwing NET_NOT_AUTHORIZED only when returnMultiboxError
        // is set. The list is sorted by box index at the end.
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
                    // A box counts as present when it reports at least one input or output.
                    val hasMultibox = stuCaps.nAlarmInCount > 0 || stuCaps.nAlarmOutCount > 0
                    if (!hasMultibox) {
                        _videoDeviceModel.multiboxes?.removeAll { it.index == i }
                        continue
                    } else {
                        val isMultiboxMissing =
                            _videoDeviceModel.multiboxes?.all { it.index != i } ?: false
                        if (isMultiboxMissing) {
                            _videoDeviceModel.multiboxes?.add(
                                MultiboxModel(
                                    i
                                )
                            )
                        }
                        numberOfMultibox++
                    }
                    // Updates use the list position of the box for channel i.
                    val multiboxPosition = _videoDeviceModel.multiboxes?.indexOfFirst { it.index == i } ?: 0
                    updateMultiboxInputs(_videoDeviceModel, stuCaps.nAlarmInCount, multiboxPosition)
                    updateMultiboxOutputs(_videoDeviceModel, stuCaps.nAlarmOutCount, multiboxPosition)
                }
            } else {
                _videoDeviceModel.multiboxes?.removeAll { it.index == i }

                val error = NetSDKError.from(INetSDK.GetLastError())

                Timber.tag("VIDEO_DEVICE").e("Error on get multiboxes. Last error: 0x%X (%s)", error.code, error)

                if (error == NetSDKError.NET_NOT_AUTHORIZED) {
                    if (returnMultiboxError) {
                        throw NetSDKException(NetSDKError.from(error.code))
                    }
                }
            }
        }

        _videoDeviceModel.multiboxes?.sortBy { it.index }
    }

    /**
     * When the stored input count differs from the device's, the list is rebuilt with indexes from
     * 0, names numbered from 1 and false states. Example: 4 reported and 2 stored gives 4 new
     * inputs named 1 to 4. When the counts match, existing entries are kept and only blank names
     * are filled.
     */
    private fun updateMultiboxInputs(device: VideoDeviceModel, numberOfMultiboxInputs: Int, multiboxIndex: Int) {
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

    /**
     * Same rule as updateMultiboxInputs for outputs. Rebuilt entries get fixed initial values and
     * the MULTIBOX output type.
     */
    private fun updateMultiboxOutputs(
        currentDeviceClone: VideoDeviceModel,
        numMultiboxOutputs: Int,
        index: Int
    ) {
        val hasCorrectOutputNumber: Boolean =
            currentDeviceClone.multiboxes?.get(index)?.outputs?.size == numMultiboxOutputs

        if (!hasCorrectOutputNumber) {
            currentDeviceClone.multiboxes?.get(index)?.outputs?.clear()
            for (i in 0 until numMultiboxOutputs) {
                val name =
                    GuardianApplication.applicationContext()
                        .getString(R.string.alarm_output_indexed, i + 1)
                currentDeviceClone.multiboxes?.get(index)?.outputs
                    ?.add(
                        GenericOutputAlarm(
                            i,
                            name,
                            0,
                            1,
                            0,
                            AlarmOutputType.MULTIBOX
                        )
                    )
            }
        } else {
            currentDeviceClone.multiboxes?.get(index)?.outputs?.forEach {
                if (it.name.isNullOrBlank()) {
                    it.name = GuardianApplication.applicationContext()
                        .getString(R.string.alarm_output_indexed, it.index + 1)
                }
            }
        }
    }

    /**
     * Reads ExAlarmOut for six outputs per box, at channel output + 6 × box index. Example: box 2,
     * output 3 reads channel 15. Mode 1 gives state 1 and any other mode 0. A failed read sets
     * that output to -1 and throws, leaving the remaining outputs unread. Each box's outputs list
     * must hold at least six entries.
     */
    @Throws(NetSDKException::class)
    private fun getMultiboxOutputState() {
        synchronized(this) {
            _videoDeviceModel.multiboxes?.forEach {
                // Each multibox has 6 outputs, numbered consecutively across all multiboxes
                for (i in 0 until 6) {
                    val outputInfo = CFG_EXALARMOUTPUT_INFO()
                    val multboxOutputIndex =
                        i + (6 * it.index)
                    val nBufferLen = 10240
                    if (getNewDeviceConfig(
                            "ExAlarmOut", outputInfo,
                            getLoginId, multboxOutputIndex, nBufferLen
                        )
                    ) {
                        it.outputs[i].state = if (outputInfo.nOutputMode == 1) {
                            1
                        } else {
                            0
                        }
                    } else {
                        it.outputs[i].state = -1
                        throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
                    }
                }
            }
        }
    }

    /**
     * A state of 1 maps to mode 1 and any other value to 0. outputIndex is the ExAlarmOut channel
     * number, and the write's Boolean result is returned.
     */
    private fun sendMultiboxOutputCommand(outputIndex: Int, outputState: Int): Boolean {
        synchronized(this) {
            val outputInfo = CFG_EXALARMOUTPUT_INFO()
            outputInfo.nOutputMode =
                if (outputState == 1) 1
                else 0
            val nBufferLen = 10240
            return setNewDeviceConfig(
                "ExAlarmOut", outputInfo,
                getLoginId, outputIndex, nBufferLen
            )
        }
    }

    /**
     * The first query passes no array and is only checked for failure. numAlarmOut.value is a
     * plain Int copy, so the array is sized from the model's output count. Example: 3 outputs in
     * the model read 3 entries, written back by position, with -1 for a null entry. A failure of
     * the second query changes nothing.
     */
    @Throws(NetSDKException::class)
    private fun getLocalAlarmOutputState() {
        synchronized(this) {
            val numAlarmOut = IntegerWrapper(_videoDeviceModel.localAlarm?.outputs?.size ?: 0)
            if (!INetSDK.QueryIOControlState(
                    this.getLoginId, 2,
                    null, numAlarmOut.value, 3000
                )
            ) {
                throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
            }
            val alarmOut = Array(numAlarmOut.value) { ALARM_CONTROL() }
            if (INetSDK.QueryIOControlState(
                    this.getLoginId, 2,
                    alarmOut, numAlarmOut.value, 3000
                )
            ) {
                repeat(numAlarmOut.value) {
                    _videoDeviceModel.localAlarm?.outputs?.get(it)?.state =
                        alarmOut[it]?.state?.toInt() ?: -1
                }
            }
        }
    }

    /**
     * Sends one ALARM_CONTROL with the output index and state as shorts and returns the SDK
     * result.
     */
    private fun sendLocalAlarmOutputCommand(outputIndex: Int, outputState: Int): Boolean {
        synchronized(this) {
            val param = arrayOf(ALARM_CONTROL())
            param[0].index = outputIndex.toShort()
            param[0].state = outputState.toShort()
            return INetSDK.IOControl(this.getLoginId, 2, param)
        }
    }

    /**
     * Two steps, both needed. The account is initialized by IP with the MAC, user, password and
     * mail copied into fixed arrays, then device access is initialized with the same MAC, user and
     * password. Either failure logs the SDK code in hex and throws DEFAULT_ERROR.
     */
    @Throws(NetSDKException::class)
    private fun initDevice(initDeviceInfo: InitDeviceInfo) {
        val accountIn = NET_IN_INIT_DEVICE_ACCOUNT()
        val accountOut = NET_OUT_INIT_DEVICE_ACCOUNT()
        val mac = initDeviceInfo.deviceMac.toByteArray()
        val user = initDeviceInfo.user.toByteArray()
        val password = initDeviceInfo.password.toByteArray()
        val mail = initDeviceInfo.mail.toByteArray()
        System.arraycopy(mac, 0, accountIn.szMac, 0, mac.size)
        System.arraycopy(user, 0, accountIn.szUserName, 0, user.size)
        System.arraycopy(password, 0, accountIn.szPwd, 0, password.size)
        System.arraycopy(mail, 0, accountIn.szMail, 0, mail.size)
        accountIn.byPwdResetWay = 6
        val bRet = INetSDK.InitDevAccountByIP(
            accountIn, accountOut, 10 * 1000, initDeviceInfo.userIp,
            initDeviceInfo.deviceIp
        )
        if (bRet) {
            val accessIn = NET_IN_INIT_DEVICE_ACCESS()
            val accessOut = NET_OUT_INIT_DEVICE_ACCESS()
            System.arraycopy(mac, 0, accessIn.szMac, 0, mac.size)
            System.arraycopy(user, 0, accessIn.szUserName, 0, user.size)
            System.arraycopy(password, 0, accessIn.szPwd, 0, password.size)
            accessIn.byNetAccess = 2
            val bRet2 =
                INetSDK.InitDevAccess(
                    accessIn,
                    accessOut,
                    10 * 1000,
                    initDeviceInfo.userIp
                )
            if (!bRet2) {
                val netError = NetSDKError.from(INetSDK.GetLastError())
                Timber.tag("VIDEO_DEVICE").d("Init Error: 0x${netError.code.toHexString().uppercase(
                        Locale.ROOT
                    )} ($netError)")
                throw NetSDKException(NetSDKError.DEFAULT_ERROR)

            }
        } else {
            val netError = NetSDKError.from(INetSDK.GetLastError())
            Timber.tag("VIDEO_DEVICE").e("Init Error: 0x${netError.code.toHexString().uppercase(
                    Locale.ROOT
                )} ($netError)")
            throw NetSDKException(NetSDKError.DEFAULT_ERROR)
        }
    }

    /**
     * The start call returns a token and a count. One find call with offset 0 and that count
     * fetches everything, after which the search is closed and the first nFindInfoNum entries are
     * mapped. Any failure closes the search and maps no-record and empty-list results to
     * NO_EVENT_FOUND.
     */
    @Throws(NetSDKException::class)
    private fun getSMDEvents(eventParams: EventParams): ArrayList<EventInfo> {
        val stuIn = eventParams.toSmdEventParams()
        val stuOut = NET_OUT_START_FIND_SMD_DATA()
        val stuOutDoFind = NET_OUT_DO_FIND_SMD_DATA()
        val stuOutStopFind = NET_OUT_STOP_FIND_SMD_DATA()
        val events = arrayListOf<EventInfo>()

        // Start failures keep NET_NOT_AUTHORIZED and NET_UNSUPPORTED, and anything else becomes
        // EVENTS_DEFAULT_ERROR.
        return if (INetSDK.StartFindSMDData(getLoginId, stuIn, stuOut, 5000)) {
            val stuInDoFind = NET_IN_DO_FIND_SMD_DATA()
            stuInDoFind.nToken = stuOut.nToken
            stuInDoFind.nCount = stuOut.nCount
            stuInDoFind.nOffset = 0
            if (INetSDK.DoFindSMDData(getLoginId, stuInDoFind, stuOutDoFind, 5000)) {
                val stuInStopFind = NET_IN_STOP_FIND_SMD_DATA()
                stuInStopFind.nToken = stuOut.nToken
                if (INetSDK.StopFindSMDData(getLoginId, stuInStopFind, stuOutStopFind, 5000)) {
                    Timber.e("StopFindSMDData Success")
                } else {
                    Timber.e("StopFindSMDData error")
                }
                Timber.e("DoFindSMDData Success")
                events.addAll(
                    stuOutDoFind.stuSMDDataInfo
                        .slice(0 until stuOutDoFind.nFindInfoNum)
                        .map { it.toIvsEventInfo() }
                )
                events
            } else {
                Timber.e("DoFindSMDData error")

                val netError = NetSDKError.from(INetSDK.GetLastError())
                val stuInStopFind = NET_IN_STOP_FIND_SMD_DATA()
                stuInStopFind.nToken = stuOut.nToken
                INetSDK.StopFindSMDData(getLoginId, stuInStopFind, stuOutStopFind, 5000)
                throw when (netError) {
                    NetSDKError.NET_NO_RECORD_FOUND,
                    NetSDKError.NET_RETURN_DATA_ERROR,
                    NetSDKError.NET_EMPTY_LIST -> {
                        NetSDKException(NetSDKError.NO_EVENT_FOUND)
                    }
                    else -> {
                        NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
                    }
                }
            }
        } else {
            Timber.e("StartFindSMDData error")
            val netError = NetSDKError.from(INetSDK.GetLastError())
            throw when (netError) {
                NetSDKError.NET_NOT_AUTHORIZED -> {
                    NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                }
                NetSDKError.NET_UNSUPPORTED -> NetSDKException(NetSDKError.NET_UNSUPPORTED)
                else -> {
                    NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
                }
            }
        }
    }

    /**
     * Blocked part numbers fail without querying. Results come in pages of 20 and paging stops at
     * a shorter page. A failed start, or a first page whose first event type differs from the
     * requested one, triggers one repeat search through newIvsCall. An empty first page ends in
     * NO_EVENT_FOUND.
     */
    @Throws(NetSDKException::class)
    private fun getIvsEvents(eventParams: EventParams): ArrayList<EventInfo> {
        if(isDevicePartNumberForbiddenToGetIvsEvents) {
            throw NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
        } else {
            val events = arrayListOf<EventInfo>()
            var findHandle = 0L

            // Repeats the search when the device answers with events of another type
            fun newIvsCall() {
                // Any handle still open is closed before the repeat search replaces it.
                if (findHandle != 0L) INetSDK.FindCloseEx(findHandle)
                findHandle = INetSDK.FindFileEx(
                    getLoginId,
                    4,
                    eventParams.toOldIvsEventParams(),
                    5000
                )
                // A zero handle means the search did not start. Here, on the repeat, it is
                // reported: no records as NO_EVENT_FOUND, any other failure as EVENTS_DEFAULT_ERROR.
                if (findHandle != 0L) {
                    do {
                        val stuFile = Array(20) { NET_OUT_MEDIA_QUERY_FILE() }

                        val retCountOld =
                            INetSDK.FindNextFileEx(
                                findHandle,
                                4,
                                stuFile,
                                5000
                            )
                        Timber.tag("VIDEO_DEVICE").i("getIvsEvents - RetCountOld = $retCountOld")

                        // Only while nothing has been collected, a first entry whose event type
                        // differs from the requested one means the repeat found none of that type.
                        // Once events exist, later pages are accepted without this check.
                        if (retCountOld > 0 && !(stuFile.first().nEventLists?.first() == (eventParams.toOldIvsEventParams()).nEventLists.first()) &&
                            events.isEmpty()
                        ) {
                            INetSDK.FindCloseEx(findHandle)
                            throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                        } else if (retCountOld <= 0) {
                            if (events.isEmpty()) {
                                INetSDK.FindCloseEx(findHandle)
                                throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                            }
                        } else {
                            repeat(retCountOld) {
                                events.add(stuFile[it].toIvsEventInfo())
                            }

                        }
                    } while (retCountOld >= 20)
                } else {
                    throw when (NetSDKError.from(INetSDK.GetLastError())) {
                        NetSDKError.NET_NO_RECORD_FOUND,
                        NetSDKError.NET_EMPTY_LIST -> NetSDKException(NetSDKError.NO_EVENT_FOUND)
                        else -> NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
                    }
                }
            }

            // First search, with the same parameters the repeat uses.
            findHandle = INetSDK.FindFileEx(
                getLoginId,
                4,
                eventParams.toOldIvsEventParams(),
                5000
            )
            if (findHandle != 0L) {
                do {
                    val stuFile = Array(20) { NET_OUT_MEDIA_QUERY_FILE() }

                    val retCountOld =
                        INetSDK.FindNextFileEx(
                            findHandle,
                            4,
                            stuFile,
                            5000
                        )
                    Timber.tag("VIDEO_DEVICE").i("getIvsEvents - RetCountOld = $retCountOld")

                    if (retCountOld > 0 && !(stuFile.first().nEventLists?.first() == (eventParams.toOldIvsEventParams()).nEventLists.first()) &&
                        events.isEmpty()
                    ) {
                        newIvsCall()
                    } else if (retCountOld <= 0) {
                        if (events.isEmpty()) {
                            INetSDK.FindCloseEx(findHandle)
                            throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                        }
                    } else {
                        repeat(retCountOld) {
                            events.add(stuFile[it].toIvsEventInfo())
                        }

                    }
                } while (retCountOld >= 20)
            } else {
                newIvsCall()
            }
            // Closes whichever handle is current when paging ends. A failed close is only logged.
            if (!INetSDK.FindCloseEx(findHandle)) {
                Timber.e("getIvsEvents - FindCloseEx failed")
            }

            return events
        }
    }

    /**
     * Results come in pages of 20, each event gets its channel name from the model and only events
     * passing isEventValid are kept. An empty first page, or no valid event at all after any page,
     * closes the search and throws NO_EVENT_FOUND. An empty later page just ends the loop.
     */
    @Throws(NetSDKException::class)
    private fun getFaceRecognitionEvents(faceEventParams: FaceEventParams): ArrayList<FaceEventInfo> {

        val events = arrayListOf<FaceEventInfo>()
        val faceDetectHandle = INetSDK.FindFileEx(
            getLoginId, 3,
            faceEventParams.toFaceRecognitionEventParams(), 5000
        )
        return if (faceDetectHandle != 0L) {
            var queried = false
            do {
                val outFaceDetectFile =
                    Array(20) { MEDIAFILE_FACERECOGNITION_INFO() }
                val findCountFace = INetSDK.FindNextFileEx(
                    faceDetectHandle, 3,
                    outFaceDetectFile, 5000
                )

                Timber.e("RetCountOld = $findCountFace")
                if (findCountFace <= 0) {
                    if (!queried) {
                        INetSDK.FindCloseEx(faceDetectHandle)
                        throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                    }
                    break
                }
                for (i in 0 until findCountFace) {
                    outFaceDetectFile[i]?.let{
                        val event= it.toFaceEventInfo()
                        if (event != null) {
                            event.channelName = _videoDeviceModel.channels
                                .find { channelModel -> channelModel.index == event.channelIndex }?.name
                                ?: ""
                            if(isEventValid(event)) {
                                events.add(event)
                            }
                        }
                    }
                }
                if (events.isEmpty()) {
                    INetSDK.FindCloseEx(faceDetectHandle)
                    throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                }
                queried = true
            } while (findCountFace >= 20)
            INetSDK.FindCloseEx(faceDetectHandle)
                .also { if(!it) Timber.e("FindCloseEx failed")  }
            events
        } else {
            // Start failures keep NET_NOT_AUTHORIZED, turn no-record and empty-list results into
            // NO_EVENT_FOUND, and anything else into EVENTS_DEFAULT_ERROR.
            val netError = NetSDKError.from(INetSDK.GetLastError())
            throw when (netError) {
                NetSDKError.NET_NO_RECORD_FOUND,
                NetSDKError.NET_EMPTY_LIST -> NetSDKException(
                    NetSDKError.NO_EVENT_FOUND
                )
                NetSDKError.NET_NOT_AUTHORIZED ->  NetSDKException(
                    NetSDKError.NET_NOT_AUTHORIZED
                )
                else -> {
                    NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
                }
            }
        }
    }

    /**
     * Valid means a person name and a database image path that are not empty once NUL characters
     * are removed, plus at least one filter attribute set.
     */
    private fun isEventValid(event: FaceEventInfo): Boolean {
        val eventFilters = event.filters
        return (event.personName.removeNullChars().isNotEmpty() &&
                event.databaseImagePath.removeNullChars().isNotEmpty() &&
                eventFilters.run {
                    gender != null ||
                            age != null ||
                            beard != null ||
                            glasses != null ||
                            mask != null ||
                            similarity != null
                })
    }

    /**
     * Pages of 20 as in the recognition search, but without a validity filter, and entries that do
     * not convert are skipped. An empty first page throws NO_EVENT_FOUND, a page shorter than 20
     * ends the loop, and hasAnyEvent is set only after a full page.
     */
    private fun getFaceDetectionEvents(faceEventParams: FaceEventParams): ArrayList<FaceEventInfo>{

        var hasAnyEvent = false
        val faceDetectionEvents = arrayListOf<FaceEventInfo>()
        val lFindHandle: Long = INetSDK.FindFileEx(
            getLoginId,
            6,
            faceEventParams.toFaceDetectionEventParams(),
            5000
        )
        if(lFindHandle != 0L){
            var nRetCount = 0
            // Results come in pages of 20; a shorter page is the last one
            do {
                val pRetFaceInfos = Array(20) { MEDIAFILE_FACE_DETECTION_INFO() }
                nRetCount = INetSDK.FindNextFileEx(lFindHandle, 6, pRetFaceInfos, 5000)
                Timber.e("RetCountOld = $nRetCount")
                if(nRetCount <= 0) {
                    if(!hasAnyEvent) {
                        INetSDK.FindCloseEx(lFindHandle)
                        throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                    }
                    break
                }
                else {
                    for(i in 0 until nRetCount) {
                        val faceDetectioninfo = pRetFaceInfos[i]
                        if(faceDetectioninfo != null) {
                            var faceEventInfo = faceDetectioninfo.toFaceEventInfo()
                            if(faceEventInfo != null) {
                                val channel = _videoDeviceModel.channels.firstOrNull { it.index == faceEventInfo.channelIndex }
                                val channelName = channel?.name ?: ""
                                faceEventInfo.channelName = channelName
                                faceDetectionEvents.add(faceEventInfo)
                            }
                        }
                    }
                }
                if (nRetCount < 20) {
                    break
                }
                hasAnyEvent = true
            } while (nRetCount > 0)
            val bRet: Boolean = INetSDK.FindCloseEx(lFindHandle)
            if(!bRet){
                Timber.e("FindCloseEx failed")
            }
        }
        else{
            // Start failures map exactly as in getFaceRecognitionEvents.
            val error = NetSDKError.from(INetSDK.GetLastError())
            when(error){
                NetSDKError.NET_EMPTY_LIST -> throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                NetSDKError.NET_NO_RECORD_FOUND -> throw NetSDKException(NetSDKError.NO_EVENT_FOUND)
                NetSDKError.NET_NOT_AUTHORIZED -> throw NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
                else -> throw NetSDKException(NetSDKError.EVENTS_DEFAULT_ERROR)
            }
        }
        return faceDetectionEvents
    }

    /**
     * Downloads the remote file to the local path. On failure the SDK error is logged and the
     * local path deleted, and the decode is attempted either way. Any decoding exception is
     * rethrown wrapped in a plain Exception.
     */
    private fun downloadRemoteFile(fileDst: String, fileSrc: String): Bitmap {
        var infoIn: SDK_IN_DOWNLOAD_REMOTE_FILE = SDK_IN_DOWNLOAD_REMOTE_FILE()
        infoIn.pszFileDst = fileDst
        infoIn.pszFileName = fileSrc

        var infoOut: SDK_OUT_DOWNLOAD_REMOTE_FILE = SDK_OUT_DOWNLOAD_REMOTE_FILE()
        val ret = INetSDK.DownloadRemoteFile(
            getLoginId,
            infoIn,
            infoOut,
            5000
        )
        if(!ret) {
            val error = INetSDK.GetLastError()
            Timber.tag("VIDEO_DEVICE").e(NetSDKError.from(error).toString())
            FileManager.deleteFilePath(fileDst)
        }
        return try {
            BitmapFactory.decodeFile(fileDst)
        } catch (ex: Exception) {
            throw Exception(ex)
        }
    }

    /**
     * One capability query per model channel, all started in parallel on io without waiting.
     * Success sets the channel's light support when any light type is supported, and its siren
     * support when either speaker type is. Failed queries leave both flags as they were.
     */
    private fun checkIfSupportsAlerts() {
        Observable
            .fromIterable(_videoDeviceModel.channels)
            .flatMap { channel ->
                Observable.fromCallable<Unit> {
                    val inParam = NET_IN_GET_COAXIAL_CONTROL_IO_CAPS()
                    val outParam = NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS()
                    inParam.nChannel = channel.index
                    val result = INetSDK.GetDevCaps(
                        getLoginId,
                        30,
                        inParam,
                        outParam,
                        10000
                    )
                    if (result) {
                        channel.supportsLightControl = outParam.bSupportControlLight ||
                                outParam.bSupportControlSuperLight ||
                                outParam.bSupportControlIntelliLight ||
                                outParam.bSupportControlFullcolorLight ||
                                outParam.bSupportControlWhiteBlueLight
                        channel.supportsSirenControl = outParam.bSupportControlSpeaker ||
                                outParam.bSupportControlIntelliSpeaker
                    }
                }.subscribeOn(Schedulers.io())

            }.subscribe()
    }

    /**
     * Reads the white light and speaker states for one channel. Failure throws
     * VideoChannelException.
     */
    private fun getAlertStatus(channelIndex: Int): ChannelAlertsStates{
        val inParam = NET_IN_GET_COAXIAL_CONTROL_IO_STATUS()
        val outParam = NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS()
        inParam.nChannel = channelIndex
        return if (INetSDK.GetDevCaps(
                getLoginId, 33, inParam, outParam, 10000
            )) {
            val lightState = parseAlertState(outParam.emWhiteLight)
            val sirenState = parseAlertState(outParam.emSpeaker)
            return ChannelAlertsStates(lightState = lightState, sirenState = sirenState)
        } else {
            throw VideoChannelException("Unable to get channel Alert Status")
        }
    }

    /**
     * 1 maps to ON, 2 to OFF, and any other value to UNKNOWN.
     */
    private fun parseAlertState(status: Int): ChannelAlertState{
        return when(status){
            1 -> ChannelAlertState.ON
            2 -> ChannelAlertState.OFF
            else -> ChannelAlertState.UNKNOWN
        }
    }

    /**
     * Reads the current light state first so shouldOperateCam can compare it with what the caller
     * believes.
     */
    private fun operateLightAlert(channelIndex: Int, isAlreadyActivated: Boolean){
        operateCamAlert(
            channelIndex,
            1,
            getAlertStatus(channelIndex).lightState,
            isAlreadyActivated
        )
    }

    /**
     * Same as operateLightAlert, with control type 2 and the siren state.
     */
    private fun operateSirenAlert(channelIndex: Int, isAlreadyActivated: Boolean){
        operateCamAlert(
            channelIndex,
            2,
            getAlertStatus(channelIndex).sirenState,
            isAlreadyActivated
        )
    }

    /**
     * Sends a single control entry for the given type, switching off when isAlreadyActivated and
     * on otherwise. The call is skipped when shouldOperateCam says the state already matches. A
     * refused control throws VideoChannelException.
     */
    private fun operateCamAlert(channelIndex: Int, ctrlType: Int, state: ChannelAlertState, isAlreadyActivated: Boolean){
        if(!shouldOperateCam(channelIndex, state, isAlreadyActivated))
            return
        // Switch value: 1 turns the alert on, 2 turns it off
        val switch = if (isAlreadyActivated) 2 else 1
        val out = NET_OUT_CONTROL_COAXIAL_CONTROL_IO()
        val inParam = NET_IN_CONTROL_COAXIAL_CONTROL_IO()
        inParam.nChannel = channelIndex
        inParam.nInfoCount = 1
        inParam.stInfo[0].emType = ctrlType
        inParam.stInfo[0].emMode = 2
        inParam.stInfo[0].emSwicth = switch

        if (!INetSDK.ControlDeviceEx(
                getLoginId, 65559, inParam, out, 10000)) {
            throw VideoChannelException("Unable to control channel Alert")
        }
    }

    /**
     * On a recorder, a channel below localChannelsCount is always operated, whatever state it
     * reports. Otherwise the control is sent only when the reported state agrees with the caller:
     * ON with isAlreadyActivated turns it off, OFF without it turns it on, and UNKNOWN sends
     * nothing. Example: a recorder with 4 local channels always operates channel 2 but checks
     * channel 5.
     */
    private fun shouldOperateCam(channelIndex: Int, state: ChannelAlertState, isAlreadyActivated: Boolean): Boolean{
        if (channelIndex < this._videoDeviceModel.localChannelsCount ?: 0 && this._videoDeviceModel.videoType != VideoType.CAMERA ) {
            return true
        }
        return (state == ChannelAlertState.ON && isAlreadyActivated) || (state == ChannelAlertState.OFF && !isAlreadyActivated)
    }

    /**
     * Called on SDK threads for every device's snapshot. Empty or undecodable data still publishes
     * a null bitmap, so the waiting request finishes early instead of timing out.
     */
    class SnapRevCallback (private val publisher: io.reactivex.rxjava3.subjects.PublishSubject<Triple<Int, Bitmap?, Long>>): CB_fSnapRev {
        override fun invoke(
            loginId: Long,
            bufBitmap: ByteArray?,
            dwBufLen: Int,
            dwEncodeType: Int,
            dwCmdSerial: Int,
        ) {
            // Holding the lock means publisher.onNext is never called from two SDK threads at
            // once, as RxJava subjects expect.
            synchronized(this) {
                try {
                    if(bufBitmap != null && bufBitmap.isNotEmpty()){
                        Timber.tag("SNAPSHOT").d("VALID BITMAP commandID: $dwCmdSerial encodeType: $dwEncodeType pictureSize: $dwBufLen loginID: $loginId")
                        // decodeByteArray returns null for bytes it cannot decode, so this path
                        // can also publish a null bitmap.
                        val bitmap = BitmapFactory.decodeByteArray(bufBitmap, 0, bufBitmap.size)
                        publisher.onNext(Triple(dwCmdSerial, bitmap, loginId))
                    }
                    else{
                        Timber.tag("SNAPSHOT").d("INVALID BITMAP commandID: $dwCmdSerial encodeType: $dwEncodeType pictureSize: $dwBufLen loginID: $loginId")
                        publisher.onNext(Triple(dwCmdSerial, null, loginId))
                    }
                } catch (exc: Throwable) {
                    exc.printStackTrace()
                    Timber.tag("SNAPSHOT").e("Error on Bitmap publisher: $exc")
                    // An exception while decoding or publishing still sends a null result for that
                    // command serial.
                    publisher.onNext(Triple(dwCmdSerial, null, loginId))
                }
            }
        }
    }
}
