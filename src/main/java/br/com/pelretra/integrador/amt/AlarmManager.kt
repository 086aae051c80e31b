/*
 * Drives one alarm central. It picks a model-specific repository at construction, opens a
 * connection, then polls status every ten seconds and republishes each result through alarmStatus,
 * while connectionStateSubject tracks CONNECTING, CONNECTED and DISCONNECTED. Commands and name
 * queries are wrapped so their subscriptions land in one CompositeDisposable and errors other than
 * AlarmException are retried. disconnect, updateAlarmCentral and any connection or status error
 * clear that composite and the poll timer together, so commands and polling stop at once.
 * getStatusNow pauses polling for a one-off request and restarts it when the answer arrives.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmConnectionState
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.utils.constants.Constants

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class AlarmManager(var alarmCentral: AlarmCentral) {
    // region properties

    private var alarmRepository: AlarmCommunicationRepository

    /**
     * Holds the subscriptions of connection, status and command streams. It is cleared rather than
     * disposed, so it can still accept new subscriptions after a disconnect.
     */
    private var disposables = CompositeDisposable()
    /**
     * The running poll subscription. Null or disposed means no polling is active.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Cached shared one-off status request. Callers who arrive while it is pending join it instead
     * of sending a second request.
     */
    private var statusObservable: Observable<AlarmCentral>? = null
    /**
     * Shared in-flight connection, returned to callers who call connect while the state is
     * CONNECTING.
     */
    private var connectionObservable: Observable<Boolean>? = null

    private var connectionState: AlarmConnectionState = AlarmConnectionState.DISCONNECTED
        /**
         * Every assignment is pushed to the subject, even repeats. Each successful poll emits
         * CONNECTED again.
         */
        private set(value) {
            field = value
            connectionStateSubject.onNext(field)
        }

    /**
     * Filled from a status reply, while gprsCpuVersion comes from the connect reply. Both feed
     * isFirmwareSupported.
     */
    private var mainCpuVersion: String? = null
    private var gprsCpuVersion: String? = null

    /**
     * Null until the first getStatusNow reply arrives. Until then isFirmwareSupported reads false.
     */
    private var centralModel: AlarmModel? = null

    /**
     * Replaced by a fresh subject after a poll error, so subscribers must re-read this property to
     * keep receiving status.
     */
    var alarmStatus: PublishSubject<AlarmCentral> = PublishSubject.create<AlarmCentral>()

    /**
     * Replays the current state to each new subscriber, so a card that subscribes after a drop
     * still sees DISCONNECTED.
     */
    val connectionStateSubject: BehaviorSubject<AlarmConnectionState> = BehaviorSubject.create<AlarmConnectionState>()

    // endregion

    // region constructor

    init {
        // The repository is chosen once from the initial model. updateAlarmCentral hands a new
        // central to this same repository without choosing again.
        alarmRepository = when (alarmCentral.model) {
            AlarmModel.AMT_8000 -> Amt8000Repository(alarmCentral)
            AlarmModel.AMT_4010 -> AMT4010Repository(alarmCentral)
            AlarmModel.ANM_24_NET -> ANM24NETRepository(alarmCentral)
            AlarmModel.AMT_1016_NET -> AMT1016NETRepository(alarmCentral)
            else -> AlarmCommunicationAmtRepository(alarmCentral)
        }
    }

    // endregion

    // region public methods

    // The stored value is only written by the setter; reads are computed from the firmware versions
    var isFirmwareSupported: Boolean = false
        get() = centralModel?.isFirmwareSupported(
            mainCpuVersion,
            gprsCpuVersion
        ) ?: false

    fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        // Stops every pending command and the poll before switching centrals, so no old reply
        // overwrites the new central.
        disposables?.clear()
        timerDisposable?.dispose()
        this.alarmCentral = alarmCentral
        alarmRepository.updateAlarmCentral(alarmCentral)
        pollStatus()
    }

    fun connect(alarmCentral: AlarmCentral, deviceId: String): Observable<Boolean> {
        // A second connect while CONNECTING joins the pending connection rather than opening
        // another one.
        return when (connectionState) {

            AlarmConnectionState.CONNECTED -> Observable.just(true)
            AlarmConnectionState.CONNECTING -> connectionObservable
                ?: createConnection(alarmCentral, deviceId)
            AlarmConnectionState.DISCONNECTED -> createConnection(alarmCentral, deviceId)
        }
    }

    fun disconnect() {
        disposables?.clear()
        timerDisposable?.dispose()

        // Set before the repository disconnects, so subscribers see DISCONNECTED even if the
        // repository call throws.
        connectionState = AlarmConnectionState.DISCONNECTED
        alarmRepository.disconnect()
    }

    fun getStatusNow(): Observable<AlarmCentral> {
        // Pauses periodic polling so it does not overlap this request. The doOnNext below restarts
        // it.
        timerDisposable?.dispose()

        var observable = statusObservable
        if (observable != null) {
            return observable
        }
        // Nothing is sent until someone subscribes. share() makes concurrent subscribers reuse a
        // single request.
        statusObservable = alarmRepository.getStatusNowObservable(alarmCentral)
            .doOnSubscribe { disposables?.add(it) }
            .doOnNext {
                mainCpuVersion = it?.status?.firmwareVersion
                centralModel = it?.status?.alarmCentralModel

                connectionState = AlarmConnectionState.CONNECTED
                alarmStatus.onNext(it)
                pollStatus()
                // Clears the cache so the next call sends a fresh request instead of replaying
                // this one.
                statusObservable = null
            }
            .doOnError { onConnectionError() }
            .share()

        return statusObservable!!
    }

    fun activateAlarm(alarmCentral: AlarmCentral): Observable<Boolean> {
        return addToDisposablesAndRetry(alarmRepository.activateAlarmObservable(alarmCentral))
    }

    fun deactivateAlarm(alarmCentral: AlarmCentral): Observable<Boolean> {
        // Bypassed sectors are cleared on the given central before the disarm command is built.
        alarmCentral.removeAllBypassedSectors()
        return addToDisposablesAndRetry(alarmRepository.deactivateAlarmObservable(alarmCentral))
    }

    fun activatePartiallyAlarm(alarmCentral: AlarmCentral): Observable<Boolean> {
        return addToDisposablesAndRetry(
            alarmRepository.activatePartiallyAlarmObservable(
                alarmCentral
            )
        )
    }

    fun bypassZones(alarmCentral: AlarmCentral, sectors: List<Sector>): Observable<Boolean> {
        return addToDisposablesAndRetry(alarmRepository.bypassSectorsObservable(alarmCentral, sectors))
    }

    fun turnPgmOn(alarmCentral: AlarmCentral, index: Int): Observable<Boolean> {
        return addToDisposablesAndRetry(
            alarmRepository.pgmControlObservable(
                alarmCentral,
                index,
                true
            )
        )
    }

    fun turnPgmOff(alarmCentral: AlarmCentral, index: Int): Observable<Boolean> {
        return addToDisposablesAndRetry(
            alarmRepository.pgmControlObservable(
                alarmCentral,
                index,
                false
            )
        )
    }

    fun activatePanic(alarmCentral: AlarmCentral): Observable<Boolean> {
        return addToDisposablesAndRetry(
            alarmRepository.activatePanicObservable(
                alarmCentral,
                true
            )
        )
    }

    fun activateSilentPanic(alarmCentral: AlarmCentral): Observable<Boolean> {
        return addToDisposablesAndRetry(
            alarmRepository.activatePanicObservable(
                alarmCentral,
                false
            )
        )
    }

    fun turnOffSiren(alarmCentral: AlarmCentral): Observable<Boolean> {
        return addToDisposablesAndRetry(alarmRepository.turnOffSirenObservable(alarmCentral))
    }

    fun requestSensorPicture(eventIndex: Int, pictureNumber: Int): Observable<List<Byte>> {
        return addToDisposablesAndRetry(
            alarmRepository.requestSensorPicture(
                eventIndex,
                pictureNumber
            )
        )
    }

    fun getSectorsName(): Observable<AlarmCentral> {
        return if (connectionState == AlarmConnectionState.CONNECTED) {
            // Name queries fail fast when not connected and never reach the repository.
            addToDisposablesAndRetry(alarmRepository.getSectorsName(alarmCentral))
        } else {
            // Emits an error carrying the message DISCONNECTED, which subscribers receive in place
            // of any data.
            Observable.error(Throwable("DISCONNECTED"))
        }
    }

    fun getUsersName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return if (connectionState == AlarmConnectionState.CONNECTED) {
            addToDisposablesAndRetry(alarmRepository.getUsersName(alarmCentral))
        } else {
            Observable.error(Throwable("DISCONNECTED"))
        }
    }

    fun getPgmsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> {
        return if (connectionState == AlarmConnectionState.CONNECTED) {
            addToDisposablesAndRetry(alarmRepository.getPgmsName(alarmCentral))
        } else {
            Observable.error(Throwable("DISCONNECTED"))
        }
    }

    fun getConnectionMode(): AMTServerProtocol.ConnectionType? {
        return alarmRepository.connectionMode
    }

    // endregion

    // region private methods

    private fun createConnection(
        alarmCentral: AlarmCentral,
        deviceId: String
    ): Observable<Boolean> {
        // Published immediately, so a concurrent connect sees CONNECTING and reuses the stored
        // connection.
        connectionState = AlarmConnectionState.CONNECTING

        val connectionObservable = alarmRepository.connectObservable(alarmCentral, deviceId)
            .flatMap {
                it.gprsCpuVersion?.let { gprsCpuVersion = it }

                // Starts polling only when none is running. A null timer gives null != false,
                // which is true; a live timer gives false != false, which is false.
                if (timerDisposable?.isDisposed != false) {
                    pollStatus()
                }

                connectionState = AlarmConnectionState.CONNECTED
                return@flatMap Observable.just(it.isConnected)
            }
            .doOnSubscribe { disposables.add(it) }
            .doOnError { onConnectionError() }
            .share()

        // connect callers arriving while CONNECTING get this retried wrapper. The caller of this
        // call receives the shared stream directly.
        this.connectionObservable = addToDisposablesAndRetry(connectionObservable)
        return connectionObservable
    }

    /**
     * Used by all commands and queries, so disconnect can cancel them through the shared
     * composite.
     */
    private fun <T> addToDisposablesAndRetry(observable: Observable<T>): Observable<T> {
        return observable
            .doOnSubscribe { disposables.add(it) }
            .retry(Constants.NUMBER_OF_COMMAND_RETRIES) {
                it !is AlarmException
            }
    }

    private fun onConnectionError() {
        disconnect()
    }

    private fun pollStatus() {
        // First tick after 100 ms, then one every 10000 ms. Each tick requests status, and any
        // error ends the whole poll.
        timerDisposable = Observable.interval(100L, 10000L, TimeUnit.MILLISECONDS)
            .flatMap { alarmRepository.getStatusObservable(alarmCentral) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    alarmCentral = it
                    connectionState = AlarmConnectionState.CONNECTED
                    alarmStatus.onNext(it)
                },
                {
                    onConnectionError()
                    alarmStatus.onError(it)

                    // A PublishSubject that has signalled onError can emit nothing more, so a new
                    // one replaces it for later status.
                    alarmStatus = PublishSubject.create()
                }
            )
    }

    // endregion

}
