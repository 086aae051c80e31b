/*
 * Talks to an alarm central through a SocketController and wraps each request/response exchange in
 * an RxJava Observable. Connecting in DIRECT mode authenticates against the AMT server through one
 * cached, shared observable that retries once. On success it reads status, user partitions and
 * user sectors in that order before reporting connected and marking the socket authenticated.
 * Every command goes through sendCommand with a priority, and multi-block EEPROM reads page
 * forward by having each callback issue the next request. connectionMode, the cached connection
 * observable and its deviceId are shared state: an authentication error switches the mode to
 * SIM01, which later makes permission reads and retried connections skip the socket.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.AMTServerProtocol.ConnectionType
import br.com.pelretra.integrador.amt.IPReceiverProtocol.PgmOutput
import br.com.pelretra.integrador.amt.IPReceiverProtocol.PgmSubcommand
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
import timber.log.Timber

/**
 * Repository bound to one central; parseConnectionResponse and its follow-ups use this field, not
 * the central passed to connectObservable.
 */
class AlarmCommunicationAmtRepository(var alarmCentral: AlarmCentral) : AlarmCommunicationRepository {

    /**
     * Set to ETHERNET for direct access and to SIM01 after a failed authentication; SIM01 makes
     * getUserPermissions emit immediately without reading EEPROM.
     */
    override var connectionMode: ConnectionType? = null
        private set
    /**
     * Shared by every request; checkStatusIfConnected sets isAuthenticated on it once the first
     * status and permission reads succeed.
     */
    internal var socketController = SocketController()
    /**
     * Holds the first-status subscription so its own callbacks can dispose it when they finish.
     */
    private var statusDisposable: Disposable? = null

    /**
     * In-flight shared connection attempt, reused by later callers until it emits, fails or the
     * deviceId changes.
     */
    private var amtServerConnectionObservable: Observable<ConnectionResponse>? = null
    /**
     * deviceId of the cached attempt; a different id discards the cache.
     */
    private var deviceId: String? = null

