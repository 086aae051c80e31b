/*
 * Drives an AMT8000 alarm central through a SocketController and exposes each operation as an
 * RxJava Observable or Completable. A relay connection runs as a chain of callbacks:
 * bindAlarmCentral stores the sourceID, authenticateCentral sends the credentials,
 * checkConnectionMode records the link type, and checkAlarmPgm loads PGM data, starts the
 * keep-alive and emits success. Every command builder takes sourceID, so commands rely on a
 * completed bind. Multi-step requests (sector and user names, picture fragments, user uploads)
 * call themselves again from the response callback, so each request goes out only after the
 * previous reply has arrived. alarmCentral, sourceID, connectionMode, socketController and
 * pictureBytes are mutable state shared by all of these flows.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AMT8000AppConnectionResponse
import br.com.pelretra.integrador.amt.enums.AMT8000AuthResponse
import br.com.pelretra.integrador.amt.enums.AMT8000ErrorResponse
import br.com.pelretra.integrador.amt.enums.AMT8000Response
import br.com.pelretra.integrador.amt.enums.AlarmAccessMode
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.utils.AMT8000ParseHelper
import br.com.pelretra.integrador.amt.utils.constants.Constants
import br.com.pelretra.integrador.amt.utils.toHexString
import br.com.pelretra.integrador.modules.eventDetails.SensorLoadingException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Holds the central being controlled in a mutable field. The field is replaced by
 * updateAlarmCentral and by checkAlarmPgm, and commands always read its current value.
 */
