/*
 * Implements the alarm-central communication repository for one panel model. Each operation
 * becomes an RxJava Observable that sends packets through the shared SocketController and turns
 * the replies into AlarmCentral updates or Boolean results. Direct access authenticates through a
 * cached, shared connection observable. On success it runs a first status request, and only then
 * marks the socket authenticated. Multi-step reads, such as name blocks and user permissions,
 * chain one request from inside the previous request's callback. The emitter finishes only after
 * the last step. connectionMode is shared state: it is set to ETHERNET on a direct connect and to
 * SIM01 after an authentication error, and in SIM01 mode the permission read is skipped.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.enums.AlarmAccessMode
import br.com.pelretra.integrador.amt.enums.AlarmConnectionResponse
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.utils.AMT4010ParseHelper
import br.com.pelretra.integrador.amt.utils.constants.Constants

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref

import timber.log.Timber

/**
 * parseConnectionResponse and onDifferentChecksum read the alarmCentral property rather than a
 * parameter, so updateAlarmCentral changes which central they use.
 */
class AMT4010Repository(var alarmCentral: AlarmCentral) : AlarmCommunicationRepository {
    /**
     * Cached connection observable, reused while the device id stays the same. It is cleared on
     * every emission or error, so the next connect call builds a fresh one.
     */
    private var amtServerConnectionObservable: Observable<ConnectionResponse>? = null
    /**
     * Only this class writes it. Direct connects set ETHERNET, and the error path of
     * authenticateAMTServer switches it to SIM01.
     */
    override var connectionMode: AMTServerProtocol.ConnectionType? = null
        private set
    /**
     * Internal so that the subscriber and callback classes in this package can send through the
     * same controller.
     */
    internal var socketController = SocketController()
    /**
     * Holds the first-status subscription started by checkStatusIfConnected; both its callbacks
     * dispose it.
     */
    private var statusDisposable: Disposable? = null

    /**
     * Last device id passed to authenticateAMTServer; a different id invalidates the cached
     * connection observable.
     */
    private var deviceId: String? = null

