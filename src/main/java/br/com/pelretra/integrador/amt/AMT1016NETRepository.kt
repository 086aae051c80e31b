/*
 * Connects to an alarm central and sends commands to it through a SocketController.
 * IPReceiverProtocol and AMTServerProtocol assemble the command packets, and helper handler
 * classes turn each reply into a Boolean or an updated AlarmCentral emission. In direct mode,
 * connecting builds one shared, retried authentication observable, caches it in
 * amtServerConnectionObservable, and only reports success after a first status request succeeds.
 * Multi-step reads of sector names, user names and user permissions chain by recursion from each
 * reply callback, so each next request goes out only after the previous reply arrives.
 * connectionMode is shared state: it becomes ETHERNET on a direct connect and SIM01 after an
 * authentication error, and permission reads are skipped in SIM01 mode.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmAccessMode
import br.com.pelretra.integrador.amt.enums.AlarmConnectionResponse
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.utils.ParseHelper
import br.com.pelretra.integrador.amt.utils.constants.Constants
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * Most methods take their own AlarmCentral argument, but parseConnectionResponse and
 * onDifferentChecksum read this property. The status check after authentication therefore runs
 * against whatever central was last set here or through updateAlarmCentral.
 */
class AMT1016NETRepository(alarmCentral: AlarmCentral) : AlarmCommunicationRepository {
    var alarmCentral: AlarmCentral = alarmCentral

    /**
     * Stays null until connectObservable takes the DIRECT branch. Only this class can change it.
     */
    override var connectionMode: AMTServerProtocol.ConnectionType? = null
        private set
    internal var socketController = SocketController()
    private var deviceId: String? = null
    /**
     * Cached in-flight authentication, so callers with the same deviceId subscribe to one attempt.
     * It is cleared on a deviceId change, on the first emission and on any error.
     */
    private var amtServerConnectionObservable: Observable<ConnectionResponse>? = null
    /**
     * Holds the subscription of the first status request, which disposes itself from its own
     * success or error callback.
     */
    private var statusDisposable: Disposable? = null

