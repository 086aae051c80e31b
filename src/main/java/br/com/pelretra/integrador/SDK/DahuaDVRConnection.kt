/*
 * Opens a session to a video recorder or camera through INetSDK, preferring a direct LAN address
 * and falling back to a P2P tunnel, then fills the VideoDevice with serial, firmware, model, type,
 * camera names and channel states. connect() runs those steps in order inside one shared
 * Observable and publishes progress through the state property, whose setter pushes every change
 * to stateObserver. Once loginId is set, the record-event queries, device clock reads and stream
 * players all use that session, and setting loginId refreshes every cached player. disconnect()
 * logs out, closes the P2P tunnel if one was opened and resets loginId to 0.
 */
package br.com.pelretra.integrador.SDK

import android.content.Context

import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.ConnectionConfigs
import br.com.pelretra.integrador.SDK.Models.ConnectionError
import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.SDK.Models.NetSDKError
import br.com.pelretra.integrador.SDK.Models.P2PError
import br.com.pelretra.integrador.SDK.Models.P2PException
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.SDK.Utils.DahuaConnectionException
import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper
import br.com.pelretra.integrador.SDK.Utils.breakIntoChunks
import br.com.pelretra.integrador.SDK.Utils.justFirst
import br.com.pelretra.integrador.SDK.Utils.nullIfBlank
import br.com.pelretra.integrador.SDK.Utils.toCalendar
import br.com.pelretra.integrador.SDK.Utils.toCleanString
import br.com.pelretra.integrador.SDK.Utils.toMillis
import br.com.pelretra.integrador.SDK.Utils.toNET_TIME
import br.com.pelretra.integrador.model.ChannelState
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper

import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_CAMERA_STATE_INFO
import com.company.NetSDK.NET_DEVICEINFO
import com.company.NetSDK.NET_IN_GET_CAMERA_STATEINFO
import com.company.NetSDK.NET_OUT_GET_CAMERA_STATEINFO
import com.company.NetSDK.NET_RECORDFILE_INFO
import com.company.NetSDK.NET_TIME
import com.company.NetSDK.SDKDEV_VERSION_INFO

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Holds one device's session handle, its connection state and one cached stream player per camera;
 * the session-bound calls below all use the current loginId.
 */
class DahuaDVRConnection(var device: VideoDevice) {

    companion object {
        private const val TAG = "DahuaDVRConnection"
        /**
         * Size of the preallocated record array, so one record query returns at most this many
         * events.
         */
        private const val MAX_EVENTS = 250
        /**
         * Timeout in milliseconds passed to each device clock read.
         */
        private const val TIMEOUT = 8500
        /**
         * Pause in milliseconds between failed login attempts in createLoginObservable.
         */
        private const val RETRY_DELAY = 500
        /**
         * Total login attempts: the retry counter gives up once it reaches this value.
         */
        private const val RETRY_MAX = 5
    }

    enum class State(val value: Int) {
        CONNECTED(0),
        DISCONNECTED(1),
        RECONNECTING(2)
    }

    /**
     * Session handle returned by LoginEx; 0 means no session. A positive value marks the
     * connection CONNECTED, and every assignment, including the reset to 0 in disconnect, pushes
     * the new handle to all cached stream players.
     */
    var loginId : Long = 0
        set(value) {
            field = value
            if(field > 0) {
                state = State.CONNECTED
            }
            refreshStreamPlayers()
        }

    /**
     * Port used for login; it starts as the device's service port and is replaced by the local
     * tunnel port when connectP2P succeeds.
     */
    private var devicePort = 0

    /**
     * Every assignment is forwarded to stateObserver, so subscribers see each transition,
     * including repeated values.
     */
    var state : DahuaDVRConnection.State = State.DISCONNECTED
        set(value) {
            field = value
            stateObserver.onNext(value)
        }