class Amt8000Repository(var alarmCentral: AlarmCentral) :
    AlarmCommunicationRepository {
    /**
     * Holds the subscription from disconnect so that both of its callbacks can dispose it once the
     * disconnect command has resolved.
     */
    private var disconnectDisposable: Disposable? = null
    /**
     * Replaced with a fresh instance by disconnectSocket after every disconnect, so any code
     * holding the old reference keeps a closed controller.
     */
    internal var socketController: SocketController = SocketController()
    /**
     * Holds the 10-second interval from keepConnectionAlive. It is disposed before the interval
     * restarts, when a new relay connection begins, and on disconnect.
     */
    private var keepAliveDisposable: Disposable? = null
    /**
     * Set by checkConnectionMode during the handshake. A SIM01 value makes getSectorsName skip the
     * name requests.
     */
    override var connectionMode: AMTServerProtocol.ConnectionType? = null
    /**
     * The last device id passed to connectToRelayServer. It decides whether a cached connection
     * Observable can be reused, and authenticateCentral needs it to be non-null.
     */
    private var deviceId: String? = null
    /**
     * Reset to EMPTY_SOURCE_ID on each new relay connection and replaced by the id parsed from a
     * successful APP_CONNECT reply. Every command assembled in this class embeds it.
     */
    internal var sourceID: List<Int> = AMT8000Protocol.EMPTY_SOURCE_ID

    /**
     * The connection attempt that is currently in flight, shared between callers. It is cleared on
     * its first emission or error, so the next call starts a new handshake.
     */
    private var amtServerConnectionObservable: Observable<ConnectionResponse>? = null

    override fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        this.alarmCentral = alarmCentral
    }

    /**
     * Sets a null ip on the passed central to LOCAL_HOST, which mutates the caller's object, and
     * then dispatches on accessMode. The DIRECT path uses only deviceId and works on this
     * repository's own alarmCentral field. An unrecognised mode is logged and answered with an
     * unsuccessful ConnectionResponse.
     */
    override fun connectObservable(
        alarmCentral: AlarmCentral,
        deviceId: String
    ): Observable<ConnectionResponse> {
        if (alarmCentral.ip == null) {
            alarmCentral.ip = AlarmCentral.LOCAL_HOST
        }

        return when (alarmCentral.accessMode) {
            AlarmAccessMode.IP_RECEPTOR -> authenticateIpReceiver(alarmCentral)
            AlarmAccessMode.DIRECT -> connectToRelayServer(deviceId)
            else -> {
                Timber.tag(TAG).e("Unknown access mode")
                Observable.just(ConnectionResponse(false, null))
            }
        }
    }

    /**
     * Sends the disconnect command on the io scheduler and then, on the main thread, tears the
     * socket down whether the command succeeded or failed. The command must go out before
     * disconnectSocket closes the controller it travels on.
     */
    override fun disconnect() {
        disconnectDisposable = disconnectCentral()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                disconnectDisposable?.dispose()
                disconnectSocket()
            }) {
                disconnectDisposable?.dispose()
                disconnectSocket()
            }
    }

    /**
     * This call and getStatusNowObservable differ only in the priority handed to SocketController:
     * 9 here and 1 there. The value 1 is the same one used by the connection handshake steps.
     */
    override fun getStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> =
        requestStatusObservable(alarmCentral, 9)

    override fun getStatusNowObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral> =
        requestStatusObservable(alarmCentral, 1)

    override fun activateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> =
        sendCommandDefault(
            command = AMT8000Protocol.assembleActivateCentralCommand(sourceID),
            parseSuccessResponse = ActivateAlarmPredicate
        )

    override fun deactivateAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> =
        sendCommandDefault(
            command = AMT8000Protocol.assembleDeactivateCentralCommand(sourceID),
            parseSuccessResponse = DeactivateAlarmPredicate
        )

    override fun activatePartiallyAlarmObservable(alarmCentral: AlarmCentral): Observable<Boolean> =
        sendCommandDefault(
            command = AMT8000Protocol.assemblePartialActivateCentralCommand(sourceID),
            parseSuccessResponse = ActivatePartiallyAlarmPredicate
        )

    override fun turnOffSirenObservable(alarmCentral: AlarmCentral): Observable<Boolean> =
        sendCommandDefault(AMT8000Protocol.assembleSirenOffCommand(sourceID))

    /**
     * Converts the caller's index to the protocol's zero-based index, so PGM 1 is sent as 0.
     */
    override fun pgmControlObservable(
        alarmCentral: AlarmCentral,
        index: Int,
        turnOn: Boolean
    ): Observable<Boolean> =
        sendCommandDefault(AMT8000Protocol.assemblePGMControlPacket(sourceID, index - 1, turnOn))

    override fun bypassSectorsObservable(
        alarmCentral: AlarmCentral,
        sectors: List<Sector>
    ): Observable<Boolean> {
        // Builds one flag per sector of the central, in the central's own order, with true where
        // Sector equality finds that sector in the requested list. For example, central sectors
        // [A, B, C] with requested [B] give [false, true, false].
        val bypassStatus = alarmCentral.sectors.map { it in sectors }
        return sendCommandDefault(AMT8000Protocol.assembleBypassCommand(sourceID, bypassStatus))
    }

    override fun activatePanicObservable(
        alarmCentral: AlarmCentral,
        isAudible: Boolean
    ): Observable<Boolean> = sendCommandDefault(
        AMT8000Protocol.assemblePanicCommand(
            sourceID,
            if (isAudible) AMT8000Protocol.PanicType.AUDIBLE else AMT8000Protocol.PanicType.SILENT
        )
    )

    /**
     * Collects payload bytes across picture fragments. It is cleared when requestSensorPicture is
     * called, not when the Observable is subscribed, and the list itself is what gets emitted.
     */
    private var pictureBytes = mutableListOf<Byte>()

    /**
     * Starts the fragment chain at DEFAULT_FRAGMENT_INDEX. requestSensorPictureFragment then
     * requests each further fragment as the previous one arrives.
     */
    override fun requestSensorPicture(eventIndex: Int, pictureNumber: Int): Observable<List<Byte>> {
        pictureBytes.clear()
        return Observable.create<List<Byte>> { emitter ->
            requestSensorPictureFragment(emitter, eventIndex, AMT8000Protocol.DEFAULT_FRAGMENT_INDEX, pictureNumber)
        }
    }

    /**
     * Selects the user sectors from the repository's central, not from the parameter, and copies
     * the repository's sector list into the passed central. Inside requestSectorsName,
     * alarmCentral refers to the repository field, so the emitted value is parsed from that field.
     * When there are no user sectors, or the link is SIM01, the passed central is emitted at once.
     */
    override fun getSectorsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        val sectorsToGetName = this.alarmCentral.sectors.filter { it.status?.isUserSector == true }
        alarmCentral.sectors = this.alarmCentral.sectors

        return Observable.create { emitter ->
            if (sectorsToGetName.size > 0 && this.connectionMode != AMTServerProtocol.ConnectionType.SIM01) {
                requestSectorsName(emitter, sectorsToGetName, 0)
            } else {
                if (!emitter.isDisposed) emitter.onNext(alarmCentral)
                if (!emitter.isDisposed) emitter.onComplete()
            }
        }
    }

    override fun getUsersName(alarmCentral: AlarmCentral): Observable<AlarmCentral> =
        Observable.create { emitter -> requestUsersName(emitter, alarmCentral, 0) }

    override fun getPgmsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> =
        Observable.create { emitter -> requestPgmsName(emitter, alarmCentral) }




    /**
     * Wraps a single command in a SendCommandSubscriber. An optional predicate decides whether a
     * reply counts as success; ActivateAlarmPredicate and its siblings supply it for the arm and
     * disarm commands.
     */
    private fun sendCommandDefault(
        command: IntArray,
        priority: Int = Constants.DEFAULT_PRIORITY,
        parseSuccessResponse: ((IntArray) -> Boolean)? = null // Função para personalizar parse de sucesso
    ): Observable<Boolean> = Observable.create(
        SendCommandSubscriber(
            this,
            command,
            priority,
            parseSuccessResponse
        )
    )


    /**
     * Every request in this class passes through here. The current alarmCentral and
     * socketController are read at call time, and the success callback is wrapped together with
     * the original command bytes.
     */
    internal fun sendCommand(
        data: IntArray,
        priority: Int,
        callback: (IntArray) -> Unit,
        errorCallback: (Throwable) -> Unit
    ) {
        socketController.sendCommand(
            data,
            alarmCentral,
            priority,
            CommandResponseCallback(data, callback),
            SendCommandErrorHandler(errorCallback)
        )
    }

    private fun requestStatusObservable(
        alarmCentral: AlarmCentral,
        priority: Int
    ): Observable<AlarmCentral> = Observable.create<AlarmCentral>(
        StatusSubscriber(
            this,
            priority,
            alarmCentral
        )
    )


    /**
     * Receives one picture fragment per call and recurses until the reply's fragment index reaches
     * the fragment count reported by the central.
     */
    private fun requestSensorPictureFragment(
        emitter: ObservableEmitter<List<Byte>>,
        eventIndex: Int,
        fragmentIndex: Int,
        pictureNumber: Int
    ) {
        sendCommand(
            AMT8000Protocol.assembleRequestSensorPictureCommand(
                sourceID,
                eventIndex,
                fragmentIndex,
                pictureNumber
            ),
            priority = Constants.DEFAULT_PRIORITY,
            callback = { data ->
                val success = AMT8000Protocol.isResponseSuccess(data)

                if (success) {
                    var currentFragmentIndex = AMT8000ParseHelper.parseFragmentIndex(data)
                    val numOfFragments = AMT8000ParseHelper.parseNumOfFragments(data)
                    pictureBytes.addAll(AMT8000ParseHelper.parsePicturePayload(data))
                    // Example: a reply with fragment index 1 of 3 requests fragment 2, and a reply
                    // with index 3 of 3 fails this test, so the collected bytes are emitted.
                    if (currentFragmentIndex < numOfFragments) {
                        currentFragmentIndex++
                        requestSensorPictureFragment(
                            emitter,
                            eventIndex,
                            currentFragmentIndex,
                            pictureNumber
                        )
                    } else {
                        emitter.onNext(pictureBytes)
                    }
                } else {
                    // A RECORDING_PICTURE error becomes a SensorLoadingException so subscribers
                    // can tell it apart from other failures, which arrive as a bare Throwable.
                    val error = AMT8000Protocol.parseErrorResponse(data)
                    if (error == AMT8000ErrorResponse.RECORDING_PICTURE) {
                        if (!emitter.isDisposed) {
                            emitter.onError(SensorLoadingException(AMT8000ErrorResponse.RECORDING_PICTURE.toString()))
                        }
                    } else {
                        if (!emitter.isDisposed) {
                            emitter.onError(Throwable())
                        }
                    }
                }
            },
            errorCallback = RequestSensorPictureFragmentErrorHandler(emitter)
        )
    }

    private fun requestSectorsName(
        emitter: ObservableEmitter<AlarmCentral>,
        sectors: List<Sector>,
        currentIndex: Int
    ) {
        // Splits the sectors into requests of at most 16. For example, 40 sectors give chunks of
        // 16, 16 and 8, fetched with currentIndex 0, 1 and 2. The split is recomputed on each
        // recursive call from the same list.
        val sectorsToRequest = sectors.chunked(16)
        sendCommand(
            AMT8000Protocol.assembleGetSectorsNameCommand(
                sourceID,
                sectorsToRequest[currentIndex].map { it.position.toInt() }),
            priority = Constants.DEFAULT_PRIORITY,
            callback = { data ->

                val success = AMT8000Protocol.isResponseSuccess(data)

                if (success) {
                    // If parseSectorsName returns null, this callback neither emits nor asks for
                    // the next chunk.
                    val alarmCentral = AMT8000ParseHelper.parseSectorsName(alarmCentral, data)
                    if (alarmCentral != null) {
                        // The last chunk has been answered, so the merged central is emitted and
                        // the stream completes.
                        if (currentIndex >= sectorsToRequest.size - 1) {
                            if (!emitter.isDisposed) emitter.onNext(alarmCentral)
                            if (!emitter.isDisposed) emitter.onComplete()
                        } else {
                            requestSectorsName(emitter, sectors, currentIndex + 1)
                        }
                    }
                } else {
                    val error = AMT8000Protocol.parseErrorResponse(data)
                    if (error == AMT8000ErrorResponse.RECORDING_PICTURE) {
                        if (!emitter.isDisposed) {
                            emitter.onError(SensorLoadingException(AMT8000ErrorResponse.RECORDING_PICTURE.toString()))
                        }
                    } else {
                        if (!emitter.isDisposed) {
                            emitter.onError(Throwable())
                        }
                    }
                }
            },
            errorCallback = { error ->
                RequestSectorsNameErrorHandler(error)
                if (!emitter.isDisposed) emitter.onError(error)
            }
        )
    }

    /**
     * Requests user names in blocks of 16 ids. currentIndex 0 to 5 covers ids 0 to 95 (for
     * example, index 2 gives 32 to 47), and index 6 asks for ids 96 to 99, which makes seven
     * requests in all.
     */
    private fun requestUsersName(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral,
        currentIndex: Int
    ) {
        val start = currentIndex * 16
        val end = (currentIndex + 1) * 16

        val finalList = mutableListOf<Int>()

        if (currentIndex < 6) {
            for (i in start until end) {
                finalList.add(i)
            }
        } else {
            finalList += listOf(96, 97, 98, 99)
        }

        sendCommand(
            AMT8000Protocol.assembleGetUsersNameCommand(sourceID, finalList),
            priority = Constants.DEFAULT_PRIORITY,
            callback = { data ->
                AMT8000ParseHelper.parseUsersNames(alarmCentral, data)
                if (data[2] == AlarmResponse.INVALID_COMMAND.hexValue) {
                    // The reply is parsed into the central before the status byte is checked. An
                    // INVALID_COMMAND status ends the chain with an AlarmException.
                    if (!emitter.isDisposed) {
                        emitter.onError(AlarmException(AlarmResponse.INVALID_COMMAND.messageResource))
                    }
                } else {
                    // After the last block, control moves on to uploading every user name,
                    // starting from the first user.
                    if (currentIndex < 6) {
                        requestUsersName(emitter, alarmCentral, currentIndex + 1)
                    } else {
                        sendUsersName(alarmCentral, 0, emitter)
                    }
                }
            },
            errorCallback = RequestUsersNameErrorCallback(emitter)
        )
    }

    /**
     * Issues a single request carrying a one-element list. Parsing the reply and completing the
     * emitter are left to RequestPgmsNameResponseHandler.
     */
    private fun requestPgmsName(
        emitter: ObservableEmitter<AlarmCentral>,
        alarmCentral: AlarmCentral
    ) {
        val pgm = mutableListOf<Int>()
        pgm.add(0xFF)

        sendCommand(
            AMT8000Protocol.assembleGetPgmsNameCommand(sourceID, pgm),
            priority = Constants.DEFAULT_PRIORITY,
            callback = RequestPgmsNameResponseHandler(alarmCentral, emitter),
            errorCallback = RequestPgmsNameErrorHandler(emitter)
        )
    }

    /**
     * Uploads the central's users one at a time, in list order. alarmUsers must be non-empty, and
     * each entry needs a non-null id and name, or the !! operator throws.
     */
    private fun sendUsersName(
        alarmCentral: AlarmCentral,
        index: Int,
        emitter: ObservableEmitter<AlarmCentral>
    ) {
        val alarmUser = alarmCentral.alarmUsers[index]
        sendCommand(
            AMT8000Protocol.assembleSendUsersName(sourceID, alarmUser.id!!, alarmUser.name!!),
            priority = Constants.DEFAULT_PRIORITY,
            callback = { data ->
                if (index < alarmCentral.alarmUsers.size - 1) {
                    sendUsersName(alarmCentral, index + 1, emitter)
                } else {
                    Timber.tag("SYNCUSERS").d("Enviou servidor AMT 8000")
                    if (!emitter.isDisposed) {
                        emitter.onNext(alarmCentral)
                    }
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }
            },
            errorCallback = SendUsersNameErrorCallback(emitter)
        )
    }

    /**
     * Returns the cached in-flight connection when the device id is unchanged, so concurrent
     * callers share one handshake through share(). A different id drops the cache. A new attempt
     * first stops the keep-alive and clears sourceID, so no stale id leaks into the new session.
     */
    private fun connectToRelayServer(deviceId: String): Observable<ConnectionResponse> {
        Timber.tag(CONNECTION_TAG).d("authenticateAMTServer")

        if (this.deviceId != deviceId) {
            amtServerConnectionObservable = null
        }

        this.deviceId = deviceId

        if (amtServerConnectionObservable != null) {
            return amtServerConnectionObservable!!
        }

        keepAliveDisposable?.dispose()
        sourceID = AMT8000Protocol.EMPTY_SOURCE_ID

        amtServerConnectionObservable =
            Observable.create<ConnectionResponse>(
                ConnectToRelayServerSubscribe(this, deviceId)
            )
                .doOnNext {
                    // Clearing the cache on the first result, and on error below, means a later
                    // connectObservable call builds a fresh connection instead of reusing a
                    // finished one.
                    amtServerConnectionObservable = null
                }
                .doOnError {
                    amtServerConnectionObservable = null
                }.share()

        return amtServerConnectionObservable!!
    }

    /**
     * Returns true only when the reply parses to an ACK.
     */
    internal fun parseACKResponse(data: IntArray): Boolean {
        return AMT8000ServerProtocol.parseResponse(data) == AMT8000Response.ACK
    }

    /**
     * First step of the relay handshake, sent under the name "AMT8000-" followed by the central's
     * MAC. On SUCCESS the sourceID taken from the reply is stored before authentication, because
     * the auth command embeds it. Any other result fails the emitter with that response's message
     * resource.
     */
    internal fun bindAlarmCentral(emitter: ObservableEmitter<ConnectionResponse>) {
        val centralName = buildCentralName(alarmCentral)
        sendCommand(
            AMT8000ServerProtocol.assembleAppConnectionCmd(centralName),
            priority = 1,
            callback = { data ->
                Timber.tag(CONNECTION_TAG)
                    .d("APP_CONNECT return value: ${data.toList().toHexString()}")
                val successResponse = AMT8000ServerProtocol.parseAppConnectionResponse(data)
                if (successResponse == AMT8000AppConnectionResponse.SUCCESS) {
                    sourceID = AMT8000ServerProtocol.parseSourceID(data)
                    authenticateCentral(emitter)
                } else {
                    if (!emitter.isDisposed) {
                        emitter.onError(AlarmException(null, successResponse?.messageResource))
                    }
                }
            },
            errorCallback = BindAlarmCentralErrorHandler(emitter)
        )
    }

    private fun buildCentralName(alarmCentral: AlarmCentral): String {
        return "AMT8000-${alarmCentral.centralMac}"
    }

    /**
     * Needs the deviceId stored by connectToRelayServer and fails the emitter when it is null.
     * Uses the central's password, or a fixed default when none is set. Only an ACCEPTED reply
     * lets the handshake continue.
     */
    private fun authenticateCentral(emitter: ObservableEmitter<ConnectionResponse>) {
        deviceId?.let { deviceId ->
            sendCommand(
                AMT8000ServerProtocol.assembleAuthCmd(
                    alarmCentral.password ?: "0000",
                    deviceId,
                    sourceID
                ),
                priority = 1,
                callback = { data ->
                    Timber.tag(CONNECTION_TAG)
                        .d("AUTH return value: ${data.toList().toHexString()}")
                    val authResponse = AMT8000ServerProtocol.parseAuthResponse(data)
                    if (authResponse == AMT8000AuthResponse.ACCEPTED) {
                        checkConnectionMode(emitter)
                    } else {
                        Timber.tag(CONNECTION_TAG).e("AUTH RESPONSE: $authResponse")
                        if (!emitter.isDisposed) {
                            emitter.onError(
                                AlarmException(
                                    25,
                                    authResponse?.messageResource
                                )
                            )
                        }
                    }
                },
                errorCallback = AuthenticateCentralErrorHandler(emitter)
            )
        } ?: run {
            if (!emitter.isDisposed) {
                emitter.onError(Throwable("Device ID incorreto"))
            }
        }
    }

    private fun authenticateIpReceiver(alarmCentral: AlarmCentral): Observable<ConnectionResponse> {
        return Observable.just(ConnectionResponse(false, null))
    }

    /**
     * Emits its first tick after 10 seconds and then one every 10 seconds. Ticks run on the
     * computation scheduler, and each is mapped on io through KeepConnectionAliveMapper, which
     * receives this repository.
     */
    private fun keepConnectionAlive() {
        keepAliveDisposable =
            Observable.interval(10, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .flatMap(KeepConnectionAliveMapper(this))
                .subscribe(
                    KeepConnectionAliveResultConsumer,
                    KeepConnectionAliveErrorConsumer
                )
    }


    /**
     * Stores whatever mode the reply parses to, possibly null, and always moves on to
     * checkAlarmPgm.
     */
    private fun checkConnectionMode(emitter: ObservableEmitter<ConnectionResponse>) {
        sendCommand(
            AMT8000ServerProtocol.assembleConnectionModeCmd(sourceID),
            priority = 1,
            callback = { data ->
                Timber.tag("AMT8000PGM").d("ConnectionMode return value: ${data.toList().toHexString()}")
                connectionMode = AMT8000ServerProtocol.parseConnectionModeResponse(data)
                checkAlarmPgm(emitter)
            },
            errorCallback = CheckConnectionModeErrorHandler(emitter)
        )
    }

    /**
     * Builds the disconnect command when the Completable is subscribed. Completion and failure are
     * signalled by the two handlers.
     */
    private fun disconnectCentral(): Completable = Completable.create { emitter ->
        sendCommand(
            AMT8000ServerProtocol.assembleDisconnectCmd(sourceID),
            priority = 1,
            callback = DisconnectCentralCompleteHandler(emitter),
            errorCallback = DisconnectCentralErrorHandler(emitter)
        )
    }

    /**
     * Stops the keep-alive first, so its timer no longer feeds commands into the controller being
     * closed.
     */
    private fun disconnectSocket() {
        keepAliveDisposable?.dispose()
        socketController.disconnect()

        // A new controller is created so the next connection starts from a fresh socket
        socketController = SocketController()
    }

    /**
     * Last handshake step. It replaces alarmCentral with the parsed PGM data, restarts the
     * keep-alive so only one interval runs, and emits a successful ConnectionResponse, which also
     * clears the cached connection Observable.
     */
    private fun checkAlarmPgm(emitter: ObservableEmitter<ConnectionResponse>) {
        sendCommand(
            AMT8000Protocol.assembleGetAlarmPgm(sourceID),
            priority = 1,
            callback = { data ->
                Timber.tag("AMT8000PGM").e("Recebeu da central: ${data.toList().toHexString()}")
                alarmCentral = AMT8000ParseHelper.parseAlarmPgm(alarmCentral, data)
                keepAliveDisposable?.dispose()
                keepConnectionAlive()
                if (!emitter.isDisposed) {
                    emitter.onNext(ConnectionResponse(true, null))
                }
            },
            errorCallback = CheckAlarmPgmErrorHandler(emitter)
        )
    }

    /**
     * Log tags: CONNECTION_TAG is used for the handshake steps and TAG for general messages.
     */
    companion object {
        private const val CONNECTION_TAG = "AMT8000Repo Connection"
        private const val TAG = "AMT8000Repo"
    }
}