    override fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        this.alarmCentral = alarmCentral
    }

    override fun connectObservable(alarmCentral: AlarmCentral, deviceId: String): Observable<ConnectionResponse> {
        // A null ip is replaced in place, so the caller's AlarmCentral object is changed as well.
        if (alarmCentral.ip == null) {
            alarmCentral.ip = AlarmCentral.LOCAL_HOST
        }
        // IP_RECEPTOR always yields a failed ConnectionResponse, and any other unmatched mode does
        // too. Only DIRECT opens a real authentication.
        return when (alarmCentral.accessMode) {
            AlarmAccessMode.IP_RECEPTOR -> authenticateIpReceiver(alarmCentral)
            AlarmAccessMode.DIRECT -> {
                connectionMode = AMTServerProtocol.ConnectionType.ETHERNET
                authenticateAMTServer(alarmCentral, deviceId)
            }
            else -> {
                // An unknown mode leaves connectionMode unchanged and only logs before emitting a
                // failed ConnectionResponse.
                Timber.tag("ConnectToReceiver")
                    .e("Unknown access mode")
                Observable.just(ConnectionResponse(false, null))
            }
        }
    }

    override fun disconnect() {
        socketController.disconnect()
    }

    override fun getStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        // Observable.create defers the work, so each subscriber starts its own status request.
        return Observable.create(GetStatusObservable(this, alarmCentral))
    }

    override fun getStatusNowObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create(GetStatusNowObservable(this, alarmCentral))    }

    override fun activateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(alarmCentral, IPReceiverProtocol
            .assembleActivateCentralCommand(alarmCentral.password))
    }

    override fun deactivateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(alarmCentral, IPReceiverProtocol
            .assembleDeactivateCentralCommand(alarmCentral.password))
    }

    override fun activatePartiallyAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(alarmCentral, IPReceiverProtocol
            .assemblePartialActivateCentralCommand(listOf(0), alarmCentral.password))
    }

    override fun turnOffSirenObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(alarmCentral, IPReceiverProtocol
            .assembleSirenOffCommand(alarmCentral.password))
    }

    override fun pgmControlObservable(alarmCentral: AlarmCentral, index: Int, turnOn: Boolean): Observable<Boolean> {
        // The offset is applied before lookup, e.g. index 1 gives fromInt(49). If fromInt finds no
        // output, false is emitted without sending anything.
        val output = IPReceiverProtocol.PgmOutput.fromInt(index + 48)
        return if (output != null) {
            sendCommandDefault(alarmCentral, IPReceiverProtocol
                .assemblePGMControlPacket(if (turnOn)
                    IPReceiverProtocol.PgmSubcommand.PGM_ON
                else
                    IPReceiverProtocol.PgmSubcommand.PGM_OFF,
                    output,
                    alarmCentral.password))
        } else
            Observable.just(false)
    }

    override fun bypassSectorsObservable(alarmCentral: AlarmCentral, sectors: List<Sector>): Observable<Boolean> {
        return sendCommandDefault(alarmCentral, IPReceiverProtocol
            .assembleBypassCommand(alarmCentral.sectors.map { sector -> sectors.contains(sector) }, alarmCentral.password
            )
        )
    }

    override fun activatePanicObservable(alarmCentral: AlarmCentral, isAudible: Boolean): Observable<Boolean> {
        val type = if (isAudible) IPReceiverProtocol.PanicType.AUDIBLE else IPReceiverProtocol.PanicType.SILENT
        // Panic is the only default-response command here sent with priority 2 instead of
        // Constants.DEFAULT_PRIORITY.
        return sendCommandDefault(alarmCentral, IPReceiverProtocol
            .assemblePanicCommand(type, alarmCentral.password), 2)
    }

    override fun getSectorsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        // Reading starts at block 0; requestSectorsName walks the remaining blocks itself.
        return Observable.create { emitter -> requestSectorsName(emitter, alarmCentral, 0) }
    }

    override fun getUsersName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create { emitter -> requestUsersName(emitter, alarmCentral, 0) }
    }

    /**
     * Sends [command] and emits the default response as a [Boolean].
     */
    private fun sendCommandDefault(
        alarmCentral: AlarmCentral,
        command: IntArray,
        priority: Int = Constants.DEFAULT_PRIORITY
    ): Observable<Boolean> {
        // Nothing is sent until subscription, and every subscriber triggers its own send. The
        // default handlers turn the reply or the error into this emitter's events.
        return Observable.create { emitter ->
            sendCommand(alarmCentral, command, priority,
                SendCommandDefaultResponse(emitter),
                SendCommandDefaultErrorHandler(emitter))
        }
    }

    internal fun sendCommand(
        alarmCentral: AlarmCentral,
        command: IntArray,
        priority: Int,
        callback: (response: IntArray) -> Unit,
        errorCallback: (error: Throwable) -> Unit
    ) {
        // The original command is handed to the response handler together with the callback, so
        // the handler sees both the request and the reply.
        socketController.sendCommand(command, alarmCentral, priority,
            SendCommandResponseHandler(command, callback), SendCommandErrorHandler(errorCallback))
    }

    @Suppress("SameParameterValue")
    private fun requestFirstStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create(RequestFirstStatusObservable(this, alarmCentral))
    }

    internal fun requestStatusObservable(
        alarmCentral: AlarmCentral,
        priority: Int
    ): Observable<AlarmCentral> {
        return Observable.create(RequestStatusObservable(this, alarmCentral, priority))
    }

    /**
     * Requests the user partitions and then the user sectors of [alarmCentral].
     *
     * @param step 0 requests the user partitions, any other value the user sectors.
     */
    internal fun getUserPermissions(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        step: Int
    ) {
        // In SIM01 mode no requests are sent; the central is emitted unchanged and the stream
        // completes.
        if (connectionMode == AMTServerProtocol.ConnectionType.SIM01) {
            if (!emitter.isDisposed)
                emitter.onNext(alarmCentral)
            if (!emitter.isDisposed)
                emitter.onComplete()
        } else if (step != 0)
            // Step 0 reads partitions (address 192, 17 bytes) and then recurses with step + 1. Any
            // other step reads sectors (address 256, 73 bytes) and finishes through the success or
            // error consumers. A partition failure is passed to the fallback consumer with the
            // original central.
            requestUserSectors(alarmCentral, 256.toShort(), 73)
                .subscribe(UserPermissionsSuccessConsumer(emitter),
                    UserPermissionsErrorConsumer(emitter))
        else
            requestUserPartitions(alarmCentral, 192.toShort(), 17)
                .subscribe({ central -> getUserPermissions(emitter, central, step + 1) },
                    UserPermissionsFallbackConsumer(emitter, alarmCentral))
    }

    private fun requestUserPartitions(
        alarmCentral: AlarmCentral,
        address: Short,
        length: Int
    ): Observable<AlarmCentral> {
        return Observable.create(RequestUserPartitionsObservable(this, alarmCentral, address, length))
    }

    private fun requestUserSectors(
        alarmCentral: AlarmCentral,
        address: Short,
        numBytes: Int
    ): Observable<AlarmCentral> {
        return Observable.create(RequestUserSectorsObservable(this, alarmCentral, address, numBytes))
    }

    private fun requestSectorsName(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        index: Int
    ) {
        // Block address is index * 128 + 2048, so index 0 reads 2048 and index 5 reads 2688, 129
        // bytes each at priority 1. The reply is parsed into the central before the answer code is
        // checked, so an INVALID_COMMAND reply still goes through parseSectorsNames.
        sendCommand(alarmCentral, IPReceiverProtocol
            .assembleGetEepromBytes((index * 128 + 2048).toShort(),
            129,
            alarmCentral.password),
            1,
            { response ->
                ParseHelper.parseSectorsNames(alarmCentral, response, index)

                // response[2] holds the answer code
                if (response[2] == AlarmResponse.INVALID_COMMAND.hexValue) {
                    if (!emitter.isDisposed)
                        emitter.onError(AlarmException(AlarmResponse.INVALID_COMMAND.messageResource))
                } else if (index < 5)
                    // Indices 0 to 5 are read one after another, six requests in all. Only after
                    // the last one does the central get emitted.
                    requestSectorsName(emitter, alarmCentral, index + 1)
                else {
                    if (!emitter.isDisposed)
                        emitter.onNext(alarmCentral)
                    if (!emitter.isDisposed)
                        emitter.onComplete()
                }
            },
            RequestSectorsNameErrorCallback(emitter)
        )
    }

    private fun requestUsersName(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        index: Int
    ) {
        // Same scheme from base 3072: index 0 reads 3072 and index 7 reads 3968, eight blocks.
        // After the last block, the names are pushed back with sendUsersName.
        sendCommand(alarmCentral, IPReceiverProtocol
            .assembleGetEepromBytes((index * 128 + 3072).toShort(),
            129,
            alarmCentral.password),
            1,
            { response ->
                ParseHelper.parseUsersNames(alarmCentral, response, index)

                // response[2] holds the answer code
                if (response[2] == AlarmResponse.INVALID_COMMAND.hexValue) {
                    if (!emitter.isDisposed)
                        emitter.onError(AlarmException(AlarmResponse.INVALID_COMMAND.messageResource))
                } else if (index < 7)
                    requestUsersName(emitter, alarmCentral, index + 1)
                else
                    sendUsersName(emitter, alarmCentral, 0)
            },
            RequestUsersNameErrorHandler(emitter)
        )
    }

    private fun sendUsersName(
            emitter: ObservableEmitter<AlarmCentral>,
            alarmCentral: AlarmCentral,
            index: Int
    ) {
        // Expects alarmUsers to hold an entry at index and each user to have a non-null id and
        // name; the !! operators throw otherwise.
        val user = alarmCentral.alarmUsers[index]
        sendCommand(alarmCentral, IPReceiverProtocol.assembleSendUsersName(user.id!!, user.name!!), 1,
            { _ ->
                if (index < alarmCentral.alarmUsers.size - 1)
                    sendUsersName(emitter, alarmCentral, index + 1)
                else {
                    Timber.tag("SYNCUSERS")
                        .d("Enviou servidor")
                    if (!emitter.isDisposed)
                        emitter.onNext(alarmCentral)
                    if (!emitter.isDisposed)
                        emitter.onComplete()
                }},
            SendUsersNameErrorHandler(emitter)
        )
    }

    private fun authenticateAMTServer(
        alarmCentral: AlarmCentral,
        deviceId: String
    ): Observable<ConnectionResponse> {
        // A new deviceId discards the cached observable, so a different device never joins another
        // device's authentication.
        if (this.deviceId != deviceId)
            amtServerConnectionObservable = null
        this.deviceId = deviceId
        if (amtServerConnectionObservable != null)
            return amtServerConnectionObservable!!

        // IntRef gives the retry function a mutable counter that survives across resubscriptions
        // of the same chain.
        val retryIndex = Ref.IntRef()
        retryIndex.element = 0

        // share() lets every subscriber use one upstream subscription, so a single authentication
        // runs for all of them. doOnNext clears the cache after the first emission so a later
        // connect builds a fresh chain.
        amtServerConnectionObservable = Observable.create(AuthenticateAMTServerObservable(this,
            alarmCentral, deviceId))
            .doOnNext { amtServerConnectionObservable = null }
            .doOnError { e: Throwable ->
                Timber.tag("MODELO")
                    .e(e.message)
                // On error the cache is cleared, the socket is closed and the mode switches to
                // SIM01. This happens before retryWhen decides whether to resubscribe.
                amtServerConnectionObservable = null
                socketController.disconnect()
                connectionMode = AMTServerProtocol.ConnectionType.SIM01
            }
            .retryWhen(AuthenticateRetryFunction(retryIndex))
            .share()
        return amtServerConnectionObservable!!
    }

    internal fun parseConnectionResponse(
        connectionResponse: IntArray,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {
        // The firmware version is parsed first so it can travel in the successful
        // ConnectionResponse.
        val gprsCpuVersionStr = AMTServerProtocol.parseGprsCpuFirmwareVersion(connectionResponse)
        // The !! throws if the reply maps to no AlarmConnectionResponse.
        val response = AMTServerProtocol.parseConnectionResponse(connectionResponse)!!
        val alarmCentral = alarmCentral

        when (response) {
            // All three success codes lead to the same first status check.
            AlarmConnectionResponse.SUCCESS, AlarmConnectionResponse.SUCCESS2, AlarmConnectionResponse.SUCCESS3 ->
                checkStatusIfConnected(alarmCentral, gprsCpuVersionStr, emitter)
            AlarmConnectionResponse.DIFFERENT_CHECKSUM ->
                onDifferentChecksum(response, gprsCpuVersionStr, emitter)
            // These codes fail the connection with their own message resource. Any other code
            // emits nothing at all.
            AlarmConnectionResponse.CENTRAL_NOT_CONNECTED, AlarmConnectionResponse.CONNECTED_TO_OTHER_DEVICE,
            AlarmConnectionResponse.UNKOWN_ERROR -> {
                    val e = AlarmException(response.messageResource)
                if (!emitter.isDisposed)
                    emitter.onError(e)
            }
            else -> {
            } // Other values are ignored
        }
    }

    private fun checkStatusIfConnected(
        alarmCentral: AlarmCentral,
        gprsCpuVersionStr: String,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {
        // The socket is marked authenticated only after the first status succeeds. The connection
        // response is emitted after that.
        statusDisposable = requestFirstStatusObservable(alarmCentral).subscribe({
            socketController.isAuthenticated = true
            if (!emitter.isDisposed)
                emitter.onNext(ConnectionResponse(true, gprsCpuVersionStr))
            statusDisposable?.dispose()
        }) { e ->
            if (!emitter.isDisposed)
                emitter.onError(e)
            statusDisposable?.dispose()
        }
    }

    private fun onDifferentChecksum(
        response: AlarmConnectionResponse,
        gprsCpuVersionStr: String,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {
        val alarmCentral = alarmCentral
        // A SUCCESS token reply retries the status check with the current alarmCentral property.
        // Any other result fails with the message of the original DIFFERENT_CHECKSUM response.
        sendToken(alarmCentral,
            { result ->
                if (result == AlarmConnectionResponse.SUCCESS)
                    checkStatusIfConnected(this.alarmCentral, gprsCpuVersionStr, emitter)
                else {
                    val e = AlarmException(response.messageResource)
                    if (!emitter.isDisposed)
                        emitter.onError(e)
                }},
            OnDifferentChecksumErrorHandler(emitter)
        )
    }

    private fun sendToken(
        alarmCentral: AlarmCentral,
        callback: (response: AlarmConnectionResponse) -> Unit,
        errorCallback: (error: Exception) -> Unit
    ) {
        // The token command is assembled with a null argument and sent at priority 1.
        val command = AMTServerProtocol.assembleTokenCommand(null)
        socketController.sendCommand(command, alarmCentral, 1,
            SendTokenResponseHandler(callback), errorCallback)
    }

    private fun authenticateIpReceiver(alarmCentral: AlarmCentral): Observable<ConnectionResponse> {
        // Always reports a failed connection
        return Observable.just(ConnectionResponse(false, null))
    }
}
