/*
 * Keeps one login session to a single video device through the NetSDK and copies what the device
 * reports back into its VideoDeviceModel. connect picks a connection method (IP, DDNS or a P2P
 * tunnel), logs in with the newer secure login or the legacy login, and on failure drops that
 * method and calls itself again. On success it updates serial, type, channels, alarm lists, clock
 * offset and firmware data, then calls the two callbacks. Every state change passes through
 * _connectionState, which pushes it to the observable. disconnect undoes the session and rebuilds
 * the method list that retries may have emptied.
 */
package br.com.pelretra.guardianrefactor.video.sdk

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import br.com.pelretra.guardianrefactor.utils.extensions.justFirst
import br.com.pelretra.guardianrefactor.utils.extensions.breakIntoChunks
import br.com.pelretra.guardianrefactor.utils.extensions.toCleanString
import br.com.pelretra.guardianrefactor.utils.extensions.toMillis
import br.com.pelretra.guardianrefactor.utils.extensions.isIpAddress
import br.com.pelretra.guardianrefactor.utils.extensions.isDomain
import br.com.pelretra.guardianrefactor.utils.extensions.isSerial
import br.com.pelretra.guardianrefactor.utils.extensions.isUUID
import br.com.pelretra.guardianrefactor.utils.extensions.isBlankSerial
import br.com.pelretra.guardianrefactor.utils.extensions.nullIfBlank
import br.com.pelretra.guardianrefactor.utils.extensions.isPelretraFirmware
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.utils.wrappers.IntegerWrapper
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.GenericInputAlarm
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.models.LocalAlarmModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.ConnectionError
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.P2PError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.ConnectionException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.InvalidSerialNumberException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.P2PException

import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_CHN_COUNT_INFO
import com.company.NetSDK.NET_DEVICEINFO
import com.company.NetSDK.NET_DEV_CHN_COUNT_INFO
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY
import com.company.NetSDK.NET_TIME
import com.company.NetSDK.SDKDEV_VERSION_INFO

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.io.UnsupportedEncodingException
import java.net.Inet4Address
import java.nio.charset.Charset
import java.util.Calendar

import kotlin.math.absoluteValue

import timber.log.Timber

/**
 * The two callbacks run inside connect after the model has been updated: updateMultiboxes only
 * when adding, updateChannelsCallback on every successful connect.
 */