    override fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        this.alarmCentral = alarmCentral
    }

    override fun connectObservable(alarmCentral: AlarmCentral, deviceId: String): Observable<ConnectionResponse> {
        // Mutates the caller's central, so a null ip stays replaced by LOCAL_HOST after this call.
        if (alarmCentral.ip == null) alarmCentral.ip = AlarmCentral.LOCAL_HOST
        return when (alarmCentral.accessMode) {
            AlarmAccessMode.IP_RECEPTOR -> {
                authenticateIpReceiver(alarmCentral)
            }
            AlarmAccessMode.DIRECT -> {
                connectionMode = AMTServerProtocol.ConnectionType.ETHERNET
                authenticateAMTServer(alarmCentral, deviceId)
            }
            else -> {
                // An unrecognized access mode does not signal an error. It emits a single
                // unconnected response instead.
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
     * A new StatusSubscribe is created for every subscription, so each subscriber drives its own
     * status exchange.
     */
    override fun getStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create(StatusSubscribe(this,alarmCentral))
    }

    override fun getStatusNowObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create(StatusNowSubscribe(this,alarmCentral))
    }

    override fun activateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assembleActivateCentralCommand(alarmCentral.password)
        )

    }

    override fun deactivateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assembleDeactivateCentralCommand(alarmCentral.password)
        )
    }

    /**
     * Partial activation always targets the single partition list [0].
     */
    override fun activatePartiallyAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assemblePartialActivateCentralCommand(listOf(0), alarmCentral.password)
        )
    }

    override fun turnOffSirenObservable(alarmCentral: AlarmCentral): Observable<Boolean> {
        return sendCommandDefault(alarmCentral, IPReceiverProtocol.assembleSirenOffCommand(alarmCentral.password))
    }

    override fun pgmControlObservable(alarmCentral: AlarmCentral, index: Int, turnOn: Boolean): Observable<Boolean> {
        // The PGM index is offset by 48 before lookup, e.g. index 0 looks up 48 and index 2 looks
        // up 50. An unmatched value emits false without sending anything.
        val pgmOutput = IPReceiverProtocol.PgmOutput.fromInt(index + 48)

        return if (pgmOutput != null)
            sendCommandDefault(
                alarmCentral, IPReceiverProtocol.assemblePGMControlPacket(
                    if (turnOn) IPReceiverProtocol.PgmSubcommand.PGM_ON else IPReceiverProtocol.PgmSubcommand.PGM_OFF,
                    pgmOutput, alarmCentral.password
                )
            )
        else
            Observable.just(false)

    }

    override fun bypassSectorsObservable(alarmCentral: AlarmCentral, sectors: List<Sector>): Observable<Boolean> {
        // Builds one flag per sector of the central, in the central's order, using equality. For
        // central sectors [A, B, C] and sectors [B], the list is [false, true, false].
        val list = alarmCentral.sectors.map { sectors.contains(it) }
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assembleBypassCommand(list, alarmCentral.password)
        )
    }

    override fun activatePanicObservable(alarmCentral: AlarmCentral, isAudible: Boolean): Observable<Boolean> {
        val panicType = if (isAudible) IPReceiverProtocol.PanicType.AUDIBLE else IPReceiverProtocol.PanicType.SILENT
        // Panic commands are sent with priority 2 instead of the default priority used by the
        // other commands.
        return sendCommandDefault(
            alarmCentral,
            IPReceiverProtocol.assemblePanicCommand(panicType, alarmCentral.password),
            2
        )
    }

    override fun getSectorsName(alarmCentral: AlarmCentral) : Observable<AlarmCentral> {
        // Starts the recursive block read at index 0; the emitter completes only after the last
        // block.
        return Observable.create { emitter ->
            requestSectorsName(emitter,alarmCentral,0)
        }
    }

    override fun getUsersName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create { emitter ->
            requestUsersName(emitter,alarmCentral,0)
        }

    }

    private fun sendCommandDefault(
        alarmCentral: AlarmCentral,
        command: IntArray,
        priority: Int = Constants.DEFAULT_PRIORITY
    ): Observable<Boolean> {

        // The actual send and result mapping happen in SendCommandDefaultSubscriber when the
        // observable is subscribed.
        return Observable.create(SendCommandDefaultSubscriber(this,alarmCentral, command, priority))

    }

    internal fun sendCommand(
        alarmCentral: AlarmCentral,
        command: IntArray,
        priority: Int,
        callback: (response: IntArray) -> Unit,
        errorCallback: (onError: Throwable) -> Unit
    ) {
        // Wraps the plain lambdas in completion and error adapters before queuing the command on
        // the socket controller.
        socketController.sendCommand(
            command,
            alarmCentral,
            priority,
            SendCommandCompletion(command, callback),
            SendCommandErrorCallback(errorCallback)
        )
    }

    private fun requestFirstStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return Observable.create(FirstStatusSubscribe(this,alarmCentral))
    }

    internal fun requestStatusObservable(alarmCentral: AlarmCentral, priority: Int): Observable<AlarmCentral> {
        return Observable.create(RequestStatusSubscriber(this,alarmCentral, priority))
    }

    internal fun getUserPermissions(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        step: Int
    ) {
        // In SIM01 mode no permission bytes are read. The central is emitted unchanged and the
        // stream completes.
        if (connectionMode == AMTServerProtocol.ConnectionType.SIM01) {
            if (!emitter.isDisposed)
                emitter.onNext(alarmCentral)
            if (!emitter.isDisposed)
                emitter.onComplete()
        } else {
            when (step) {
                // Step 0 reads 0x21 bytes at 0xC0 and then recurses with step 1. Any other step
                // reads 0x49 bytes at 0x100 and completes the emitter. A failure at either step
                // becomes a connection-not-found error.
                0 -> requestUserPartitions(alarmCentral, 0xC0, 0x21).subscribe(
                    {
                        getUserPermissions(emitter, it, step + 1)
                    },
                    {
                        if (!emitter.isDisposed)
                            emitter.onError(AlarmException(R.string.alarm_central_connection_not_found))
                    }
                )
                else -> requestUserSectors(alarmCentral, 0x100, 0x49).subscribe(
                    {
                        if (!emitter.isDisposed)
                            emitter.onNext(it)
                        if (!emitter.isDisposed)
                            emitter.onComplete()
                    },
                    {
                        if (!emitter.isDisposed)
                            emitter.onError(AlarmException(R.string.alarm_central_connection_not_found))
                    }
                )
            }
        }
    }

    private fun requestUserPartitions(
        alarmCentral: AlarmCentral,
        address: Short,
        numberOfBytes: Int
    ): Observable<AlarmCentral> {
        return Observable.create(RequestUserPartitionsSubscriber(this,alarmCentral, address, numberOfBytes))
    }

    private fun requestUserSectors(
        alarmCentral: AlarmCentral,
        address: Short,
        numberOfBytes: Int
    ): Observable<AlarmCentral> {
        return Observable.create(RequestUserSectorsSubscriber(this,alarmCentral, address, numberOfBytes))
    }

    private fun requestSectorsName(emitter : ObservableEmitter<AlarmCentral>,alarmCentral : AlarmCentral,index: Int) {
        // Reads name block number index from 0x800 in 0x80-byte strides, requesting 0x81 bytes
        // each time. Index 0 reads at 0x800 and index 7 reads at 0xB80, eight blocks in all.
        sendCommand(
            alarmCentral,
            IPReceiverProtocol.assembleGetEepromBytes(
                (0x800 + (index * 0x80)).toShort(),
                0x81,
                alarmCentral.password
            ),
            1,
            {
                // Parsing runs before the reply is checked, so an invalid-command reply is still
                // handed to the parser.
                AMT4010ParseHelper.parseSectorsNames(
                    alarmCentral,
                    it,
                    index
                )
                // The third byte of the reply carries the status that marks an invalid command.
                if (it[2] == AlarmResponse.INVALID_COMMAND.hexValue) {
                    if (!emitter.isDisposed)
                        emitter.onError(
                            AlarmException(
                                AlarmResponse.INVALID_COMMAND.messageResource
                            )
                        )
                } else {
                    // Index 7 is the last block; earlier indices request the next block from
                    // inside this callback.
                    if (index >= 7) {
                        if (!emitter.isDisposed)
                            emitter.onNext(alarmCentral)
                        if (!emitter.isDisposed)
                            emitter.onComplete()
                    } else {
                        requestSectorsName(emitter,alarmCentral,index+1)
                    }
                }
            },
            RequestSectorsNameErrorCallback(emitter)
        )
    }

    private fun requestUsersName(emitter : ObservableEmitter<AlarmCentral>,alarmCentral : AlarmCentral,index: Int) {
        // User name blocks start at 0xC00 in 128-byte strides with 0x80 bytes each. Index 7 reads
        // at 0xF80.
        sendCommand(
            alarmCentral,
            IPReceiverProtocol.assembleGetEepromBytes(
                (0xC00 + (index * 128)).toShort(),
                0x80,
                alarmCentral.password
            ),
            1,
            {
                AMT4010ParseHelper.parseUsersNames(
                    alarmCentral,
                    it,
                    index
                )
                if (it[2] == AlarmResponse.INVALID_COMMAND.hexValue) {
                    if (!emitter.isDisposed)
                        emitter.onError(
                            AlarmException(
                                AlarmResponse.INVALID_COMMAND.messageResource
                            )
                        )
                } else {
                    if (index < 7) {
                        requestUsersName(emitter,alarmCentral,index+1)
                    } else {
                        // After all eight blocks are read, the parsed names are sent back one user
                        // at a time, starting at user 0.
                        sendUsersName(alarmCentral,0,emitter)

                    }
                }
            },
            RequestUsersNameErrorHandler(emitter)
        )
    }

    private fun sendUsersName(alarmCentral: AlarmCentral, index: Int, emitter : ObservableEmitter<AlarmCentral>) {
        // Indexes the user list directly and asserts that id and name are non-null.
        val user = alarmCentral.alarmUsers[index]
        sendCommand(
            alarmCentral,
            IPReceiverProtocol.assembleSendUsersName(user.id!!, user.name!!),
            1,
            {
                // Users are sent strictly in sequence: the next send starts only in the previous
                // send's completion callback.
                if(index < alarmCentral.alarmUsers.size - 1){
                    sendUsersName(alarmCentral,index+1,emitter)
                }else{
                    Timber.tag("SYNCUSERS").d("Enviou servidor")
                    if (!emitter.isDisposed)
                        emitter.onNext(alarmCentral)
                    if (!emitter.isDisposed)
                        emitter.onComplete()
                }
            },
            SendUsersNameErrorHandler(emitter)
        )
    }

    private fun authenticateAMTServer(alarmCentral: AlarmCentral, deviceId: String): Observable<ConnectionResponse> {
        // A different device id drops the cached observable, so the connection is rebuilt for the
        // new device.
        if (this.deviceId != deviceId)
            amtServerConnectionObservable = null

        this.deviceId = deviceId

        if (amtServerConnectionObservable != null)
            return amtServerConnectionObservable!!

        // A single counter object is shared across all retry rounds of this observable, so
        // RetryOnErrorFunction can count attempts across resubscriptions.
        val retry = Ref.IntRef()
        retry.element = 0

        amtServerConnectionObservable =
            Observable.create(AuthenticateSubscribe(this,alarmCentral,deviceId)).doOnNext {
                amtServerConnectionObservable = null
            }.doOnError { throwable ->
                Timber.tag("MODELO").e(throwable.message)
                // The error path clears the cache, closes the socket, switches to SIM01 and
                // rebuilds the cached observable without subscribing it. Resubscription is handled
                // by retryWhen on this chain.
                amtServerConnectionObservable = null
                socketController.disconnect()
                connectionMode = AMTServerProtocol.ConnectionType.SIM01
                authenticateAMTServer(alarmCentral, deviceId)
            }
                .share().retryWhen((RetryOnErrorFunction(retry))
                )

        // The shared observable lets concurrent callers subscribe to one authentication attempt
        // instead of each starting their own.
        return amtServerConnectionObservable!!
    }

    internal fun parseConnectionResponse(
        connectionResponse: IntArray,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {
        // The firmware version is parsed up front and passed on to the success paths.
        val gprsCpuFirmwareVersion = AMTServerProtocol.parseGprsCpuFirmwareVersion(connectionResponse)
        val response = AMTServerProtocol.parseConnectionResponse(connectionResponse)

        // Three failure codes end the stream with an error. A checksum mismatch sends a token
        // before checking status. The success variants go straight to the first status check.
        when (response) {
            AlarmConnectionResponse.CENTRAL_NOT_CONNECTED,
            AlarmConnectionResponse.CONNECTED_TO_OTHER_DEVICE,
            AlarmConnectionResponse.UNKOWN_ERROR -> {
                val error = AlarmException(response.messageResource)
                if (!emitter.isDisposed)
                    emitter.onError(error)
            }
            AlarmConnectionResponse.DIFFERENT_CHECKSUM -> {
                onDifferentChecksum(response, gprsCpuFirmwareVersion, emitter)
            }
            AlarmConnectionResponse.SUCCESS, AlarmConnectionResponse.SUCCESS2, AlarmConnectionResponse.SUCCESS3 -> {
                checkStatusIfConnected(alarmCentral, gprsCpuFirmwareVersion, emitter)
            }
            else -> {
            }
        }
    }


    private fun checkStatusIfConnected(
        alarmCentral: AlarmCentral,
        gprsCpuVersion: String?,
        emitter: ObservableEmitter<ConnectionResponse>
    ){
        // Success is reported only after the first status request succeeds; only that path sets
        // isAuthenticated.
        statusDisposable = requestFirstStatusObservable(alarmCentral).subscribe(
            {
                socketController.isAuthenticated = true
                if (!emitter.isDisposed)
                    emitter.onNext(ConnectionResponse(true,gprsCpuVersion))

                statusDisposable?.dispose()

            },
            {
                if (!emitter.isDisposed)
                    emitter.onError(it)

                statusDisposable?.dispose()

            }
        )
    }

    private fun onDifferentChecksum(
        response: AlarmConnectionResponse,
        gprsCpuVersion: String?,
        emitter: ObservableEmitter<ConnectionResponse>
    ) {
        // Uses the repository's alarmCentral property, not a parameter.
        sendToken(alarmCentral,
            {
                if(it == AlarmConnectionResponse.SUCCESS)
                    checkStatusIfConnected(alarmCentral,gprsCpuVersion, emitter)
                else {
                    // On a non-success token reply, the error carries the original checksum
                    // response's message, not the token reply's.
                    val error = AlarmException(response.messageResource)
                    if (!emitter.isDisposed)
                        emitter.onError(error)
                }


            },
            DifferentChecksumErrorHandler(emitter))
    }



    private fun sendToken(
        alarmCentral: AlarmCentral,
        callback: (response: AlarmConnectionResponse) -> Unit,
        errorCallback: (onError: Exception) -> Unit
    ) {
        // The token command is assembled with a null argument and sent with priority 1, the same
        // priority the name reads use.
        val command = AMTServerProtocol.assembleTokenCommand(null)

        socketController.sendCommand(
            command,
            alarmCentral,
            1,
            SendTokenCallback(callback),
            errorCallback
        )
    }

    private fun authenticateIpReceiver(alarmCentral: AlarmCentral) : Observable<ConnectionResponse> {
        return Observable.just(ConnectionResponse(false, null))
    }
}
