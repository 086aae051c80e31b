/*
 * Connects to an ANM 24 NET alarm panel and runs its commands, turning SocketController's callback
 * replies into RxJava Observables. A direct-access connection goes through connectObservable, then
 * authenticateAMTServer, then parseConnectionResponse. From there it either requests a first
 * status to check the panel model, or first exchanges a token and then does that status check.
 * After connecting, actions, status polls and name reads all go through sendCommand on the same
 * socket. Sector and user name reads recurse from one reply callback to the next. The shared state
 * is the cached connection Observable, deviceId, connectionMode, statusDisposable and the socket's
 * isAuthenticated flag.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper
import br.com.pelretra.integrador.amt.enums.AlarmAccessMode
import br.com.pelretra.integrador.amt.enums.AlarmConnectionResponse
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.utils.ANM24NETParseHelper
import br.com.pelretra.integrador.amt.utils.constants.Constants
import br.com.pelretra.integrador.amt.utils.toHexString
import br.com.pelretra.integrador.utils.constants.ApiConstants
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * The alarmCentral field is what the connection flow reads (parseConnectionResponse,
 * onDifferentChecksum). Other calls use the AlarmCentral passed in, so updateAlarmCentral must
 * keep the field current.
 */
class ANM24NETRepository(var alarmCentral: AlarmCentral) : AlarmCommunicationRepository {

    /**
     * Every command, the connection handshake and disconnect go through this one controller. The
     * connection flow may open its socket and sets isAuthenticated after the first valid status.
     */
    internal var socketController: SocketController = SocketController()
    /**
     * Set to ETHERNET for direct access before authentication starts, and switched to SIM01 after
     * any connection error. assembleConnectionCommand reads it with !!, so it must be non-null by
     * the time the connection Observable is subscribed.
     */
    override var connectionMode: AMTServerProtocol.ConnectionType? = null

    /**
     * The connection Observable in flight for deviceId, shared so that concurrent callers use one
     * attempt. It is cleared on success, on error, or when a different deviceId asks to connect.
     */
    private var amtServerConnectionObservable: Observable<ConnectionResponse>? = null
    /**
     * Holds the subscription to the first status request so checkStatusIfConnected can dispose it
     * once it emits or fails.
     */
    private var statusDisposable: Disposable? = null
    /**
     * The device id of the last connect call, compared to decide whether the cached connection
     * Observable can be reused.
     */
    private var deviceId: String? = null

    /**
     * Source id passed to the AMT8000Protocol name-request builders before the payload is wrapped
     * with assembleIsec.
     */
    val DEFAULT_SOURCE_ID_24_NET = listOf(0x00, 0xF1)