    /**
     * A BehaviorSubject replays the latest state to new subscribers, so a late observer still
     * learns the current state.
     */
    val stateObserver = BehaviorSubject.create<State>()
    var timeDifference : Long = 0L
        get() = 0L

    /**
     * The state initializer writes the backing field without running its setter, so the initial
     * DISCONNECTED value is published here by hand.
     */
    init {
        stateObserver.onNext(state)
    }

    /**
     * Keyed by camera.toString(), so two Camera objects with the same string form share one
     * player.
     */
    private var streamPlayers = hashMapOf<String, DahuaStreamPlayer>()
    private val context: Context = IntegradorApplication.applicationContext()

    /**
     * The returned Observable is shared, so several subscribers trigger a single LAN search and
     * login and receive the same connection object.
     */
    fun connect() : Observable<DahuaDVRConnection> {
        return Observable.create<ConnectionConfigs> {
            try {
                Timber.tag(TAG).d("[connect] called. loginId is $loginId for $device")
                state = State.RECONNECTING
                devicePort = device.servicePort
                val serial = device.serial
                // A LAN search runs before any login, so a device reachable on the local network
                // is contacted directly even when it is configured for P2P.
                val devices = P2PManager.lanSearch()
                Timber.tag(TAG).d(device.serial.toString())
                // A found device matches by serial; only when the stored device has no serial does
                // an equal IP count as a match.
                val localDevice = devices.find {
                    Timber.tag(TAG).d("${it.serial} - ${device.serial}")
                    if(it.serial != device.serial) {
                        if(device.serial == null) { // If device serial is not available, use IP comparison
                            device.ip == it.ip
                        } else {
                            false
                        }
                    } else {
                        true
                    }
                }
                var isP2P = true
                // A local match overwrites the stored IP with the LAN address and cancels the P2P
                // route.
                if(localDevice != null) { // If the device is available in local network, use its IP to connect

                    device.ip = localDevice.ip
                    isP2P = false
                    Timber.tag(TAG).d("found device in local network")
                }
                // The P2P route is used only when the device is configured for P2P and was not
                // found on the LAN; a missing serial aborts with an error because the tunnel is
                // opened by serial.
                if(device.isP2P && isP2P) {
                    Timber.tag(TAG).d("connect through P2P $device")
                    if(serial == null) {
                        throw Exception(context.getString(R.string.device_without_serial))
                    }

                    connectP2P(serial, it)
                    isP2P = true
                }

                // A P2P login goes to the local tunnel endpoint on the port connectP2P set, while
                // a direct login goes to the device IP.
                val host = if (isP2P && device.isP2P) {
                    P2PManager.LOCAL_HOST
                } else {
                    device.ip
                }

                // The capability value handed to LoginEx differs between the tunnel route and the
                // direct route.
                val specCap = if (isP2P && device.isP2P) {
                    19
                } else {
                    20
                }
                // An empty device-info structure travels inside ConnectionConfigs; LoginEx fills
                // it, and the later steps read the channel count and serial from it.
                val deviceInfo = NET_DEVICEINFO()
                if (!it.isDisposed) {
                    it.onNext(ConnectionConfigs(host, devicePort, specCap, deviceInfo))
                }
            } catch (error: Exception) {
                if (!it.isDisposed) {
                    it.onError(error)
                }
            }
        }.flatMap {
            Timber.tag(TAG).d("[connect] connection configs fetched. loginId is $loginId for $device")
            // After login, the steps run in a fixed order: the serial is filled, the firmware is
            // checked (this can throw and abort the chain), the clock offset is read, then camera
            // names and states are loaded.
            createLoginObservable(device, it.loginIP, it.devicePort, it.specCap, it.deviceInfo)?.map { loginId ->
                this@DahuaDVRConnection.loginId = loginId

                parseSerialForDevice(device, it.deviceInfo)

                checkIfIsPelretraProduct(device, loginId)

                timeDifference = measureTimeDifference(loginId)

                val cameraNames = fetchCameraNames(it.deviceInfo, loginId)

                // Example: a reported channel count of 8 marks the device as a DVR, while 1 marks
                // it as a single camera.
                device.type = if (it.deviceInfo.byChanNum > 1) {
                    VideoDevice.Type.DVR
                } else {
                    VideoDevice.Type.CAMERA
                }

                val numberOfChannels = it.deviceInfo.byChanNum.toInt()

                updateCameraNames(device, numberOfChannels, cameraNames)

                fetchCameraStates(device, numberOfChannels)

                state = State.CONNECTED

                return@map this
            }
        }.doOnDispose {
            // Disposing a connection attempt before it finishes drops the RECONNECTING state back
            // to DISCONNECTED; a state already CONNECTED is left alone.
            if (state == State.RECONNECTING) {
                state = State.DISCONNECTED
            }
        }.doOnError {
            // Any failure in the chain, including a rejected firmware or a failed login, leaves
            // the connection DISCONNECTED.
            state = State.DISCONNECTED
        }.share()
    }