class VideoConnection(
    private val videoDeviceModel: VideoDeviceModel,
    private val updateChannelsCallback: (isAdding: Boolean) -> Unit,
    private val updateMultiboxes: () -> Unit
)
{
    companion object
    {
        // Timeout passed to the NetSDK channel-count query and the device-time query.
        private const val TIMEOUT = 8500
        private const val TAG = "VIDEO_CONNECTION"
    }

    /**
     * Each assignment emits on the subject, even when the value does not change, so subscribers
     * see every transition, including repeated DISCONNECTED values during retries.
     */
    private var _connectionState: VideoConnectionState = VideoConnectionState.NOT_INITIALIZED
        set(state)
        {
            field = state
            connectionStateObservable.onNext(field)
        }

    private val isConnecting: Boolean
        get() = _connectionState == VideoConnectionState.CONNECTING

    val isConnected: Boolean
        get() = _connectionState == VideoConnectionState.CONNECTED

    val isDisconnected: Boolean
        get() = _connectionState == VideoConnectionState.DISCONNECTED

    val isWaitingReconnection: Boolean
        get() = _connectionState == VideoConnectionState.WAITING_RECONNECT

    /**
     * Zero means no session; connect and initializationConnect treat a zero loginId from the SDK
     * as a failed login.
     */
    private var _loginId: Long = 0L
    val getLoginId: Long
        get() = _loginId

    /**
     * Local port of the P2P tunnel, or 0 when none is open; connect uses it as the login port for
     * P2P and disconnect closes the tunnel when it is non-zero.
     */
    private var _p2pPort: Int = 0

    /**
     * A PublishSubject does not replay, so a subscriber only gets states emitted after it
     * subscribed.
     */
    private val connectionStateObservable: PublishSubject<VideoConnectionState> = PublishSubject.create<VideoConnectionState>()

    /**
     * mutableSetOf keeps insertion order, so refreshConnectionMethods fixes the try order as IP,
     * then DDNS, then P2P.
     */
    private val availableConnectionMethods = mutableSetOf<ConnectionMethod>()

    /**
     * Device clock minus host clock in milliseconds, or 0 when it could not be measured.
     */
    private var _timeDifference: Long = 0L
    val getTimeDifference: Long
        get() = _timeDifference

    /**
     * Fills the method list before anything can call connect, which reads it to choose the first
     * method.
     */
    init
    {
        refreshConnectionMethods()
        updateCloudEnabledFlag()
    }

    /**
     * Delivers state changes on the Android main thread.
     */
    val getConnectionState: Observable<VideoConnectionState>
        get() = connectionStateObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Reports the method currently at the head of the list; with an empty list it reports IP even
     * though connect would then throw.
     */
    val getConnectionMethod: ConnectionMethod
        get() = availableConnectionMethods.firstOrNull() ?: ConnectionMethod.IP

    /**
     * Rebuilds the list from the model's enabled flags and address formats. Retries inside connect
     * remove methods, so this is how they come back after disconnect.
     */
    fun refreshConnectionMethods()
    {
        val videoDevice: VideoDeviceModel = this.videoDeviceModel
        val methods: MutableSet<ConnectionMethod> = availableConnectionMethods

        methods.clear()

        if (videoDevice.connections.isIpEnabled && videoDevice.ip?.isIpAddress() == true)
        {
            methods.add(ConnectionMethod.IP)
        }

        if (videoDevice.connections.isDdnsEnabled && videoDevice.ddns?.isDomain() == true)
        {
            methods.add(ConnectionMethod.DDNS)
        }

        // A random UUID written as the serial by connect fails the isUUID test here, so such a
        // device never gets P2P.
        if (videoDevice.connections.isCloudEnabled && videoDevice.serial.isSerial() && videoDevice.serial.isUUID().not())
        {
            methods.add(ConnectionMethod.P2P)
        }
    }

    /**
     * Tries one method per call; on a retryable failure it removes that method and calls itself
     * with lastMethod null, so each recursion works on a smaller set until login succeeds or the
     * set is empty. A lastMethod given by the caller is used even when it is not in the set.
     */
    fun connect(lastMethod: ConnectionMethod? = null, isAdding: Boolean, isEditing: Boolean = false)
    {
        // --- Exit if already connected or connecting ---
        // --- ---
        if (isConnected || isConnecting) return

        // --- Set ConnectionMethod ---
        // --- ---
        var method = lastMethod ?: availableConnectionMethods.firstOrNull()

        // Reached when the set is empty, including at the end of a retry chain where every method
        // failed.
        if (method == null)
        {
            throw ConnectionException(error = ConnectionError.CONNECTION_FAILURE)
        }

        // --- Set ConnectionState ---
        // --- ---
        this.setConnectionState(state = VideoConnectionState.CONNECTING)

        // --- Connect P2P ---
        // --- ---
        val isP2P = method == ConnectionMethod.P2P
        // For P2P the tunnel must be open first, because the login below goes to the loopback
        // address on the tunnel's local port.
        if (isP2P)
        {
            try
            {
                this.connectP2P(serial = this.videoDeviceModel.serial, servicePort = this.videoDeviceModel.servicePort)
            }
            catch (exception: ConnectionException)
            {
                Timber.tag(TAG).d(exception)
                // A ConnectionException from the tunnel step drops P2P and restarts with the next
                // method in the set.
                availableConnectionMethods.remove(element = method)
                this.connect(lastMethod = null, isAdding, isEditing)
                return
            }
        }

        // --- get ip address depending on ConnectionMethod ---
        // --- ---
        var loginAddress: String? = ""
        // IP and DDNS fall back to an empty string when the model has no address.
        when (method)
        {
            ConnectionMethod.IP ->
            {
                loginAddress = videoDeviceModel.ip ?: ""
            }

            ConnectionMethod.DDNS ->
            {
                loginAddress = videoDeviceModel.ddns ?: ""
            }

            else ->
            {
                // P2P logins go to the local end of the tunnel opened above.
                loginAddress = "127.0.0.1"
            }
        }

        // --- P2P Port ---
        // --- ---
        val port = if (isP2P) _p2pPort else videoDeviceModel.servicePort

        // --- emSpecCap to include in login ---
        // --- ---
        // 19 for P2P logins, 20 otherwise
        val specCap = if (isP2P) 19 else 20

        // --- Resolve IPV4 if DDNS Connection Method ---
        // --- ---
        if (method == ConnectionMethod.DDNS)
        {
            // The DDNS name is resolved here and the first returned address is used as the login
            // address; a resolution error or an empty result is handled by the catch block.
            try
            {
                val address = Inet4Address.getAllByName(loginAddress).first()
                loginAddress = address?.hostAddress

                if (loginAddress == null)
                {
                    this.setConnectionState(state = VideoConnectionState.DISCONNECTED)

                    Timber.tag(TAG).e("Error connecting to device: ${videoDeviceModel.ddns} getting IPv4 Address")

                    // When DDNS is the last method left, the failure surfaces as a
                    // ConnectionException with NO_ERROR instead of another retry.
                    if (availableConnectionMethods.size <= 1)
                    {
                        throw ConnectionException(error = ConnectionError.NO_ERROR)
                    }
                    else
                    {
                        availableConnectionMethods.remove(element = method)
                        this.connect(lastMethod = null, isAdding, isEditing)
                        return
                    }
                }
            }
            catch (exception: Exception)
            {
                Timber.e(exception)

                this.setConnectionState(state = VideoConnectionState.DISCONNECTED)

                if (availableConnectionMethods.size <= 1)
                {
                    throw ConnectionException(error = ConnectionError.NO_ERROR)
                }
                else
                {
                    availableConnectionMethods.remove(element = method)
                    this.connect(lastMethod = null, isAdding, isEditing)
                    return
                }
            }
        }

        // Once a legacy login has worked, compatibilityMode stays true and later calls go straight
        // to the legacy login.
        val deviceInfo = if (!videoDeviceModel.compatibilityMode)
        {
            // --- Try New Login ---
            // --- ---
            var newDeviceInfo = this.login(
                loginIp = loginAddress!!,
                devicePort = port,
                username = videoDeviceModel.user,
                password = videoDeviceModel.password,
                specCap = specCap
            )
            val connectionError: ConnectionError? = ConnectionError.from(index = newDeviceInfo.errorCode)
            val isConnectionErrorFromOldVersion = connectionError == ConnectionError.NO_ERROR || connectionError == ConnectionError.HIGH_LEVEL_SECURITY_NOT_SUPPORTED

            // Falls back only when the secure login returned no session and its error code maps to
            // NO_ERROR or HIGH_LEVEL_SECURITY_NOT_SUPPORTED; any other error is kept and handled
            // below.
            if (newDeviceInfo.loginId == 0L && isConnectionErrorFromOldVersion)
            {
                // --- Retry with legacy login if error is from old version ---
                // --- ---
                newDeviceInfo = this.legacyLogin(
                    loginIp = loginAddress!!,
                    devicePort = port,
                    username = videoDeviceModel.user,
                    password = videoDeviceModel.password,
                    specCap = specCap
                )
                // Writes the flag into the model so the next connect skips the secure login.
                if (newDeviceInfo.loginId != 0L) videoDeviceModel.compatibilityMode = true
            }

            newDeviceInfo
        }
        else
        {
            // --- Try Old Login ---
            // --- ---
            this.legacyLogin(
                loginIp = loginAddress!!,
                devicePort = port,
                username = videoDeviceModel.user,
                password = videoDeviceModel.password,
                specCap = specCap
            )
        }

        // --- Deal if Login Failed ---
        // --- ---
        if (deviceInfo.loginId == 0L)
        {
            // The state must leave CONNECTING before the recursive retry, or the guard at the top
            // of connect would return at once.
            this.setConnectionState(state = VideoConnectionState.DISCONNECTED)

            // Closes a tunnel that was opened for this attempt so the next method does not leave
            // it open.
            if (isP2P && _p2pPort != 0)
            {
                P2PConnection.disconnect(localPort = _p2pPort)
            }

            val lastNetSDKError = NetSDKError.from(code = INetSDK.GetLastError())
            val connectionError = ConnectionError.from(index = deviceInfo.errorCode)

            Timber.tag(TAG).e("Error connecting to device: ${videoDeviceModel.ip} with error: $connectionError | lastError: $lastNetSDKError (${lastNetSDKError.code})")

            // shouldNotRetry is true for every error except timeout, sub-connection failure and
            // plain connection failure, and a null error counts as true. For example, an unmapped
            // code gives null and throws with NO_ERROR, while CONNECTION_OVERTIME drops this
            // method and tries the next.
            if (shouldNotRetry(connectionError = connectionError))
            {
                throw ConnectionException(error = connectionError ?: ConnectionError.NO_ERROR)
            }
            else
            {
                // --- Retry Connection ---
                // --- ---
                availableConnectionMethods.remove(element = method)
                this.connect(lastMethod = null, isAdding, isEditing)
                return
            }
        }

        // --- Set LoginId if Connection SUCCESS ---
        // --- ---
        _loginId = deviceInfo.loginId

        // --- Check if Device is Pelretra Product ---
        // --- ---
        this.checkIfIsPelretraProduct(isAdding = isAdding)

        // --- Update serial when adding or editing without P2P ---
        // --- ---
        val shouldUseP2PSerial = _p2pPort > 0 || (!isAdding && !isEditing)

        // The serial reported by the device is copied only when no tunnel is open and the call is
        // adding or editing. A device serial with any digit other than '0' is taken as is; an
        // all-zero or empty one either throws through the isBlankSerial check or leaves the model
        // with a UUID serial, reusing an existing one and generating a new one otherwise.
        if (!shouldUseP2PSerial)
        {
            if (deviceInfo.serial.any { it != '0' })
            {
                videoDeviceModel.serial = deviceInfo.serial
            }
            else
            {
                if (deviceInfo.serial.isBlankSerial()) throw InvalidSerialNumberException(R.string.title_invalid_sn_warning)

                if (videoDeviceModel.serial.isBlank())
                {
                    videoDeviceModel.serial = java.util.UUID.randomUUID().toString()
                }
                else if(videoDeviceModel.serial.isUUID() == false)
                {
                    videoDeviceModel.serial = java.util.UUID.randomUUID().toString()
                }
            }
        }

        // --- Update VideoDeviceModel with new DeviceInfo ---
        // --- ---
        val numberOfChannels = deviceInfo.channelsNum
        // One channel means a camera, more than one a DVR; a reported count of 0 also gives
        // CAMERA.
        videoDeviceModel.videoType = if (numberOfChannels > 1) VideoType.DVR else VideoType.CAMERA

        // Names are fetched and applied only when the stored channel count differs from the
        // reported one, so custom names survive reconnects while the count stays the same.
        if (videoDeviceModel.channels.size != numberOfChannels)
        {
            val hasNewChannels = videoDeviceModel.channels.size < numberOfChannels
            this.updateCameraNames(
                numberOfChannels = numberOfChannels,
                channelsName = this.fetchCameraNames(deviceInfo = deviceInfo),
                hasNewChannels = hasNewChannels
            )
        }

        // --- Update time difference with new Connection ---
        // --- ---
        this.updateTimeDifference()

        // --- get numbers depending on Baseline DahuaDeviceInfo ---
        // --- ---
        val (numberOfAlarmInputs, numberOfAlarmOutputs) = if (!isNewBaselineVersion()) deviceInfo.alarmInputsNum to deviceInfo.alarmOutputsNum else 0 to 0

        // --- Update inputs and outputs ---
        // --- ---
        this.updateAlarmInputs(device = videoDeviceModel, numberOfAlarmInputs = numberOfAlarmInputs)
        // Both alarm lists are sized from the counts picked just above. isNewBaselineVersion reads
        // the model that checkIfIsPelretraProduct wrote earlier in this method, so a model in its
        // list gives zero and clears both lists.
        this.updateAlarmOutputs(device = videoDeviceModel, numberOfAlarmOutputs = numberOfAlarmOutputs)


        // Callbacks run after channels and alarms are in the model but before the local and remote
        // channel counts are set.
        if (isAdding)
        {
            updateMultiboxes()
        }

        // CONNECTED is emitted last, so observers see it only after every model update and
        // callback above has finished.
        updateChannelsCallback(isAdding)

        // --- Set local and remote channel counts ---
        // --- ---
        if (numberOfChannels == 1)
        {
            this.videoDeviceModel.localChannelsCount = 0
            this.videoDeviceModel.remoteChannelsCount = 1
        }
        else
        {
            this.checkChannelsType()
        }

        // --- Set ConnectionState to CONNECTED ---
        // --- ---
        this.setConnectionState(state = VideoConnectionState.CONNECTED)
    }

    /**
     * Lighter connect that uses only the model's IP and service port, with no method list, tunnel,
     * DDNS or model refresh beyond firmware data. A failed login is retried once through
     * isFromRetry; the second failure always throws.
     */
    fun initializationConnect(isFromRetry : Boolean = false)
    {
        // --- Exit if already connected or connecting ---
        // --- ---
        if (isConnected || isConnecting) return

        // --- Set ConnectionState ---
        // --- ---
        this.setConnectionState(state = VideoConnectionState.CONNECTING)

        // An empty address is passed on to the SDK login when the model has no IP.
        val loginAddress = videoDeviceModel.ip ?: ""
        val port = videoDeviceModel.servicePort

        val specCap = 20


        val deviceInfo = if (!videoDeviceModel.compatibilityMode)
        {
            // --- Try New Login ---
            // --- ---
            var newDeviceInfo = this.login(
                loginIp = loginAddress,
                devicePort = port,
                username = videoDeviceModel.user,
                password = videoDeviceModel.password,
                specCap = specCap
            )
            val connectionError: ConnectionError? = ConnectionError.from(index = newDeviceInfo.errorCode)
            val isConnectionErrorFromOldVersion = connectionError == ConnectionError.NO_ERROR || connectionError == ConnectionError.HIGH_LEVEL_SECURITY_NOT_SUPPORTED

            if (newDeviceInfo.loginId == 0L && isConnectionErrorFromOldVersion)
            {
                // --- Retry with legacy login if error is from old version ---
                // --- ---
                newDeviceInfo = this.legacyLogin(
                    loginIp = loginAddress,
                    devicePort = port,
                    username = videoDeviceModel.user,
                    password = videoDeviceModel.password,
                    specCap = specCap
                )
                if (newDeviceInfo.loginId != 0L) videoDeviceModel.compatibilityMode = true
            }

            newDeviceInfo
        }
        else
        {
            // --- Try Old Login ---
            // --- ---
            this.legacyLogin(
                loginIp = loginAddress,
                devicePort = port,
                username = videoDeviceModel.user,
                password = videoDeviceModel.password,
                specCap = specCap
            )
        }

        // --- Deal if Login Failed ---
        // --- ---
        if (deviceInfo.loginId == 0L)
        {
            this.setConnectionState(state = VideoConnectionState.DISCONNECTED)


            val lastNetSDKError = NetSDKError.from(code = INetSDK.GetLastError())
            val connectionError = ConnectionError.from(index = deviceInfo.errorCode)

            Timber.tag(TAG).e("Error connecting to device: ${videoDeviceModel.ip} with error: $connectionError | lastError: $lastNetSDKError (${lastNetSDKError.code})")

            // Same retry rule as connect, except that the recursive call passes isFromRetry true,
            // so at most two login attempts are made.
            if (shouldNotRetry(connectionError = connectionError) || isFromRetry)
            {
                throw ConnectionException(error = connectionError ?: ConnectionError.NO_ERROR)
            }
            else
            {
                // --- Retry Connection ---
                // --- ---
                this.initializationConnect(true)
                return
            }
        }

        // --- Set LoginId if Connection SUCCESS ---
        // --- ---
        _loginId = deviceInfo.loginId

        // --- Check if Device is Pelretra Product ---
        // --- ---
        this.checkIfIsPelretraProduct(isAdding = true)

        // --- Set ConnectionState to CONNECTED ---
        // --- ---
        this.setConnectionState(state = VideoConnectionState.CONNECTED)
    }

    /**
     * Secure login: fills the SDK input struct, calls LoginWithHighLevelSecurity and copies the
     * session id, error code and device counts into a DahuaDeviceInfo. A zero loginId marks
     * failure.
     */
    private fun login(loginIp: String, devicePort: Int, username: String, password: String, specCap: Int): DahuaDeviceInfo
    {
        val pstOutParam = NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY()
        val pstInParam = NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY()
        pstInParam.nPort = devicePort
        pstInParam.emSpecCap = specCap

        // The address, user name and password are copied as default-charset bytes into the
        // struct's fixed arrays; a string whose bytes exceed its array makes arraycopy throw.
        System.arraycopy(loginIp.toByteArray(), 0, pstInParam.szIP, 0, loginIp.toByteArray().size)
        System.arraycopy(username.toByteArray(), 0, pstInParam.szUserName, 0, username.toByteArray().size)
        System.arraycopy(password.toByteArray(), 0, pstInParam.szPassword, 0, password.toByteArray().size)

        val loginId = INetSDK.LoginWithHighLevelSecurity(pstInParam, pstOutParam)

        // absoluteValue keeps the channel count non-negative for the size checks in connect and
        // fetchCameraNames.
        return DahuaDeviceInfo(
            loginId = loginId,
            errorCode = pstOutParam.nError,
            serial = pstOutParam.stuDeviceInfo.sSerialNumber.toCleanString(),
            channelsNum = pstOutParam.stuDeviceInfo.nChanNum.absoluteValue,
            alarmInputsNum = pstOutParam.stuDeviceInfo.nAlarmInPortNum,
            alarmOutputsNum = pstOutParam.stuDeviceInfo.nAlarmOutPortNum
        )
    }

    /**
     * Legacy login through LoginEx, returning the same DahuaDeviceInfo shape as login so connect
     * can treat both paths alike.
     */
    private fun legacyLogin(loginIp: String, devicePort: Int, username: String, password: String, specCap: Int): DahuaDeviceInfo
    {
        val deviceInfo = NET_DEVICEINFO()
        val nErrorCodeWrapper = IntegerWrapper(0)

        val loginId = INetSDK.LoginEx(loginIp,
            devicePort,
            username,
            password,
            specCap,
            null,
            deviceInfo,
            nErrorCodeWrapper.value)

        // The byte-sized counts of the legacy struct are widened to Int before use.
        return DahuaDeviceInfo(
            loginId = loginId,
            errorCode = nErrorCodeWrapper.value,
            serial = deviceInfo.sSerialNumber.toCleanString(),
            channelsNum = deviceInfo.byChanNum.toInt().absoluteValue,
            alarmInputsNum = deviceInfo.byAlarmInPortNum.toInt(),
            alarmOutputsNum = deviceInfo.byAlarmOutPortNum.toInt()
        )
    }

    /**
     * With forceDisconnection false a failed Logout throws and leaves loginId, tunnel and state as
     * they were; with true the cleanup runs whatever Logout returned.
     */
    @Throws(ConnectionException::class)
    fun disconnect(forceDisconnection: Boolean)
    {
        if (!INetSDK.Logout(_loginId) && !forceDisconnection)
        {
            throw ConnectionException(error = ConnectionError.NO_ERROR)
        }

        if (_p2pPort != 0)
        {
            P2PConnection.disconnect(_p2pPort)
        }

        _loginId = 0L
        _p2pPort = 0

        this.setConnectionState(state = VideoConnectionState.DISCONNECTED)
        // Restores methods that failed retries removed, so the next connect again starts from the
        // full list.
        this.refreshConnectionMethods()
    }

    fun setConnectionState(state: VideoConnectionState)
    {
        _connectionState = state
    }

    /**
     * Leaves isCloudSupported unchanged when the model has no firmware version or a blank one.
     */
    private fun updateCloudEnabledFlag()
    {
        val version: String? = videoDeviceModel.firmwareVersion?.nullIfBlank()
        if (version != null)
        {
            videoDeviceModel.isCloudSupported = version.isPelretraFirmware()
        }
    }

    /**
     * True means the failure is final; only the three transient errors listed allow connect to try
     * another method.
     */
    private fun shouldNotRetry(connectionError: ConnectionError?): Boolean
    {
        return connectionError != ConnectionError.CONNECTION_OVERTIME &&
                connectionError != ConnectionError.FAILED_SUB_CONNECTION &&
                connectionError != ConnectionError.CONNECTION_FAILURE
    }

    /**
     * Asks the device how many of its video inputs are local and how many remote, and stores both
     * counts in the model; a failed query throws with the SDK's last error.
     */
    @Throws(NetSDKException::class)
    private fun checkChannelsType()
    {
        val videoChannelsCountInfo = NET_DEV_CHN_COUNT_INFO()
        videoChannelsCountInfo.stuVideoIn = NET_CHN_COUNT_INFO()
        videoChannelsCountInfo.stuVideoOut = NET_CHN_COUNT_INFO()

        // 82: channel count query
        if (!INetSDK.QueryDevState(_loginId, 82, videoChannelsCountInfo, TIMEOUT))
        {
            val netSDKError = NetSDKError.from(code = INetSDK.GetLastError())
            throw NetSDKException(netSDKError = netSDKError)
        }

        // Only the video-input counts are stored; the video-output struct is filled by the query
        // but not read.
        videoDeviceModel.localChannelsCount = videoChannelsCountInfo.stuVideoIn.nCurLocal
        videoDeviceModel.remoteChannelsCount = videoChannelsCountInfo.stuVideoIn.nCurRemote
    }

    /**
     * Opens the tunnel to the device's service port using the serial as the id and stores its
     * local port. Every failure sets DISCONNECTED before throwing.
     */
    @Throws(P2PException::class, InterruptedException::class)
    private fun connectP2P(serial: String, servicePort: Int)
    {
        try
        {
            this._p2pPort = P2PConnection.connect(uuid = serial, dstPort = servicePort)
        }
        catch (exception: P2PException)
        {
            this.setConnectionState(VideoConnectionState.DISCONNECTED)
            throw exception
        }

        // A returned port of zero or less is treated as a failed tunnel.
        if (this._p2pPort <= 0)
        {
            this.setConnectionState(VideoConnectionState.DISCONNECTED)
            throw P2PException(p2pError = P2PError.CONNECTION_FAILED)
        }
    }

    /**
     * Reads channel names as 32-byte slots from one buffer. The buffer is sized for at least 16
     * channels, so 4 channels still get 512 bytes and 32 channels get 1024. A failed query is only
     * logged, and the names that follow come from whatever the buffer holds.
     */
    private fun fetchCameraNames(deviceInfo: DahuaDeviceInfo): ArrayList<String>
    {
        val minimumNumberOfChannels = if ((deviceInfo.channelsNum) > 16) deviceInfo.channelsNum else 16
        val size = IntegerWrapper(0)
        val channelNamesResultList = arrayListOf<String>()

        val channelsNameOutBuffer = ByteArray(minimumNumberOfChannels * 32)

        val success = INetSDK.QueryChannelName(_loginId, channelsNameOutBuffer, size.value, 1000)
        if (!success)
        {
            Timber.tag(TAG).e("Error when requesting camera names")
        }
        try
        {
            // Only the first size.value 32-byte chunks are read. Names that are blank after
            // control characters are stripped get the default CAM name, so later names keep their index.
            channelsNameOutBuffer
                .breakIntoChunks(32)
                .justFirst(size.value)
                .forEachIndexed { index, byteChunk ->
                    val channelName = String(byteChunk, Charset.forName("UTF-8")).replace("\\p{C}".toRegex(), "").nullIfBlank()
                    channelNamesResultList.add(element = channelName ?: "CAM${index + 1}")
                }
        }
        catch (e: UnsupportedEncodingException)
        {
            e.printStackTrace()
        }
        return channelNamesResultList
    }

    /**
     * Makes the stored channel list match numberOfChannels. Channels beyond the fetched names get
     * CAM plus their one-based index, so index 5 becomes CAM6.
     */
    private fun updateCameraNames(numberOfChannels: Int, channelsName: ArrayList<String>, hasNewChannels: Boolean)
    {
        if (hasNewChannels)
        {
            for (index in 0 until numberOfChannels)
            {
                val channelName = if (index < channelsName.size)  channelsName[index] else "CAM${index + 1}"

                // Existing entries are renamed in place; positions past the end get a new
                // ChannelModel whose index and order both equal the position.
                if (videoDeviceModel.channels.lastIndex >= index)
                {
                    videoDeviceModel.channels[index].name = channelName
                }
                else
                {
                    videoDeviceModel.channels.add(
                        element = ChannelModel(
                            name = channelName,
                            index = index,
                            order = index,
                            deviceId = videoDeviceModel.deviceId
                        )
                    )
                }
            }
        }
        else
        {
            // Shrinking path: the first numberOfChannels entries are renamed and the rest removed,
            // so going from 8 to 4 renames 0..3 and removes indexes 4..7.
            for (index in 0 until numberOfChannels)
            {

                val channelName = if (index < channelsName.size) channelsName[index] else "CAM${index + 1}"

                videoDeviceModel.channels[index].name = channelName
            }

            val indexesToRemove = numberOfChannels..videoDeviceModel.channels.lastIndex

            // Removal matches each ChannelModel's own index field, not its position in the list.
            videoDeviceModel.channels.removeAll { it.index in indexesToRemove }
        }
    }

    /**
     * Rebuilds the input list when its size differs from the reported count, otherwise only fills
     * blank names. A device with 4 inputs and 2 stored gets 4 fresh entries numbered 1 to 4 from
     * the indexed string, and the old names are lost.
     */
    private fun updateAlarmInputs(device: VideoDeviceModel, numberOfAlarmInputs: Int)
    {
        var alarmInputs = device.localAlarm?.inputs

        // A missing LocalAlarmModel is created here; updateAlarmOutputs depends on this or on its
        // own identical check.
        if (device.localAlarm == null || alarmInputs == null)
        {
            device.localAlarm = LocalAlarmModel()
            alarmInputs = device.localAlarm?.inputs
        }

        val hasInvalidInputLength = alarmInputs == null || alarmInputs.count() != numberOfAlarmInputs
        if (hasInvalidInputLength)
        {
            // Clearing first means entries are rebuilt with indexes 0 to n-1, with notifications
            // off.
            alarmInputs?.clear()
            for (index in 0 until numberOfAlarmInputs)
            {
                alarmInputs?.add(
                    element = GenericInputAlarm(
                        index = index,
                        name = GuardianApplication.applicationContext().getString(R.string.alarm_input_indexed, index + 1),
                        notificationEnabled = false
                    )
                )
            }
        }
        else
        {
            // The count matches, so existing names and settings are kept and only blank names are
            // replaced.
            alarmInputs?.forEach { genericInputAlarm ->
                if (genericInputAlarm.name.isNullOrBlank())
                {
                    genericInputAlarm.name = GuardianApplication.applicationContext().getString(R.string.alarm_input_indexed, genericInputAlarm.index + 1)
                }
            }
        }
    }

    /**
     * Same rule as updateAlarmInputs for outputs; new entries get type 1, timer 0 and the
     * LOCAL_ALARM output type.
     */
    private fun updateAlarmOutputs(device: VideoDeviceModel, numberOfAlarmOutputs: Int)
    {
        var alarmOutputs = device.localAlarm?.outputs

        if (device.localAlarm == null || alarmOutputs == null)
        {
            device.localAlarm = LocalAlarmModel()
            alarmOutputs = device.localAlarm?.outputs
        }

        val hasInvalidOutputLength = alarmOutputs == null || alarmOutputs.count() != numberOfAlarmOutputs
        if (hasInvalidOutputLength)
        {
            alarmOutputs?.clear()
            for (index in 0 until numberOfAlarmOutputs)
            {
                alarmOutputs?.add(
                    element = GenericOutputAlarm(
                        index = index,
                        name = GuardianApplication.applicationContext().getString(R.string.alarm_output_indexed, index + 1),
                        type = 1,
                        timer = 0,
                        alarmOutputType = AlarmOutputType.LOCAL_ALARM
                    )
                )
            }
        }
        else
        {
            alarmOutputs?.forEach { genericOutputAlarm ->
                if (genericOutputAlarm.name.isNullOrBlank())
                {
                    genericOutputAlarm.name = GuardianApplication.applicationContext().getString(R.string.alarm_output_indexed, genericOutputAlarm.index + 1)
                }
            }
        }
    }

    /**
     * Called during connect after login; needs a valid _loginId, or the measurement fails and the
     * offset becomes 0.
     */
    fun updateTimeDifference()
    {
        _timeDifference = this.measureTimeDifference(loginId = _loginId)
    }

    /**
     * Reads the device clock and returns device minus host time. For example, a device at 10:00:05
     * and a host at 10:00:00 give 5000. A positive value means the device clock is ahead.
     */
    private fun measureTimeDifference(loginId: Long): Long
    {
        // --- Get Time from Video Device ---
        // --- ---
        var retry = 0
        val devTime = arrayOf(NET_TIME())
        val bytesReturned = IntegerWrapper(0)
        var success = false


        // 8: device time config
        while (!success && retry < 5)
        {
            // Up to five attempts, stopping at the first success.
            success = INetSDK.GetDevConfig(loginId, 8, 0, devTime, bytesReturned.value, TIMEOUT)
            retry++
        }

        // 0 is returned both on failure and when the clocks agree, so callers cannot tell the two
        // apart.
        if (!success)
        {
            Timber.tag(TAG).e("Time Diff: Couldn't measure time difference!")
            return 0L
        }

        val host = Calendar.getInstance()

        // --- Get Time in Millis ---
        // --- ---
        val devTimeMillis = devTime[0].toMillis()
        val hostTimeMillis = host.timeInMillis

        // The host time is read after the query returns, so query latency is part of the result.
        return devTimeMillis - hostTimeMillis
    }

    /**
     * Reads firmware version, model and build date into the model, then enforces the firmware
     * check when adding. Both failure paths force a disconnect before throwing, so no session is
     * left open.
     */
    @Throws(ConnectionException::class)
    fun checkIfIsPelretraProduct(isAdding: Boolean)
    {
        // --- Query device version info ---
        // --- ---
        val cameraInfo = SDKDEV_VERSION_INFO()

        // 15: extended device version info query
        if (!INetSDK.QueryDevState(this.getLoginId, 15, cameraInfo, 10000))
        {
            // A failed version query ends the session and reports CONNECTION_FAILURE.
            disconnect(forceDisconnection = true)
            throw ConnectionException(error = ConnectionError.CONNECTION_FAILURE)
        }

        // --- Set FW VersionName ---
        // --- ---
        val softWareVersion = cameraInfo.szSoftWareVersion.toCleanString()

        // --- Set Model ---
        // --- ---
        val model = cameraInfo.szDevType.toCleanString().ifEmpty { GuardianApplication.applicationContext().getString(R.string.unknown) }

        // --- Set Build Date ---
        // --- ---
        val formattedBuildDate = cameraInfo.parseBuildDate()

        // --- Modify Video Device Info ---
        // --- ---
        videoDeviceModel.firmwareVersion = softWareVersion
        // An empty device type is stored as the localized unknown string.
        videoDeviceModel.model = model
        videoDeviceModel.buildDate = formattedBuildDate

        // --- Check if FW is from Pelretra ---
        // --- ---
        val isNotPelretraFirmware = softWareVersion.isPelretraFirmware().not()
        // Only adding is checked; reconnecting an already stored device with other firmware
        // continues normally.
        if (isNotPelretraFirmware && isAdding)
        {
            // With Spanish as the language, other firmware is accepted but the device loses P2P
            // and cloud support; otherwise the connection is refused.
            if (LanguageHelper.isSpanish())
            {
                availableConnectionMethods.remove(element = ConnectionMethod.P2P)
                videoDeviceModel.connections.isCloudEnabled = false
                videoDeviceModel.isCloudSupported = false
            }
            else
            {
                disconnect(forceDisconnection = true)
                throw ConnectionException(error = ConnectionError.INVALID_SOFTWARE_VERSION)
            }
        }
    }

    /**
     * Decodes the packed build date. The first layout reads year from the high 16 bits, month from
     * bits 8 to 15 and day from the low 8 bits, so year 2020, month 5, day 17 gives "2020-05-17".
     */
    private fun SDKDEV_VERSION_INFO.parseBuildDate(): String
    {
        var year: Int = dwSoftwareBuildDate shr 16
        var month: Int = (dwSoftwareBuildDate shr 8) and 0x000000FF
        var day: Int = dwSoftwareBuildDate and 0x000000FF

        // When the first decoding is out of range, a second layout is tried: year from the low 4
        // bits plus 2016 and day from the high 16 bits. For example, 17 in the high half, 5 in
        // bits 8 to 15 and 4 in the low bits gives year 17, which is rejected first and then
        // reread as "2020-05-17".
        if (year < 2000 || month > 12 || day > 31)
        {
            year = (dwSoftwareBuildDate and 0x0000000F) + 2016
            month = (dwSoftwareBuildDate shr 8) and 0x000000FF
            day = dwSoftwareBuildDate shr 16
        }

        // Returns an empty string when neither layout gives a date in range.
        return if (year >= 2000 && month <= 12 && day <= 31)
        {
            String.format("%04d", year) +
                    "-" +
                    String.format("%02d", month) +
                    "-" +
                    String.format("%02d", day)
        }
        else
        {
            ""
        }
    }

    /**
     * True when the stored model, with whitespace removed, equals one of the listed names ignoring
     * case; "mhdx 1004" matches. connect then uses zero alarm inputs and outputs.
     */
    fun isNewBaselineVersion(): Boolean
    {
        val cameraModel = videoDeviceModel.model ?: ""

        val modelWithoutSpaces = cameraModel.replace("\\s".toRegex(), "")

        return listOf("MHDX1004", "MHDX1008", "MHDX1016", "MHDX1032", "MHDX3004",
                      "MHDX3008", "MHDX3016", "MHDX5108", "MHDX5116", "MHDX3016-C",
                      "MHDX5008").any { deviceModel -> modelWithoutSpaces.equals(deviceModel, true) }
    }

    /**
     * Common result of login and legacyLogin; loginId 0 means the login failed and errorCode then
     * says why.
     */
    data class DahuaDeviceInfo(
        val loginId: Long,
        val errorCode: Int,
        val serial: String,
        val channelsNum: Int,
        val alarmInputsNum: Int,
        val alarmOutputsNum: Int
    )
}