    override fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        this.alarmCentral = alarmCentral
    }
    override fun connectObservable(
        alarmCentral: AlarmCentral,
        deviceId: String
    ): Observable<ConnectionResponse> {
        // A null ip falls back to LOCAL_HOST. This mutates the caller's AlarmCentral, not a copy.
        if (alarmCentral.ip == null) {
            alarmCentral.ip = AlarmCentral.LOCAL_HOST
        }
        // Access modes other than IP_RECEPTOR and DIRECT do not error. They emit a
        // ConnectionResponse with false and a null version.
        return when (alarmCentral.accessMode) {
            AlarmAccessMode.IP_RECEPTOR -> authenticateIpReceiver(alarmCentral)
            AlarmAccessMode.DIRECT -> {
                this.connectionMode = AMTServerProtocol.ConnectionType.ETHERNET
                authenticateAMTServer(alarmCentral, deviceId)
            }
            else -> {
                Timber.tag("ConnectToReceiver").e("Unknown access mode")
                Observable.just(ConnectionResponse(false, null))
            }
        }
    }

    override fun disconnect() {
        socketController.disconnect()
    }

    override fun getStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        // Same request as getStatusNowObservable, but with priority 9 instead of 1 passed to the
        // socket controller.
        return requestStatusObservable(alarmCentral, 9)
    }

    override fun getStatusNowObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return requestStatusObservable(alarmCentral, 1)
    }

    //region Actions
    override fun activateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        // Full activation uses the partial-activate builder with the list [0].
        // activatePartiallyAlarmObservable passes [1] instead.
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assemblePartialActivateCentralCommand(listOf(0), alarmCentral.password)
        )
    }

    override fun deactivateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assemblePartialDeactivateCentralCommand(listOf(0), alarmCentral.password)
        )
    }

    override fun activatePartiallyAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assemblePartialActivateCentralCommand(listOf(1), alarmCentral.password)
        )
    }

    override fun turnOffSirenObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assembleSirenOffCommand(alarmCentral.password)
        )
    }

    override fun pgmControlObservable(
        alarmCentral: AlarmCentral,
        index: Int,
        turnOn: Boolean
    ): Observable<Boolean> {
        // The PGM index is offset by 0x30 before lookup, so index 1 becomes 0x31. If fromInt
        // returns null, the result is false and nothing is sent.
        val output =
            IPReceiverProtocol.PgmOutput.fromInt(index + 0x30) ?: return Observable.just(false)
        val subcommand = if (turnOn) {
            IPReceiverProtocol.PgmSubcommand.PGM_ON
        } else {
            IPReceiverProtocol.PgmSubcommand.PGM_OFF
        }
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assemblePGMControlPacket(subcommand, output, alarmCentral.password)
        )
    }

    override fun bypassSectorsObservable(
        alarmCentral: AlarmCentral,
        sectors: List<Sector>
    ): Observable<Boolean> {
        // Builds one flag per sector of the panel, in alarmCentral.sectors order, set when the
        // sector is in the requested list. Example: panel sectors [A, B, C] and request [B] give
        // [false, true, false].
        val command =
            alarmCentral.sectors.map { sectors.contains(it) }.let {
                IPReceiverProtocol.assembleBypassCommand(it, alarmCentral.password)
            }
        return sendCommandDefault(alarmCentral, command)
    }

    override fun activatePanicObservable(
        alarmCentral: AlarmCentral,
        isAudible: Boolean
    ): Observable<Boolean> {
        val type = if (isAudible) IPReceiverProtocol.PanicType.AUDIBLE else IPReceiverProtocol.PanicType.SILENT
        // Panic commands go out with priority 2 rather than the default priority.
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assemblePanicCommand(type, alarmCentral.password),
            2
        )
    }
    //endregion

    //region Parameters
    override fun getSectorsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        // Starts at chunk 0. The Observable emits once and completes after the last chunk of eight
        // sectors is read.
        return Observable.create { emitter -> requestSectorsName(emitter, alarmCentral, 0) }
    }

    override fun getUsersName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        // Starts at user block 0. After three read blocks it writes the users out, then emits and
        // completes.
        return Observable.create { emitter -> requestUsersName(emitter, alarmCentral, 0) }
    }
    //endregion

    private fun sendCommandDefault(
        alarmCentral: AlarmCentral,
        command: IntArray,
        priority: Int = Constants.DEFAULT_PRIORITY
    ): Observable<Boolean> {
        // Wraps one command in a cold Observable, so each subscription sends it again. The emitter
        // only gets onNext with isResponseSuccess or onError; onComplete is never called here.
        return Observable.create { emitter ->
            sendCommand(
                alarmCentral,
                command,
                priority,
                { response ->
                    val result = IPReceiverProtocol.isResponseSuccess(response)
                    // DEACTIVATION_DENIED becomes an AlarmException. Every other parsed response,
                    // failures included, is emitted as the boolean success value.
                    when (IPReceiverProtocol.parseResponse(response)) {
                        AlarmResponse.DEACTIVATION_DENIED -> {
                            if (!emitter.isDisposed) {
                                emitter.onError(
                                    AlarmException(
                                        AlarmResponse.DEACTIVATION_DENIED.messageResource
                                    )
                                )
                            }
                        }
                        else -> {
                            Timber.tag("24NET").e(result.toString())
                            if (!emitter.isDisposed) {
                                emitter.onNext(result)
                            }
                        }
                    }
                },
                {
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                }
            )
        }
    }

    /**
     * Delegates to the socket controller and always forwards the reply to callback, even when it
     * is empty. The error callback is optional.
     */
    internal fun sendCommand(
        alarmCentral: AlarmCentral,
        command: IntArray,
        priority: Int,
        callback: (IntArray) -> Unit,
        errorCallback: ((Throwable) -> Unit)?
    ) {
        socketController.sendCommand(
            command,
            alarmCentral,
            priority,
            { response ->
                if (response.isNotEmpty()) {
                    // Logs completion only for a non-empty reply with at least one non-zero value.
                    // An all-zero reply is passed on silently.
                    if (response.any { it != 0x0 }) {
                        Timber.tag("Command").d("Completed: " + "${command.map { IntegerWrapper(it).value }.toHexString()}")
                    }
                }
                callback(response)
            },
            { errorCallback?.invoke(it) }
        )
    }

    /**
     * Used only during connection. Besides parsing the status, it rejects a panel whose parsed
     * model is not ANM_24_NET with INVALID_MODEL.
     */
    private fun requestFirstStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create { emitter ->
            socketController.sendCommand(
                IPReceiverProtocol.assembleGetStatusCommand(alarmCentral.password),
                alarmCentral,
                1,
                { response ->
                    val parsedAC: AlarmCentral? = ANM24NETParseHelper.parseStatusResponse(alarmCentral, response)
                    if (parsedAC != null) {
                        if (parsedAC.status?.alarmCentralModel == AlarmModel.ANM_24_NET) {
                            if (!emitter.isDisposed) {
                                emitter.onNext(parsedAC)
                            }
                        } else {
                            if (!emitter.isDisposed) {
                                emitter.onError(
                                        AlarmException(AlarmResponse.INVALID_MODEL.messageResource)
                                )
                            }
                        }
                    } else {
                        // When the reply does not parse as a status, a SUCCESS code is turned into
                        // GENERIC_ADD_ERROR, so the caller always receives an error.
                        // alarmCentral.model must be non-null here.
                        var alarmResponse = IPReceiverProtocol.parseResponse(response, alarmCentral.model!!)
                        if (alarmResponse == AlarmResponse.SUCCESS) {
                            alarmResponse = AlarmResponse.GENERIC_ADD_ERROR
                        }
                        // The size check keeps index 20 in range. A 21-value reply is checked,
                        // while a 20-value reply keeps the parsed code. A model byte other than
                        // ANM_24_NET overrides the code with INVALID_MODEL.
                        response.takeIf { it.size > 20 }?.let {
                            if (it[20] != AlarmModel.ANM_24_NET.hexValue) {
                                alarmResponse = AlarmResponse.INVALID_MODEL
                            }
                        }
                        if (!emitter.isDisposed) {
                            emitter.onError(
                                    AlarmException(
                                            alarmResponse.messageResource
                                    )
                            )
                        }
                    }
                },
                {
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                }
            )
        }
    }

    private fun requestStatusObservable(
        alarmCentral: AlarmCentral,
        priority: Int
    ): Observable<AlarmCentral> {
        // Same parse as the first status but without the model check. A non-status reply is turned
        // into an error from parseResponse, which needs a non-null alarmCentral.model.
        return Observable.create { emitter ->
            sendCommand(
                alarmCentral,
                IPReceiverProtocol.assembleGetStatusCommand(alarmCentral.password),
                priority,
                { response ->
                    val parsedAC: AlarmCentral? =
                        ANM24NETParseHelper.parseStatusResponse(alarmCentral, response)
                    if (parsedAC != null) {
                        if (!emitter.isDisposed) {
                            emitter.onNext(parsedAC)
                        }
                    } else if (!emitter.isDisposed) {
                        val responseEnum=IPReceiverProtocol.parseResponse(
                                response,
                                alarmCentral.model!!
                        )
                        emitter.onError(
                                AlarmException(
                                        responseEnum.messageResource
                                )
                        )
                    }
                },
                {
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                }
            )
        }
    }

    private fun requestSectorsName(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        index: Int
    ) {
        // Sectors are requested eight at a time. Example: 20 sectors give chunks of 8, 8 and 4 at
        // indices 0 to 2. alarmCentral.sectors must be non-empty, or list[0] has nothing to read.
        val list = alarmCentral.sectors.chunked(8)
        val command = AMT8000Protocol.assembleGetSectorsNameCommand(
            DEFAULT_SOURCE_ID_24_NET,
            list[index].map { it.position.toInt() })
        sendCommand(
            alarmCentral,
            IPReceiverProtocol.assembleIsec(command.toTypedArray(), alarmCentral.password),
            1,
            { response ->
                if (AMT8000Protocol.isResponseSuccess(response)) {
                    // The parsed copy is passed to the next step, so names from earlier chunks
                    // carry into later requests and the final emission.
                    val newAlarmCentral: AlarmCentral? = ANM24NETParseHelper.parseSectorsName(alarmCentral, response)
                    if (newAlarmCentral != null) {
                        // index reaching list.size - 1 means the last chunk was answered. With
                        // three chunks, this happens at index 2.
                        if (index >= list.size - 1) {
                            if (!emitter.isDisposed) {
                                emitter.onNext(newAlarmCentral)
                            }
                            if (!emitter.isDisposed) {
                                emitter.onComplete()
                            }
                        } else {
                            requestSectorsName(emitter, newAlarmCentral, index + 1)
                        }
                    } else if (!emitter.isDisposed) {
                        // A null parse and a failed AMT8000 response both end the stream with a
                        // plain Throwable that carries no message.
                        emitter.onError(Throwable())
                    }
                } else {
                    if (!emitter.isDisposed) {
                        emitter.onError(Throwable())
                    }
                }
            },
            {
                if (!emitter.isDisposed) {
                    emitter.onError(it)
                }
            }
        )
    }

    private fun requestUsersName(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        index: Int
    ) {
        // Each step reads ten user ids. Index 0 reads 0..9, index 1 reads 10..19 and index 2 reads
        // 20..29, for thirty ids over three requests.
        val userIds = ((index * 10) until ((index + 1) * 10)).toList()
        val command = AMT8000Protocol.assembleGetUsersNameCommand(DEFAULT_SOURCE_ID_24_NET, userIds)
        sendCommand(
            alarmCentral,
            IPReceiverProtocol.assembleIsec(command.toTypedArray(), alarmCentral.password),
            1,
            { response ->
                ANM24NETParseHelper.parseUsersNames(
                    alarmCentral,
                    response
                )
                // Reading response[2] requires a reply of at least three values. An
                // INVALID_COMMAND code there stops the whole chain with an error.
                if(response[2] == AlarmResponse.INVALID_COMMAND.hexValue) {
                    if (!emitter.isDisposed) {
                        emitter.onError(
                            AlarmException(
                                AlarmResponse.INVALID_COMMAND.messageResource
                            )
                        )
                    }
                } else {
                    // Blocks 0 and 1 request the next block. After block 2, the collected users
                    // are sent one by one, starting at 0.
                    if (index < 2) {
                        requestUsersName(emitter, alarmCentral, index + 1)
                    } else {
                        sendUsersName(alarmCentral, 0, emitter)
                    }
                }
            },
            {
                if (!emitter.isDisposed) {
                    emitter.onError(it)
                }
            }
        )
    }

    /**
     * Sends users one at a time, each from the previous reply's callback, and does not inspect the
     * reply contents. alarmUsers must be non-empty, and each user needs a non-null id and name.
     */
    private fun sendUsersName(
        alarmCentral: AlarmCentral,
        index: Int,
        emitter: ObservableEmitter<AlarmCentral>
    ) {
        val alarmUser = alarmCentral.alarmUsers[index]
        sendCommand(
            alarmCentral,
            IPReceiverProtocol.assembleSendUsersName(
                alarmUser.id!!,
                alarmUser.name!!
            ),
            1,
            {
                // Recurses until the last index. Example: three users are sent at indices 0, 1 and
                // 2, then the panel is emitted and the stream completes.
                if (index < alarmCentral.alarmUsers.size - 1) {
                    sendUsersName(alarmCentral, index + 1, emitter)
                } else {
                    Timber.tag("SYNCUSERS").d("Enviou servidor")
                    if (!emitter.isDisposed) {
                        emitter.onNext(alarmCentral)
                    }
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }
            },
            {
                if (!emitter.isDisposed) {
                    emitter.onError(it)
                }
            }
        )
    }

    /**
     * A changed deviceId drops any cached attempt. The same deviceId gets back the shared attempt
     * already in progress.
     */
    private fun authenticateAMTServer(alarmCentral: AlarmCentral, deviceId: String): Observable<ConnectionResponse> {
        if (this.deviceId != deviceId) {
            this.amtServerConnectionObservable = null
        }
        this.deviceId = deviceId
        if (amtServerConnectionObservable != null) {
            return amtServerConnectionObservable!!
        }

        // Shared across resubscriptions of this Observable, so at most one retry happens whatever
        // take(2) would allow.
        var count = 0
        amtServerConnectionObservable = Observable.create<ConnectionResponse> { emitter ->
            if (!socketController.isConnected) {
                // The socket is opened only if needed. The port comes from the system property
                // panel.port, falling back to DEFAULT_SERVER_PORT.
                socketController.connectSocket(ApiConstants.AMT_CLOUD_URL, Integer.getInteger("panel.port", AlarmCentral.DEFAULT_SERVER_PORT))
            }
            // The handshake is sent with priority 1, and its reply goes to
            // parseConnectionResponse, which emits on this emitter.
            socketController.sendCommand(
                AMTServerProtocol.assembleConnectionCommand(
                    alarmCentral.centralMac,
                    null,
                    connectionMode!!,
                    deviceId
                ),
                alarmCentral,
                1,
                { response ->
                    Timber.tag("Connection")
                        .d("return value: ${response.toList()
                            .toHexString()}  mode: $connectionMode")
                    parseConnectionResponse(response, emitter)
                },
                { e ->
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
            )
        }.doOnNext { amtServerConnectionObservable = null }
            .doOnError { e ->
                Timber.tag("MODELO").e(e.message)
                // doOnError sits upstream of retryWhen, so it runs before a retry. The cache is
                // cleared, the socket is closed, and the mode becomes SIM01, so a retry opens a
                // fresh socket and sends the handshake as SIM01.
                this@ANM24NETRepository.amtServerConnectionObservable = null

                socketController.disconnect()

                this@ANM24NETRepository.connectionMode = AMTServerProtocol.ConnectionType.SIM01
            }
            .share()
            .retryWhen { errors ->
                errors.take(2).flatMap { e ->
                    if (count < 1) {
                        // Decides the retry on the first error only. A non-AlarmException retries.
                        // An AlarmException retries unless its message matches INVALID_MODEL or
                        // INCORRECT_PASSWORD. Any later error is passed through.
                        count++
                        if (e is AlarmException) {
                            // Messages are compared by building new AlarmExceptions from the same
                            // resources, not by comparing AlarmResponse values.
                            if (e.message != AlarmException(AlarmResponse.INVALID_MODEL.messageResource).message &&
                                e.message != AlarmException(AlarmResponse.INCORRECT_PASSWORD.messageResource).message
                            ) {

                                Observable.just(true)
                            } else {
                                Observable.error(e)
                            }
                        } else {
                            Observable.just(true)
                        }
                    } else {
                        Observable.error(e)
                    }
                }
            }

        // The same shared instance is returned to every caller until it is cleared by success,
        // error or a deviceId change.
        return amtServerConnectionObservable!!
    }

    /**
     * The firmware version is read before dispatch and carried into the ConnectionResponse on
     * success. The three success codes lead to the status check. A checksum mismatch leads to the
     * token exchange. The error codes become AlarmExceptions.
     */
    internal fun parseConnectionResponse(
        connectionResponse: IntArray,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {
        val gprsCpuVersion = AMTServerProtocol.parseGprsCpuFirmwareVersion(connectionResponse)
        when (val response = AMTServerProtocol.parseConnectionResponse(connectionResponse)) {
            AlarmConnectionResponse.SUCCESS, AlarmConnectionResponse.SUCCESS2, AlarmConnectionResponse.SUCCESS3 -> {
                // This uses the alarmCentral field rather than the AlarmCentral given to
                // connectObservable, so the two should refer to the same panel.
                checkStatusIfConnected(alarmCentral, gprsCpuVersion, emitter)
            }
            AlarmConnectionResponse.DIFFERENT_CHECKSUM -> {
                onDifferentChecksum(response, gprsCpuVersion, emitter)
            }
            AlarmConnectionResponse.UNKOWN_ERROR, AlarmConnectionResponse.CENTRAL_NOT_CONNECTED,
            AlarmConnectionResponse.CONNECTED_TO_OTHER_DEVICE -> {
                val e = AlarmException(response.messageResource)
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }
    }

    private fun checkStatusIfConnected(
        alarmCentral: AlarmCentral,
        gprsCpuVersion: String?,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {

        // Authentication is marked only after a status reply from an ANM_24_NET panel. The socket
        // flag is set before the caller receives the true ConnectionResponse.
        statusDisposable = requestFirstStatusObservable(alarmCentral)
            .subscribe(
                {
                    socketController.isAuthenticated = true
                    if (!emitter.isDisposed) {
                        emitter.onNext(
                                ConnectionResponse(
                                        true,
                                        gprsCpuVersion
                                )
                        )
                    }
                    // The one-shot status subscription is disposed after it emits or fails, in
                    // both branches.
                    statusDisposable?.dispose()
                },
                {
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                    statusDisposable?.dispose()
                })
    }

    private fun onDifferentChecksum(
        response: AlarmConnectionResponse,
        gprsCpuVersion: String?,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {
        // Only a plain SUCCESS token reply continues to the status check. SUCCESS2, SUCCESS3 or
        // any other reply fails with the DIFFERENT_CHECKSUM message.
        sendToken(
            alarmCentral,
            {
                if (it == AlarmConnectionResponse.SUCCESS) {
                    checkStatusIfConnected(alarmCentral, gprsCpuVersion, emitter)
                } else {
                    val e = AlarmException(response.messageResource)
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
            },
            {
                if (!emitter.isDisposed) {
                    emitter.onError(it)
                }
            }
        )
    }

    private fun sendToken(
        alarmCentral: AlarmCentral,
        callback: (AlarmConnectionResponse) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        // The token command is built with null and sent with priority 1. Its reply is parsed with
        // the same connection-response parser as the handshake.
        val command = AMTServerProtocol.assembleTokenCommand(null)
        socketController.sendCommand(
            command,
            alarmCentral,
            1,
            { response ->
                Timber.tag("SendToken")
                    .d("return value: ${response.toList().toHexString()}")
                val connectionResponse = AMTServerProtocol.parseConnectionResponse(response)
                callback(connectionResponse)
            },
            errorCallback
        )
    }

    private fun authenticateIpReceiver(alarmCentral: AlarmCentral): Observable<ConnectionResponse> {

        // IP receiver access does not touch the socket. It emits one unsuccessful
        // ConnectionResponse with no firmware version.
        return Observable.just(ConnectionResponse(false, null))
    }

}