    override fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        this.alarmCentral = alarmCentral
    }

    override fun connectObservable(alarmCentral: AlarmCentral, deviceId: String): Observable<ConnectionResponse> {

        // Mutates the caller's object so later socket calls have an address to use.
        if (alarmCentral.ip == null) {
            alarmCentral.ip = AlarmCentral.LOCAL_HOST
        }

        // Only DIRECT contacts the server; IP_RECEPTOR always yields a failed response, and any
        // other mode yields a failed response instead of an error.
        return when (alarmCentral.accessMode) {
            AlarmAccessMode.DIRECT -> {
                connectionMode = ConnectionType.ETHERNET
                authenticateAMTServer(alarmCentral, deviceId)
            }
            AlarmAccessMode.IP_RECEPTOR -> {
                authenticateIpReceiver(alarmCentral)
            }
            else -> {
                Timber.tag("ConnectToReceiver").e("Unknown access mode")
                Observable.just(ConnectionResponse(false, null))
            }
        }
    }

    /**
     * Only closes the socket; connectionMode and the cached connection observable are left as they
     * are.
     */
    override fun disconnect() {
        socketController.disconnect()
    }

    /**
     * Queues the status read at priority 4, while getStatusNowObservable uses 1. The emitted value
     * is the same central instance, updated in place by the status parser; only onNext and onError
     * are forwarded from the inner stream.
     */
    override fun getStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> =
        Observable.create { emitter ->

            requestStatusObservable(alarmCentral, 4)
                .subscribe(
                    {
                        if (!emitter.isDisposed) {
                            emitter.onNext(alarmCentral)
                        }
                    },
                    {
                        if (!emitter.isDisposed) {
                            emitter.onError(it)
                        }
                    })
        }

    /**
     * Same as getStatusObservable but queued at priority 1.
     */
    override fun getStatusNowObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create { emitter ->
            requestStatusObservable(alarmCentral, 1)
                .subscribe(
                    {
                        if (!emitter.isDisposed) {
                            emitter.onNext(alarmCentral)
                        }
                    },
                    {
                        if (!emitter.isDisposed) {
                            emitter.onError(it)
                        }
                    })
        }
    }

    /**
     * Each command is built from the central's password; the reply content is not inspected, only
     * whether it arrived.
     */
    override fun activateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> =
        sendCommandDefault(alarmCentral, IPReceiverProtocol.assembleActivateCentralCommand(alarmCentral.password))


    override fun deactivateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> =
        sendCommandDefault(alarmCentral, IPReceiverProtocol.assembleDeactivateCentralCommand(alarmCentral.password))

    /**
     * Passes a one-element partition list containing 0 to the partial-activation builder.
     */
    override fun activatePartiallyAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> =
        sendCommandDefault(alarmCentral,IPReceiverProtocol.assemblePartialActivateCentralCommand(
            listOf(0), alarmCentral.password)
        )

    override fun turnOffSirenObservable(alarmCentral: AlarmCentral): Observable<Boolean> =
        sendCommandDefault(alarmCentral, IPReceiverProtocol.assembleSirenOffCommand(alarmCentral.password))

    /**
     * The output code is 0x30 plus the index, e.g. index 2 gives 0x32; when fromInt returns null
     * for that code, nothing is sent and the observable emits false.
     */
    override fun pgmControlObservable(alarmCentral: AlarmCentral, index: Int, turnOn: Boolean): Observable<Boolean>  {

        val pgmOutput = PgmOutput.fromInt(0x30 + index)

        if (pgmOutput != null) {

            val pgmSubcommand = if (turnOn) PgmSubcommand.PGM_ON else PgmSubcommand.PGM_OFF

            return sendCommandDefault(
                alarmCentral,
                IPReceiverProtocol.assemblePGMControlPacket(
                    pgmSubcommand,
                    pgmOutput,
                    alarmCentral.password
                )
            )

        }

        return Observable.just(false)

    }

    /**
     * Builds one Boolean per sector of the central, in the central's order, true when that sector
     * is in the requested list (by equality). For central sectors [A, B, C] and request [B] this
     * is [false, true, false].
     */
    override fun bypassSectorsObservable(alarmCentral: AlarmCentral, sectors: List<Sector>): Observable<Boolean> {

        val bypassedArray = alarmCentral.sectors.map { it in sectors }

        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assembleBypassCommand(bypassedArray, alarmCentral.password)
        )

    }

    /**
     * The panic command is queued at priority 2 rather than the default priority.
     */
    override fun activatePanicObservable(alarmCentral: AlarmCentral, isAudible: Boolean): Observable<Boolean> {

        val panicType =
            if (isAudible) IPReceiverProtocol.PanicType.AUDIBLE
            else IPReceiverProtocol.PanicType.SILENT

        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assemblePanicCommand(
                panicType,
                alarmCentral.password
            ),
            2
        )

    }

    /**
     * Starts the recursive name paging at block 0; the emitter completes only after the last
     * block.
     */
    override fun getSectorsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> = Observable.create { emitter ->
        requestSectorsName(emitter, alarmCentral, 0)
    }

    /**
     * Reads every user-name block and then uploads each user's name before completing.
     */
    override fun getUsersName(alarmCentral: AlarmCentral): Observable<AlarmCentral> = Observable.create { emitter ->
        requestUsersName(emitter, alarmCentral, 0)
    }

    /**
     * No AMT-specific behaviour; the interface's default is used.
     */
    override fun getPgmsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return super.getPgmsName(alarmCentral)
    }

    /**
     * Emits true and completes once any reply arrives; every failure is replaced by
     * LostConnectionException, so the original cause is not passed on.
     */
    private fun sendCommandDefault(alarmCentral: AlarmCentral, command: IntArray, priority: Int = Constants.DEFAULT_PRIORITY): Observable<Boolean> =
        Observable.create { emitter ->
            sendCommand(alarmCentral, command, priority,
                { emitter.onNext(true); emitter.onComplete() },
                { emitter.onError(LostConnectionException()) }
            )
        }

    /**
     * Thin pass-through to the socket controller, kept internal so other classes in the package
     * can issue raw commands with their own callbacks.
     */
    internal fun sendCommand(
        alarmCentral: AlarmCentral,
        command: IntArray,
        priority: Int,
        callback: (commandResult: IntArray) -> Unit,
        errorCallback: (error: Throwable) -> Unit
    ) {
        // The raw reply array goes to the callback untouched; parsing is left to each caller.
        socketController.sendCommand(command, alarmCentral, priority,
            { commandResult ->
                callback(commandResult)
            }, { error ->
                errorCallback(error)
            })
    }

    /**
     * Used only during connection. When the status read (which already ran getUserPermissions)
     * succeeds, its emitter is fed by another getUserPermissions pass, so partitions and sectors
     * are read again before the connection is reported.
     */
    private fun requestFirstStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> =
        Observable.create { emitter ->
            requestStatusObservable(alarmCentral, 1)
                .subscribe(
                    {
                        getUserPermissions(emitter, alarmCentral, 0)
                    },
                    {
                        if (!emitter.isDisposed) {
                            emitter.onError(it)
                        }
                    }
                )
        }

    /**
     * Parses the status reply into the given central, then chains into the permission reads; the
     * emitted value and completion come from getUserPermissions.
     */
    internal fun requestStatusObservable(alarmCentral: AlarmCentral, priority: Int): Observable<AlarmCentral> =
        Observable.create { emitter ->
            sendCommand(
                alarmCentral,
                IPReceiverProtocol.assembleGetStatusCommand(alarmCentral.password), priority, { connectionData ->
                    ParseHelper.parseStatusResponse(alarmCentral, connectionData)
                    getUserPermissions(emitter, alarmCentral, 0)
                }, {
                    if (!emitter.isDisposed) {
                        emitter.onError(LostConnectionException())
                    }
                }
            )
        }


    /**
     * Two-step chain selected by step. Step 0 reads partitions and, on success, recurses with step
     * 1, which reads sectors and finishes. A failed partition read is not an error: the central is
     * emitted unchanged and the stream completes. A failed sector read is passed on as an error.
     */
    internal fun getUserPermissions(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        step: Int
    ) {
        // In SIM01 mode no EEPROM is read; the central is emitted as it is.
        if (connectionMode == ConnectionType.SIM01) {
            if (!emitter.isDisposed) {
                emitter.onNext(alarmCentral)
            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
            return
        }
        // Every step other than 0 takes the sector branch.
        when (step) {
            0 -> {
                //Request user partitions
                requestUserPartitions(alarmCentral, 0xC0, 0x11)
                    .subscribe(
                        {
                            // Continues with the central emitted by requestUserPartitions, which
                            // now carries the parsed partitions.
                            getUserPermissions(emitter, it, step + 1)
                        },
                        {
                            if (!emitter.isDisposed) {
                                emitter.onNext(alarmCentral)
                            }
                            if (!emitter.isDisposed) {
                                emitter.onComplete()
                            }
                        })
            }

            else -> {
                //Request user sectors
                requestUserSectors(alarmCentral, 0x100, 0x49)
                    .subscribe(
                        {
                            if (!emitter.isDisposed) {
                                emitter.onNext(it)
                            }
                            if (!emitter.isDisposed) {
                                emitter.onComplete()
                            }
                        },
                        {
                            if (!emitter.isDisposed) {
                                emitter.onError(it)
                            }
                        })
            }
        }
    }


    /**
     * Reads numberOfBytes starting at startAddress and replaces userPartitions with the parsed
     * result; socket failures become LostConnectionException.
     */
    private fun requestUserPartitions(alarmCentral: AlarmCentral, startAddress: Short, numberOfBytes: Int): Observable<AlarmCentral> =
        Observable.create { emitter ->
            sendCommand(
                alarmCentral, IPReceiverProtocol.assembleGetEepromBytes(startAddress, numberOfBytes, alarmCentral.password), 1,
                { connectionData ->
                    alarmCentral.userPartitions = ParseHelper.parseUserPartitions(connectionData)
                    emitter.onNext(alarmCentral)
                    emitter.onComplete()
                }, {
                    emitter.onError(LostConnectionException())
                }
            )
        }

    /**
     * Same EEPROM read as requestUserPartitions, but the parser writes sector data into the
     * central directly.
     */
    private fun requestUserSectors(alarmCentral: AlarmCentral, startAddress: Short, numberOfBytes: Int): Observable<AlarmCentral> =
        Observable.create { emitter ->
            sendCommand(
                alarmCentral,
                IPReceiverProtocol.assembleGetEepromBytes(startAddress, numberOfBytes, alarmCentral.password), 1,
                { connectionData ->
                    ParseHelper.parseUserSectors(alarmCentral, connectionData)
                    emitter.onNext(alarmCentral)
                    emitter.onComplete()
                }, {
                    emitter.onError(LostConnectionException())
                }
            )
        }

    /**
     * Reads block offset at 0x800 + 128 * offset, 0x81 bytes each, e.g. offset 3 reads from 0x980.
     * Offsets 0 through 5 give six reads before the central is emitted.
     */
    private fun requestSectorsName(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        offset: Int
    ) {

        sendCommand(
            alarmCentral,
            IPReceiverProtocol.assembleGetEepromBytes((0x800 + 128 * offset).toShort(), 0x81, alarmCentral.password),
            1,
            { connectionData ->
                ParseHelper.parseSectorsNames(alarmCentral, connectionData, offset)

                // Byte 2 of the reply carries the central's answer; an invalid-command answer
                // stops paging with an AlarmException.
                if (connectionData[2] == AlarmResponse.INVALID_COMMAND.hexValue) {
                    if (!emitter.isDisposed) {
                        emitter.onError(AlarmException(AlarmResponse.INVALID_COMMAND.messageResource))
                    }
                } else if (offset < 5) {
                    // Each block is requested from inside the previous block's callback, so the
                    // reads run strictly one after another.
                    requestSectorsName(emitter, alarmCentral, offset + 1)
                } else {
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
                    emitter.onError(LostConnectionException())
                }
            }
        )
    }

    /**
     * Reads user-name blocks from 0xC00 + 128 * offset, 0x81 bytes each; offsets 0 through 7 give
     * eight reads, the last starting at 0xF80.
     */
    private fun requestUsersName(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        offset: Int
    ) {
        sendCommand(
            alarmCentral,
            IPReceiverProtocol.assembleGetEepromBytes((0xc00 + 128 * offset).toShort(), 0x81, alarmCentral.password),
            1,
            { connectionData ->
                ParseHelper.parseUsersNames(alarmCentral, connectionData, offset)

                if (connectionData[2] == AlarmResponse.INVALID_COMMAND.hexValue) {
                    if (!emitter.isDisposed) {
                        emitter.onError(AlarmException(AlarmResponse.INVALID_COMMAND.messageResource))
                    }
                } else if (offset < 7) {
                    requestUsersName(emitter, alarmCentral, offset + 1)
                } else {
                    // After the last block, names are uploaded one by one starting with the first
                    // user.
                    sendUsersName(alarmCentral, 0, emitter)
                }
            },
            {
                if (!emitter.isDisposed) {
                    emitter.onError(LostConnectionException())
                }
            }
        )
    }

    /**
     * Sends one user's name per command, walking alarmUsers by index. It expects at least one user
     * and a non-null id and name on each; otherwise the index access or the !! throws.
     */
    private fun sendUsersName(
        alarmCentral: AlarmCentral,
        position: Int,
        emitter: ObservableEmitter<AlarmCentral>
    ) {

        val alarmUser = alarmCentral.alarmUsers[position]
        val command = IPReceiverProtocol.assembleSendUsersName(alarmUser.id!!, alarmUser.name!!)

        sendCommand(
            alarmCentral,
            command, 1,
            {
                // With three users, positions 0, 1 and 2 are sent in turn, and the reply for
                // position 2 completes the stream.
                if (position < alarmCentral.alarmUsers.size - 1) {
                    sendUsersName(alarmCentral, position + 1, emitter)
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
     * Returns a shared connection observable so callers for the same deviceId join a single
     * attempt instead of opening parallel ones.
     */
    private fun authenticateAMTServer(alarmCentral: AlarmCentral, deviceId: String): Observable<ConnectionResponse> {

        if (this.deviceId != deviceId) {
            amtServerConnectionObservable = null
        }

        this.deviceId = deviceId

        // Any still-cached attempt for this deviceId is returned as is.
        amtServerConnectionObservable?.let { return it }

        // Captured by the retry lambda, so the count is kept across resubscriptions of this one
        // observable.
        var retryCount = 0

        // This block runs again on each subscription, including the retry.
        val observable = Observable.create<ConnectionResponse> { emitter ->

            if (connectionMode == ConnectionType.ETHERNET || connectionMode == null) {
                // AuthenticateServerSubscribe sends the connection command with priority 1.
                AuthenticateServerSubscribe(this, alarmCentral, deviceId).subscribe(emitter)
            } else {
                // Reached when connectionMode is SIM01, e.g. on the retry after doOnError; success
                // is reported with an empty version and no command is sent.
                if (!emitter.isDisposed) {
                    emitter.onNext(ConnectionResponse(true, ""))
                }
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            }
        }
            .doOnNext {
                // A delivered response ends the attempt, so the next call builds a new one.
                amtServerConnectionObservable = null
            }
            .doOnError { error ->
                Timber.tag("MODELO").e(error.message)
                // Clears the cache, closes the socket and switches to SIM01 before retryWhen
                // decides whether to resubscribe.
                amtServerConnectionObservable = null
                socketController.disconnect()
                connectionMode = ConnectionType.SIM01
            }
            // A failed connection is retried once
            .retryWhen { errors ->
                errors.flatMap { error ->
                    if (retryCount++ < 1) {
                        // retryCount 0 allows one resubscription; at 1 the error is passed
                        // downstream.
                        Observable.just(true)
                    } else {
                        Observable.error<Boolean>(error)
                    }
                }
            }
            .share()

        amtServerConnectionObservable = observable

        return observable
    }

    /**
     * Maps the server's connection reply to an outcome on the emitter, using the repository's
     * alarmCentral field.
     */
    internal fun parseConnectionResponse(
        connectionResponse: IntArray,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {

        // The firmware version is parsed up front and only reported if the connection later
        // succeeds.
        val gprsCpuVersion = AMTServerProtocol.parseGprsCpuFirmwareVersion(connectionResponse)

        when (val amtServerConnectionResponse = AMTServerProtocol.parseConnectionResponse(connectionResponse)) {
            AlarmConnectionResponse.SUCCESS,
            AlarmConnectionResponse.SUCCESS2,
            AlarmConnectionResponse.SUCCESS3 -> {
                // All three success codes still need the status and permission reads to pass
                // before success is emitted.
                checkStatusIfConnected(alarmCentral, gprsCpuVersion, emitter)
            }
            AlarmConnectionResponse.DIFFERENT_CHECKSUM -> {
                onDifferentChecksum(amtServerConnectionResponse, gprsCpuVersion, emitter)
            }
            // These codes end the attempt with an AlarmException carrying the code's message
            // resource.
            AlarmConnectionResponse.UNKOWN_ERROR,
            AlarmConnectionResponse.CENTRAL_NOT_CONNECTED,
            AlarmConnectionResponse.CONNECTED_TO_OTHER_DEVICE -> {
                val alarmException = AlarmException(amtServerConnectionResponse.messageResource)
                if (!emitter.isDisposed) {
                    emitter.onError(alarmException)
                }
            }
        }
    }

    /**
     * Success is emitted only after requestFirstStatusObservable finishes, carrying the firmware
     * version parsed earlier.
     */
    private fun checkStatusIfConnected(alarmCentral: AlarmCentral, gprsCpuVersion: String, emitter: ObservableEmitter<ConnectionResponse>) {
        statusDisposable = requestFirstStatusObservable(alarmCentral)
            .subscribe({
                socketController.isAuthenticated = true
                if (!emitter.isDisposed) {
                    emitter.onNext(ConnectionResponse(true, gprsCpuVersion))
                }
                statusDisposable?.dispose()
            }, {
                if (!emitter.isDisposed) {
                    emitter.onError(it)
                }
                statusDisposable?.dispose()
            })
    }

    /**
     * Handles a checksum mismatch by sending a token. Only a SUCCESS reply to the token continues
     * to the status check; any other reply fails with the DIFFERENT_CHECKSUM message, not the
     * token reply's own.
     */
    private fun onDifferentChecksum(
        amtServerConnectionResponse: AlarmConnectionResponse,
        gprsCpuVersion: String,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {
        sendToken(alarmCentral, { tokenResponse ->
            if (tokenResponse == AlarmConnectionResponse.SUCCESS) {
                checkStatusIfConnected(alarmCentral, gprsCpuVersion, emitter)
            } else {
                val alarmException = AlarmException(amtServerConnectionResponse.messageResource)
                if (!emitter.isDisposed) {
                    emitter.onError(alarmException)
                }
            }
        }, {
            if (!emitter.isDisposed) {
                emitter.onError(it)
            }
        })
    }

    /**
     * The token command is built with a null argument and queued at priority 1; its reply is read
     * with the same parser as the connection reply.
     */
    private fun sendToken(
        alarmCentral: AlarmCentral,
        callback: (alarmConnectionResponse: AlarmConnectionResponse) -> Unit,
        errorCallback: (error: Exception) -> Unit
    ) {
        socketController.sendCommand(
            AMTServerProtocol.assembleTokenCommand(null), alarmCentral, 1, { responseArray ->
                callback.invoke(AMTServerProtocol.parseConnectionResponse(responseArray))
            }, errorCallback
        )
    }

    /**
     * Always reports a failed connection without contacting anything.
     */
    private fun authenticateIpReceiver(alarmCentral: AlarmCentral): Observable<ConnectionResponse> {
        return Observable.just(ConnectionResponse(false, null))
    }

}