    /**
     * Emits true after a successful logout and false when INetSDK refuses it; it always completes,
     * and the work runs on the io scheduler.
     */
    fun disconnect() : Observable<Boolean> {
        return Observable.create<Boolean> {
            if(INetSDK.Logout(loginId)) {
                // The tunnel is closed only for P2P devices whose port was set, which keeps a
                // never-connected instance from closing port 0.
                if(device.isP2P && devicePort != 0) {
                    P2PManager.disconnect(devicePort)
                }

                // Resetting the handle also pushes 0 to every cached player through the loginId
                // setter.
                loginId = 0
                state = State.DISCONNECTED
                if (!it.isDisposed) {
                    it.onNext(true)
                }
                it.onComplete()
            } else {
                if (!it.isDisposed) {
                    it.onNext(false)
                }
                it.onComplete()
            }
        }.subscribeOn(Schedulers.io()).doOnNext {
            Timber.tag(TAG).d("[DISCONNECT] success: $it")
        }.doOnError {
            Timber.tag(TAG).e(it, "[DISCONNECT] error!")
        }
    }

    /**
     * Queries the recordings on one channel between two local times in milliseconds and emits them
     * as EventRecord objects with local times.
     */
    @Synchronized
    fun fetchRecordEvents(channel: Int, start: Long, end: Long) : Observable<ArrayList<EventRecord>>
    {
        return Observable.create<java.util.ArrayList<EventRecord>> {
            val events = ArrayList<EventRecord>()

            // Local times are moved onto the device clock by adding timeDifference, and the
            // results are moved back by subtracting it.
            val startTime = (start + timeDifference).toNET_TIME()
            val endTime = (end + timeDifference).toNET_TIME()

            Timber.tag("FetchRecordedEvents").d("start: ${Date(start)} end: ${Date(end)}")

            // The output array is preallocated because the SDK writes into it; slots it does not
            // fill keep a zero year and are skipped below.
            val eventRecord = Array(MAX_EVENTS) { NET_RECORDFILE_INFO() }

            var success = false
            var tries = 0

            // Up to 5 query attempts with a 250 ms pause after each failure; disposal stops
            // further attempts.
            while(!success && tries < 5 && !it.isDisposed) {
                success = INetSDK.QueryRecordFile(loginId, channel, 0, startTime, endTime, "", eventRecord, MAX_EVENTS, 10000, true)
                tries++

                if(!success) {
                    try {
                        // An interrupt during the pause ends the stream with that error rather
                        // than trying again.
                        Thread.sleep(250)
                    } catch (e: InterruptedException) {
                        Timber.tag("FetchRecordedEvents").e(e, e.localizedMessage)
                        if (!it.isDisposed) {
                            it.onError(e)
                        }
                        return@create
                    }
                }
            }

            if(success) {

                for (i in 0 until MAX_EVENTS) {
                    val event = eventRecord[i]
                    // Slots whose start year is 0 were not written by the query and are skipped.
                    if (event != null && event.starttime.dwYear != 0L) {

                        val eventStart = event.starttime.toCalendar().timeInMillis - timeDifference
                        val eventEnd = event.endtime.toCalendar().timeInMillis - timeDifference

                        events.add(EventRecord(eventStart, eventEnd, (event.nRecordFileType)))
                    }
                }

                if (!it.isDisposed) {
                    it.onNext(events)
                    it.onComplete()
                }

            } else {
                // After all attempts fail, the last SDK error code is included in the message.
                val lastError = NetSDKError.from(INetSDK.GetLastError())
                if (!it.isDisposed) {
                    it.onError(Exception("Erro ao pegar os eventos. Last error: ${lastError.code} ($lastError)"))
                }
            }
        }.subscribeOn(Schedulers.io()).doOnNext {
            // Success and failure of each query are reported to analytics.
            AnalyticsHelper.fetchRecordEvents(true)
        }.doOnError {
            AnalyticsHelper.fetchRecordEvents(false, it.message)
        }
    }

    /**
     * Returns the device's current clock in milliseconds minus deltaTime, or null when the clock
     * cannot be read.
     */
    fun getEventTime(deltaTime: Long) : Long? {
        return measureEventTimeDifference(loginId, deltaTime)
    }

    /**
     * Reuses the cached player for this camera or creates one bound to the current session and
     * clock offset.
     */
    @Synchronized
    fun getStreamPlayer(camera: Camera) : DahuaStreamPlayer {
        return streamPlayers[camera.toString()] ?: createStreamPlayer(camera)
    }

    /**
     * Compares against every cached player with equals, not by camera key.
     */
    fun containsStreamPlayer(streamPlayer: DahuaStreamPlayer) : Boolean {
        return streamPlayers.values.filter { it == streamPlayer }.isNotEmpty()
    }

    /**
     * Each player is removed from the cache once its stop completes or still fails after 3
     * retries; the removal runs on the main thread.
     */
    fun stopAllPlayersAndDelete() {
        streamPlayers.keys.forEach { key ->
            val player = streamPlayers[key]
            player?.stop()?.retry(3)?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                streamPlayers.remove(key)
            }, {
                streamPlayers.remove(key)
            })
        }
    }

    /**
     * A camera without a cached player is ignored; otherwise it is removed on the main thread
     * after stop finishes or fails after 3 retries.
     */
    fun stopPlayerAndDelete(camera: Camera) {
        streamPlayers[camera.toString()]?.stop()?.retry(3)?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            streamPlayers.remove(camera.toString())
            Timber.tag("DahuaSDK").d("$camera stream player has been deleted")

        }, {
           streamPlayers.remove(camera.toString())
        })
    }

    @Synchronized
    private fun createStreamPlayer(camera: Camera) : DahuaStreamPlayer {
        Timber.tag("DahuaSDK").d("createStreamPlayer called for $camera")
        // The new player captures the current loginId and timeDifference; later changes reach it
        // only through refreshStreamPlayers.
        val newPlayer = DahuaStreamPlayer(loginId, camera, timeDifference)
        streamPlayers[camera.toString()] = newPlayer
        return newPlayer
    }

    /**
     * Called from the loginId setter so existing players switch to the new session handle.
     */
    private fun refreshStreamPlayers() {
        streamPlayers.keys.forEach {
            streamPlayers[it]?.refresh(loginId, timeDifference)
        }
    }

    /**
     * Builds or renames the device's cameras from the names list, falling back to CAM plus a
     * 1-based index when a name is missing.
     */
    internal fun updateCameraNames(device: VideoDevice, numberOfChannels: Int, cameraNames: ArrayList<String>) {
        // A changed channel count rebuilds the list from scratch. Example: 4 channels with 2 names
        // give the first two names followed by CAM3 and CAM4.
        if(device.cameras.size != numberOfChannels) {
            device.cameras.clear()
            for (i in 0 until numberOfChannels) {
                val name = if(i < cameraNames.size) cameraNames[i] else "CAM${i+1}"
                device.cameras.add(Camera(name, i.toLong(), device))
            }
        } else {
            // With an unchanged count, existing Camera objects are kept and only their name and
            // device link are updated, using each camera's own channel as the index.
            device.cameras.forEach {
                if (it != null) {
                    val channelIndex = it.channel
                    // Default names here are 1-based too, so channel 0 becomes CAM1.
                    val name = if(channelIndex < cameraNames.size) cameraNames[channelIndex.toInt()] else "CAM${channelIndex + 1}"
                    it.name = name
                    it.device = device
                }
            }
        }
    }

    /**
     * Reads the connection state of every channel in one query and copies it onto the matching
     * cameras; on failure the cameras keep their previous states.
     */
    internal fun fetchCameraStates(device: VideoDevice, numberOfChannels: Int) {
        val cameras = device.cameras

        val inCameraStateInfo = NET_IN_GET_CAMERA_STATEINFO()
        // The flag requests all channels at once; the output structure is sized for
        // numberOfChannels entries.
        inCameraStateInfo.bGetAllFlag = true

        val outCameraStateInfo = NET_OUT_GET_CAMERA_STATEINFO(numberOfChannels)

        var cameraStateInfo = NET_CAMERA_STATE_INFO()
        if(INetSDK.QueryDevInfo(loginId, 14, inCameraStateInfo,outCameraStateInfo,null,2000)) {
            // Maps channel number to camera so each reported entry finds its camera regardless of
            // list order; entries for unknown channels are ignored.
            val camerasMap = hashMapOf<Long?, Camera?>()

            cameras.forEach {
                camerasMap[it?.channel] = it
            }

            // Only the first nValidNum entries were filled. Example: with nValidNum 3, indices 0
            // to 2 are read.
            for(i in 0..outCameraStateInfo.nValidNum - 1)
            {
                val channelId : Long = outCameraStateInfo.pCameraStateInfo[i].nChannel.toLong()
                val state = ChannelState.CREATOR.fromValue(outCameraStateInfo.pCameraStateInfo[i].emConnectionState)
                camerasMap[channelId]?.channelState = state
                Timber.tag("yangpengQueryDevInfo").e("channelID $channelId state $state")
            }
        } else {
            // The failure is logged as a hex SDK code together with its NetSDKError name.
            val error = INetSDK.GetLastError()
            Timber.tag(TAG).e("yangpengQueryDevInfo ${String.format("0x%X", error)} (${NetSDKError.from(error)})")
        }
    }

    /**
     * Returns one name per requested channel, or an empty list when the query fails, in which case
     * updateCameraNames falls back to CAM names.
     */
    internal fun fetchCameraNames(deviceInfo : NET_DEVICEINFO, loginId: Long) : ArrayList<String> {
        // Pega o números canais na info do device
        val channelNumber = maxOf(deviceInfo.byChanNum.toInt(), 16)
        // At least 16 name slots are requested. Example: 4 reported channels still allocate 16
        // slots of 32 bytes, 512 bytes in total, and produce 16 names.
        val availableCameras = ArrayList<String>()

        // Aloca espaço para o nome das cameras
        val channels: ByteArray = ByteArray(channelNumber * 32)
        // Se a query funcionar: categoriza os nomes das cameras
        if (INetSDK.QueryChannelName(loginId, channels, channelNumber, 10000))
        {
            try
            {
                // Removes control and other invisible characters, such as the zero padding at the
                // end of each 32-byte slot, before the blank check.
                val regex = Regex("\\p{C}")
                // Cada câmera tem um array de 32 bytes: particiona a resposta em pedaços que correspondem ao nome delas
                channels.breakIntoChunks(32).justFirst(channelNumber).forEachIndexed { index, name ->
                    val cameraName = name.toString(Charset.forName("UTF-8")).replace(regex, "").nullIfBlank()
                    // Blank names become CAM plus a 1-based index, so slot 0 becomes CAM1.
                    availableCameras.add(cameraName ?: "CAM${index + 1}")
                }

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        } else {
            Timber.tag("DVR").e("Error when requesting camera names")
        }
        return availableCameras
    }

    /**
     * Reads the device clock with up to 5 attempts, then subtracts deltaTime; null signals that
     * all attempts failed.
     */
    private fun measureEventTimeDifference(loginId: Long, deltaTime: Long): Long? {
        val error = IntegerWrapper(0)
        var serverTimes = arrayOf(NET_TIME())

        var result = false
        var i = 0
        while(!result && i < 5) {
            result = INetSDK.GetDevConfig(loginId, 8, 0, serverTimes, error.value, TIMEOUT)
            i++
        }

        if(result) {
            val eventTime = serverTimes[0].toMillis()
            return eventTime - deltaTime
        } else {
            Timber.tag("TimeDifference").e("Couldn't measure time difference!")
        }
        return null
    }

    /**
     * Offset of the device clock from the local clock in milliseconds. Example: a device at
     * 10:00:05 read when the phone shows 10:00:00 gives 5000.
     */
    internal fun measureTimeDifference(loginId: Long) : Long {
        val error = IntegerWrapper(0)
        var serverTimes = arrayOf(NET_TIME())

        var result = false
        var i = 0
        // Up to 5 reads, each limited by TIMEOUT.
        while(!result && i < 5) {
            result = INetSDK.GetDevConfig(loginId, 8, 0, serverTimes, error.value, TIMEOUT)
            i++
        }

        // Failure returns 0, so time conversions then treat the two clocks as equal.
        if(result) {
            return serverTimes[0].toMillis() - Calendar.getInstance().timeInMillis
        } else {
            Timber.tag("TimeDifference").e("Couldn't measure time difference!")
        }
        return 0
    }

    /**
     * Rejects unsupported firmware by logging the session out and throwing; on success it stores
     * the cleaned firmware version and model on the device.
     */
    internal fun checkIfIsPelretraProduct(device: VideoDevice, loginId: Long) {
        val versionInfo = SDKDEV_VERSION_INFO()
        // A failed version query ends the session and throws the generic connection-failed
        // message.
        val res = INetSDK.QueryDevState(loginId, 15, versionInfo, 10000)
        if (!res) {
            INetSDK.Logout(loginId)
            state = State.DISCONNECTED
            throw Exception(context.getString(R.string.connection_failed))
        }
        // Both strings come from fixed-size fields and are cleaned before use.
        val softwareVersion = versionInfo.szSoftWareVersion.toCleanString()
        val model = versionInfo.szDevType.toCleanString()
        Timber.tag("Software Version").d(softwareVersion)
        // Firmware without "IB" in its version is rejected. The session is logged out first so it
        // is not left open. A failed version query above is handled the same way.
        if (!softwareVersion.contains("IB")) {
            INetSDK.Logout(loginId)
            state = State.DISCONNECTED
            throw Exception(context.getString(R.string.device_not_supported))
        }
        device.firmwareVersion = softwareVersion
        device.model = model
    }

    /**
     * Keeps any serial already known; only a null or blank serial is filled from the login's
     * device info.
     */
    internal fun parseSerialForDevice(device: VideoDevice, deviceInfo: NET_DEVICEINFO) {

        if (!device.serial.isNullOrBlank()) {
            return
        }
        device.serial = deviceInfo.sSerialNumber?.toCleanString()
        Timber.tag("Serial").d(device.serial)
    }

    /**
     * Builds a cold Observable that calls LoginEx once per subscription and emits the session
     * handle, retrying certain failures.
     */
    internal fun createLoginObservable(device: VideoDevice, ip: String, port: Int, specCap: Int, deviceInfo: NET_DEVICEINFO) : Observable<Long>? {
        Timber.tag(TAG).d("[createLoginObservable] called. loginId is $loginId port: $port for $device")

        val error = IntegerWrapper(0)
        // Declared outside the emitter so each attempt overwrites the same variable.
        var localLoginID : Long = 0
        // Declared outside the emitter so the count persists across resubscriptions.
        var tries = 0

        return Observable.create<Long> {
            localLoginID =
                INetSDK.LoginEx(
                    ip,
                    port,
                    device.user,
                    device.password,
                    specCap,
                    null,
                    deviceInfo,
                    error.value
                )

            // A zero handle means the login failed.
            if(localLoginID == 0L) {
                val lastError = NetSDKError.from(INetSDK.GetLastError())
                // Maps the SDK login error to the numeric code that ConnectionError.from reads;
                // any error not listed maps to 9.
                error.value = when (lastError) { NetSDKError.NET_LOGIN_ERROR_PASSWORD -> 1; NetSDKError.NET_LOGIN_ERROR_USER -> 2; NetSDKError.NET_LOGIN_ERROR_TIMEOUT -> 3; NetSDKError.NET_LOGIN_ERROR_RELOGGIN -> 4; NetSDKError.NET_LOGIN_ERROR_LOCKED -> 5; NetSDKError.NET_LOGIN_ERROR_MAXCONNECT -> 10; else -> 9 }
                Timber.tag(TAG).e("Error connecting to device: ${device.serial} with error: " + "${ConnectionError.from(error.value)} | lastError: $lastError (${lastError.code})")
                // A code that ConnectionError.from does not recognize is wrapped as NO_ERROR.
                if(!it.isDisposed) {
                    it.onError(DahuaConnectionException(ConnectionError.from(error.value) ?: ConnectionError.NO_ERROR))
                }
            } else {
                if(!it.isDisposed) {
                    it.onNext(localLoginID)
                }
            }
        }.retryWhen { errorObservable ->
            errorObservable.take(RETRY_MAX.toLong()).flatMap {
                val connectionException = it as? DahuaConnectionException
                // Example: errors 1 to 4 are retried, and the fifth error reaches RETRY_MAX and is
                // passed on, so there are at most 5 login attempts.
                tries++
                if(tries < RETRY_MAX &&
                    connectionException?.connectionError != ConnectionError.WRONG_PASSWORD &&
                    connectionException?.connectionError != ConnectionError.WRONG_USER) {
                    // Wrong-password and wrong-user errors skip this branch and fail at once,
                    // because retrying the same credentials cannot succeed.
                    Observable.timer(RETRY_DELAY.toLong(), TimeUnit.MILLISECONDS)
                } else {
                    Observable.error(it)
                }
            }
        }
    }

    /**
     * Opens a P2P tunnel for the given serial; the local port it returns becomes devicePort for
     * the later login.
     */
    private fun connectP2P(serial: String, emitter: ObservableEmitter<ConnectionConfigs>) {
        // The device's HTTP port pair sets the low and high bounds of the local tunnel port range
        // before connecting.
        device.httpPorts.let { (low, high) ->
            P2PManager.setPortRange(low.toInt(), high.toInt())

            Timber.tag(TAG).d("${device.serial} - ${device.servicePort} - ${low.toInt()} - ${high.toInt()}")
            try {

                val port = P2PManager.connect(serial, "P2P_PASSWORD_PLACEHOLDER", devicePort)

                // A positive port means the tunnel is open; zero or a negative value is reported
                // as CONNECTION_FAILED.
                if (port > 0) {
                    devicePort = port
                } else {
                    if (!emitter.isDisposed) {
                        emitter.onError(P2PException(P2PError.CONNECTION_FAILED))
                    }
                }
            } catch (error: P2PException) {
                // Tunnel exceptions are passed to the connect() emitter rather than thrown.
                if (!emitter.isDisposed) {
                    emitter.onError(error)
                }
            }
        }
    }
}
