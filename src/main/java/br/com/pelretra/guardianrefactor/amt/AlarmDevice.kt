/*
 * Wraps one alarm panel: it holds the panel's stored model, opens and reuses an SDK connection,
 * runs user commands, and keeps the local sectors, partitions and PGMs in step with what the panel
 * reports. Callers go through alarmOperation, which posts each command to the handler thread. That
 * command stops background polling and reconnection, connects if needed and runs the command, and
 * polling restarts when the Single ends, except after DISCONNECT. Every status read passes through
 * updateAlarmDeviceModel, which rewrites the shared model and the private status fields and pushes
 * the changes out through alarmDeviceStatus and the PGM relay. When a poll still fails after its
 * retries, reconnectCentral takes over with a growing delay, publishing a countdown on retryTimer
 * and state changes on connectionState until a connection succeeds and polling resumes. SDK Result
 * failures are turned into AlarmException subclasses by the handle* methods.
 */
package br.com.pelretra.guardianrefactor.amt

import android.provider.Settings

import androidx.annotation.StringRes
import androidx.annotation.WorkerThread

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmConnectionModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmConnections
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import br.com.pelretra.guardianrefactor.amt.models.Partition
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.amt.models.SectorStatus
import br.com.pelretra.guardianrefactor.amt.sdk.AlarmSDK
import br.com.pelretra.guardianrefactor.amt.sdk.AlarmSDKFactory
import br.com.pelretra.guardianrefactor.amt.sdk.ISECNetV2SDK
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmDeviceInfo
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPartition
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPgm
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmSector
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.sdk.models.PartialMode
import br.com.pelretra.guardianrefactor.amt.sdk.models.eletricfier.EletricfierDeviceInfo
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError
import br.com.pelretra.guardianrefactor.amt.sdk.response.Result
import br.com.pelretra.guardianrefactor.amt.utils.AlarmHandlerThread
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState.CONNECTED
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState.CONNECTING
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState.DISCONNECTED
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState.NOT_INITIALIZED
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState.RECONNECTING
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState.WAITING_RECONNECTION
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmBusyException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmCommandException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmConnectionException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmSensorPictureException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmTimeoutException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmZonesException
import br.com.pelretra.guardianrefactor.amt.utils.helpers.AlarmResponseHelper
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.IgnoreBypassInfo
import br.com.pelretra.guardianrefactor.utils.extensions.acceptOnce

import com.jakewharton.rxrelay3.BehaviorRelay
import com.jakewharton.rxrelay3.PublishRelay

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Mutates the given _alarmDeviceModel in place for its whole life, so every change made here also
 * shows in that object; the init block sorts its lists once before anything else runs.
 */
class AlarmDevice(
    private val _alarmDeviceModel: AlarmDeviceModel
) {
    /**
     * Read from the secure settings on first use, which happens on the first connect, and then
     * reused as the deviceId of every AlarmConnectionModel this instance builds.
     */
    private val deviceId: String by lazy {
        Settings.Secure.getString(
            GuardianApplication.applicationContext().contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }
    /**
     * The running status poll; each pollStatus call replaces it, and it is disposed before every
     * command so its pending result and follow-up poll are dropped.
     */
    private var pollDisposable: Disposable? = null
    private var _isPartitionEnabled: Boolean = false
    private var _supportsStayInPartition: Boolean = false
    /**
     * The pending reconnection attempt from reconnectCentral; disposed before each command and
     * before each new attempt.
     */
    private var reconnectDisposable: Disposable? = null
    /**
     * The one-second countdown started by initReconnectionTimer; it stops only when disposed,
     * either in reconnectCentral's handlers or before a command.
     */
    private var retryTimerDisposable: Disposable? = null
    /**
     * Created by the first connect that needs it and kept afterwards, so only that connect chooses
     * the SDK; while it is null, every command method throws AlarmCommandException.
     */
    private var alarmSDK: AlarmSDK? = null
    /**
     * Started once here; every command, poll and reconnection attempt is posted to it, and
     * disconnect calls quit on it.
     */
    private val handlerThread = AlarmHandlerThread().apply { start() }
    /**
     * Values stored by setBypassOnActivation. verifySectorsToBypass matches them against
     * Sector.index, updateSectors uses them to restore bypassOnActivation after each refresh, and
     * the clean methods remove them after a bypassed activation.
     */
    private var sectorsFlaggedToBypass: MutableSet<Int> = mutableSetOf()
    private var _alarmProblems: List<AlarmProblem> = listOf()
    /**
     * Last general state reported by the panel; checkIfStatusChanged compares it before and after
     * an arm or disarm command.
     */
    private var _generalStatus: AlarmState? = null
    /**
     * The electrifier fields change only when the report is an EletricfierDeviceInfo, so with
     * other panels they keep their initial values.
     */
    private var _eletricfierStatus: AlarmState? = null
    private var _isEletricfierTriggered: Boolean = false
    private var _eletricfierPermission: Boolean = false
    /**
     * False until the first refresh; after that, a missing value in the panel's report becomes
     * true.
     */
    private var _panicPermission: Boolean = false
    /**
     * Empty until a refresh, and set to empty again whenever the panel reports no version.
     */
    private var _cpuFirmwareVersion: String = ""
    private var _isInAlarm: Boolean = false
    /**
     * True until a refresh reports otherwise; a null value from the panel also gives true.
     */
    private var _isFirmwareSupported: Boolean = true

    /**
     * Starts at NOT_INITIALIZED. connect moves it through CONNECTING or RECONNECTING to CONNECTED
     * or DISCONNECTED, and the reconnection path adds RECONNECTING and WAITING_RECONNECTION.
     */
    val connectionState: BehaviorRelay<AlarmConnectionState> = BehaviorRelay.createDefault(NOT_INITIALIZED)
    /**
     * Emits true after every updateAlarmDeviceModel call except the silent refresh made by
     * verifySectorsToBypass.
     */
    val alarmDeviceStatus: PublishRelay<Boolean> = PublishRelay.create()
    /**
     * Seconds left before the next reconnection attempt; initReconnectionTimer lowers it by one
     * each second.
     */
    val retryTimer: BehaviorRelay<Long> = BehaviorRelay.createDefault(0L)
    /**
     * Latest user PGM list. It is pushed after a PGM rename, when a PGM is marked as processing,
     * when a command's outcome is known, and on every refresh.
     */
    private val pgmsStatus: BehaviorRelay<List<Pgm>> = BehaviorRelay.createDefault(listOf())
    /**
     * The model's own sector objects, including those the panel does not report as user sectors.
     */
    private val _getSectors get() = _alarmDeviceModel.sectors
    /**
     * User partitions only. filter keeps the model's own objects, so writes through this list
     * change the model.
     */
    private val _getPartitions get() = _alarmDeviceModel.partitions?.filter { x -> x.isUserPartition }.orEmpty()
    /**
     * User PGMs sorted by index. The elements are the model's own objects, which is what lets
     * setPgmProcessing and checkPgmSuccess change PGM state in place.
     */
    private val _getPgms get() = _alarmDeviceModel.pgms?.filter { x -> x.isUserPgm }?.sortedBy { it.index }.orEmpty()

    val getMacAddress get() = _alarmDeviceModel.macAddress
    /**
     * All sectors, user or not, passed through deepCopy rather than handing out the private list.
     */
    val getSectors get() = _getSectors.map { it.deepCopy() }
    /**
     * Builds the whole getSectors list just to count the user sectors.
     */
    val getUserSectorsCount get() = getSectors.count { it.isUserSector }
    val getPartitions get() = _getPartitions.map { it.deepCopy() }
    /**
     * getPartitions already keeps only user partitions, so this equals its size.
     */
    val getUserPartitionsCount get() = getPartitions.count { it.isUserPartition }
    val getGeneralStatus: AlarmState? get() = _generalStatus
    /**
     * Siren flag from the last refresh; a null report counts as false.
     */
    val getSirenState: Boolean get() = _isInAlarm
    val inStayMode: Boolean get() = _alarmDeviceModel.partialMode == PartialMode.STAY
    val isPartitionEnabled: Boolean get() = _isPartitionEnabled
    /**
     * partialMode is overwritten on every refresh, so this and inStayMode follow the panel's
     * latest report.
     */
    val supportsPartialMode: Boolean get() = _alarmDeviceModel.partialMode != PartialMode.NONE
    val supportsStayInPartition: Boolean get() = _supportsStayInPartition
    val getModel: AlarmModel? get() = _alarmDeviceModel.model
    val getId: Int get() = _alarmDeviceModel.id
    val getPgms get() = _getPgms.map { it.deepCopy() }
    /**
     * getPgms already keeps only user PGMs, so this equals its size.
     */
    val getUserPgmsCount get() = getPgms.count { it.isUserPgm }
    /**
     * connect sends this value; the command methods read the same model field directly.
     */
    val getPassword: String get() = _alarmDeviceModel.password
    val getName: String get() = _alarmDeviceModel.name
    val getAlarmDeviceModel: AlarmDeviceModel get() = _alarmDeviceModel.deepCopy()
    val getAlarmProblems: List<AlarmProblem> get() = _alarmProblems
    val getFirmwareVersion: String get() = _cpuFirmwareVersion
    /**
     * Shows "-" until connect has created an SDK.
     */
    val getGprsVersion: String get() = alarmSDK?.gprsCPUVersion ?: "-"
    val isFirmwareSupported: Boolean get() = _isFirmwareSupported
    val getPanicPermission: Boolean get() = _panicPermission

    /**
     * -1 and null mean the same here. A stored -1 reads as null and assigning -1 stores null, so
     * setting 5 reads back 5 while setting -1 reads back null.
     */
    var groupId: Int?
        get() {
            val id = _alarmDeviceModel.groupId
            return if (id == -1) null else id
        }
        set(value) {
            val id = if (value == -1) null else value
            _alarmDeviceModel.groupId = id
        }

    var description: String
        get() = _alarmDeviceModel.description
        set(value) {
            _alarmDeviceModel.description = value
        }

    /**
     * throttleLatest passes the first list at once and then at most the latest one per 300 ms
     * window. When a quick PGM command pushes the processing list and then the outcome within that
     * window, subscribers may see only the first and the last list.
     */
    val getPgmStatusObservable: Observable<List<Pgm>> get() = pgmsStatus.throttleLatest(300, TimeUnit.MILLISECONDS)

    /**
     * False while the model is unknown; connect fills the model from the panel's report.
     */
    val isEletricfier get() = _alarmDeviceModel.model?.isEletricfier() ?: false
    val getEletricfierStatus: AlarmState? get() = _eletricfierStatus
    val getEletricfierTriggered get() = _isEletricfierTriggered
    val getEletricPermission get() = _eletricfierPermission

    /**
     * Sorting by index up front puts list positions in index order for the position-based lookups
     * and the name sync below.
     */
    init {
        sortAlarmDeviceComponents()
    }

    /**
     * Position in the full sorted sector list, user or not; an out-of-range position gives null.
     */
    fun getSectorByPosition(position: Int): Sector? =
        getSectors.getOrNull(position)

    /**
     * Matches Sector.id, which UPDATE_IDS may have rewritten.
     */
    fun getSectorById(id: Int): Sector? = getSectors.find { it.id == id }

    /**
     * Compares the argument with Partition.index among user partitions only; a null argument or no
     * match gives null.
     */
    fun getPartitionStateByPosition(position: Int?): AlarmState? {
        if (position == null) return null
        return getPartitions.find { it.index == position }?.status
    }

    /**
     * Returns a cold Single, so nothing reaches the panel until it is subscribed, but PGM_ON and
     * PGM_OFF with a position mark that PGM as processing right away. Each subscription posts one
     * job that stops background work and dispatches on operation; most branches call connect first
     * so a dropped link is reopened. Errors go through retry, which resubscribes and re-posts the
     * whole job, and doFinally restarts polling.
     */
    fun alarmOperation(
        operation: AlarmOperation,
        sectorsToBypass: List<Sector>? = null,
        ignoreBypass: Boolean = false,
        pgmPosition: Int? = null,
        partitionIndex: Int? = null,
        forceDisconnection: Boolean = false,
        deviceModel: AlarmDeviceModel? = null,
        eventIndex: Int? = null,
        pictureIndex: Int? = null,
        isActivation: Boolean = true,
        forceEletricfier: Boolean = false
    ): Single<Any> {
        // Set once the PGM command returns and read by the error path, so a later failure reverts
        // the PGM only if the command had not reported success.
        var isPgmCommandSuccessful = false
        // Set only by UPDATE_STATUS_NOW. A fresh status was just read, so the poll restarted in
        // doFinally holds its result for POLL_INTERVAL seconds instead of chaining a second read
        // at once.
        var applyDelay = false

        // Done at call time, outside the Single, so the processing flag is shown even before
        // subscription; checkPgmSuccess applies the outcome later.
        if ((operation == AlarmOperation.PGM_ON || operation == AlarmOperation.PGM_OFF) && pgmPosition != null) {
            setPgmProcessing(operation == AlarmOperation.PGM_ON, pgmPosition)
        }

        return Single.create<Any> { emitter ->
            handlerThread.postAlarmCommand(true) {
                // Stopping the poll, the pending reconnection and the countdown first keeps them
                // from changing state while the user command is handled; doFinally restarts
                // polling afterwards.
                pollDisposable?.dispose()
                reconnectDisposable?.dispose()
                retryTimerDisposable?.dispose()
                when (operation) {
                    // CONNECT is the only branch that passes forceEletricfier, which lets connect
                    // use the ISECNetV2 SDK when the model is unknown.
                    AlarmOperation.CONNECT -> {
                        try {
                            connect(forceEletricfier)
                            if (!emitter.isDisposed) emitter.onSuccess(true)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.DISCONNECT -> {
                        try {
                            disconnect(forceDisconnection)
                            if (!emitter.isDisposed) emitter.onSuccess(true)
                        } catch (exception: Exception) {
                            // A forced disconnect reports success even when the SDK call or quit
                            // threw.
                            if (forceDisconnection) {
                                if (!emitter.isDisposed) emitter.onSuccess(true)
                            } else {
                                if (!emitter.isDisposed) emitter.onError(exception)
                            }
                        }
                    }

                    AlarmOperation.UPDATE_DEVICE -> {
                        // Rejects a missing deviceModel. Like every error emitted here, this
                        // IllegalArgumentException still passes through retry, so the job runs
                        // four times before the caller sees it.
                        if (deviceModel == null) {
                            if (!emitter.isDisposed) emitter.onError(
                                IllegalArgumentException(
                                    "New password cannot be null"
                                )
                            )
                            return@postAlarmCommand
                        }
                        try {
                            // updateDevice restores the old connection fields when its connect
                            // fails, so a failed update leaves the previous settings in the model.
                            updateDevice(deviceModel)
                            if (!emitter.isDisposed) emitter.onSuccess(true)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.ACTIVATE -> {
                        try {
                            connect()
                            // Any non-null sectorsToBypass, even an empty list, takes the bypass
                            // path and skips the open-sector check; only null runs activateAlarm,
                            // honouring ignoreBypass.
                            val success = sectorsToBypass?.let {
                                activateAlarmWithBypass(sectorsToBypass, partitionIndex)
                            } ?: activateAlarm(ignoreBypass, partitionIndex)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.DEACTIVATE -> {
                        try {
                            connect()
                            // deactivateAlarm re-reads the status afterwards, so a panel that
                            // ignored the command surfaces as AlarmCommandException.
                            val success = deactivateAlarm(partitionIndex)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.PARTIAL -> {
                        try {
                            connect()
                            // Same choice as ACTIVATE: a non-null list bypasses without the sector
                            // check, while null runs the stay-aware check unless ignoreBypass is
                            // set.
                            val success = sectorsToBypass?.let {
                                activatePartiallyWithBypass(sectorsToBypass, partitionIndex)
                            } ?: activatePartiallyAlarm(ignoreBypass, partitionIndex)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.PANIC -> {
                        try {
                            connect()
                            // Both panic branches share activatePanic and differ only in
                            // isAudible.
                            val success = activatePanic(isAudible = true)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.SILENT_PANIC -> {
                        try {
                            connect()
                            val success = activatePanic(isAudible = false)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.SIREN_OFF -> {
                        try {
                            connect()
                            val success = sirenOff()
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.SYNC_NAMES -> {
                        try {
                            connect()
                            // Electrifier panels sync only sector names; other panels also sync
                            // PGM names.
                            val success = if (!isEletricfier) syncNames() else syncEletricfierNames()
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.UPDATE_STATUS_NOW -> {
                        try {
                            connect()
                            // getStatusNow has already refreshed the model and emitted
                            // alarmDeviceStatus.
                            val success = getStatusNow()
                            applyDelay = true
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.PGM_ON -> {
                        // Checked again here because the processing mark at call time was skipped
                        // when the position was null.
                        if (pgmPosition == null) {
                            if (!emitter.isDisposed) emitter.onError(
                                IllegalArgumentException(
                                    "PGM position should not be null"
                                )
                            )
                            return@postAlarmCommand
                        }
                        try {
                            connect()
                            // A false result throws nothing; checkPgmSuccess flips the optimistic
                            // state back and the Single still succeeds with false.
                            val success = pgmStatusCommand(pgmPosition, true)
                            isPgmCommandSuccessful = success
                            checkPgmSuccess(operation, isPgmCommandSuccessful, pgmPosition)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) {
                                emitter.onError(exception)
                            } else {
                                checkPgmSuccess(operation, isPgmCommandSuccessful, pgmPosition)
                            }
                        }
                    }

                    AlarmOperation.PGM_OFF -> {
                        if (pgmPosition == null) {
                            if (!emitter.isDisposed) emitter.onError(
                                IllegalArgumentException(
                                    "PGM position should not be null"
                                )
                            )
                            return@postAlarmCommand
                        }
                        try {
                            connect()
                            val success = pgmStatusCommand(pgmPosition, false)
                            isPgmCommandSuccessful = success
                            checkPgmSuccess(operation, isPgmCommandSuccessful, pgmPosition)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) {
                                emitter.onError(exception)
                            } else {
                                checkPgmSuccess(operation, isPgmCommandSuccessful, pgmPosition)
                            }
                        }
                    }

                    AlarmOperation.UPDATE_IDS -> {
                        // Copies server ids onto local items matched by index; nothing is sent to
                        // the panel and no connection is made.
                        if (deviceModel != null) {
                            _alarmDeviceModel.id = deviceModel.id
                            updateSectorsIds(deviceModel.sectors)
                            updatePgmsIds(deviceModel.pgms)
                            updatePartitionsIds(deviceModel.partitions)
                            if (!emitter.isDisposed) emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed) {
                                emitter.onError(
                                    IllegalArgumentException(
                                        "AlarmDeviceModel parameter cannot be null"
                                    )
                                )
                            }
                        }
                    }

                    AlarmOperation.SENSOR_PICTURE -> {
                        if (eventIndex == null || pictureIndex == null) {
                            if (!emitter.isDisposed) emitter.onError(
                                IllegalArgumentException(
                                    "Event and Picture index cannot be null"
                                )
                            )
                            return@postAlarmCommand
                        }
                        try {
                            connect()
                            // The picture arrives as a byte list, which becomes the Single's
                            // value.
                            val success = requestSensorPicture(eventIndex, pictureIndex)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.BYPASS -> {
                        if (sectorsToBypass == null) {
                            if (!emitter.isDisposed) emitter.onError(
                                IllegalArgumentException(
                                    "Sector to bypass cannot be null"
                                )
                            )
                            return@postAlarmCommand
                        }
                        try {
                            connect()
                            // isActivation chooses between applying and removing the bypass on the
                            // given sectors.
                            val success = bypassSectors(sectorsToBypass, isActivation)
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.ACTIVATE_ELETRICFIER -> {
                        try {
                            connect()
                            // No model check is made here; the SDK chosen at connect handles the
                            // electrifier command.
                            val success = activateElectrifier()
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }

                    AlarmOperation.DEACTIVATE_ELETRICFIER -> {
                        try {
                            connect()
                            val success = deactivateElectrifier()
                            if (!emitter.isDisposed) emitter.onSuccess(success)
                        } catch (exception: Exception) {
                            if (!emitter.isDisposed) emitter.onError(exception)
                        }
                    }
                }
            }
        }.retryWhen { errors ->
            retry(errors)
        }.doOnError {
            // Runs only after the retries are used up, clearing the processing flag for any
            // operation that was given a pgmPosition.
            pgmPosition?.let { position ->
                checkPgmSuccess(operation, isPgmCommandSuccessful, position)
            }
        }.doFinally {
            // Runs on success, error or disposal; every operation except DISCONNECT restarts
            // polling, including CONNECT and UPDATE_IDS.
            checkIfShouldDoPolling(operation, applyDelay)
        }
    }

    /**
     * Retries a failed command up to three times before propagating the error.
     */
    private fun retry(errors: Flowable<Throwable>): Flowable<Long> {
        // The counter is created each time retryWhen subscribes this handler, so one subscribed
        // command gets three resubscriptions and four attempts in all. Errors one to three emit 0L
        // and resubscribe at once with no wait; the fourth passes through as the final error.
        var leftRetries = 3
        return errors.flatMap { error ->
            if (leftRetries > 0) {
                leftRetries--
                Flowable.just(0L)
            } else {
                Flowable.error<Long>(error)
            }
        }
    }

    /**
     * sectorPosition is a position in the sorted sector list; the same number goes into
     * sectorsFlaggedToBypass, which is later compared with Sector.index. An out-of-range position
     * returns false and changes nothing.
     */
    fun setBypassOnActivation(sectorPosition: Int, bypass: Boolean): Boolean {
        _alarmDeviceModel.sectors.getOrNull(sectorPosition)?.let { sector ->
            sector.bypassOnActivation = bypass
            if (bypass) {
                sectorsFlaggedToBypass.add(sectorPosition)
            } else {
                sectorsFlaggedToBypass.remove(sectorPosition)
            }
            return true
        } ?: return false
    }

    /**
     * An out-of-range position is ignored without error.
     */
    fun setSectorFriendlyName(sectorPosition: Int, name: String) {
        _alarmDeviceModel.sectors.getOrNull(sectorPosition)?.friendlyName = name
    }

    /**
     * Matches Partition.index across all partitions, user or not; no match changes nothing.
     */
    fun updatePartitionName(partitionPosition: Int, name: String) {
        _alarmDeviceModel.partitions?.find { x -> x.index == partitionPosition }?.friendlyName =
            name
    }

    /**
     * Matches Pgm.index and republishes the PGM list only when a PGM was renamed.
     */
    fun updatePgmName(pgmPosition: Int, name: String) {
        _alarmDeviceModel.pgms?.find { x -> x.index == pgmPosition }?.apply {
            friendlyName = name
            pgmsStatus.accept(getPgms)
        }
    }

    /**
     * Only called from init; lists that defaults or panel data replace later are not sorted again.
     */
    private fun sortAlarmDeviceComponents() {
        _alarmDeviceModel.apply {
            sectors = sectors.sortedBy { it.index }
            pgms = pgms?.sortedBy { it.index }
            partitions = partitions?.sortedBy { it.index }
        }
    }

    /**
     * Open the connection with the alarm panel
     *
     * @throws AlarmConnectionException AlarmConnectionException will be throws if alarm doesn't respond.
     */
    @Throws(AlarmConnectionException::class)
    @WorkerThread
    private fun connect(forceEletricfier: Boolean = false) {
        // Reuses an open session; any other state, CONNECTING included, goes through the full path
        // below.
        if (connectionState.value == CONNECTED && alarmSDK != null) return
        // Null receiver fields become empty strings, and missing connection flags become
        // AlarmConnections(false, false).
        val alarmConnectionModel = AlarmConnectionModel(
            mac = _alarmDeviceModel.macAddress,
            deviceId = deviceId,
            password = getPassword,
            ipReceiverAddress = _alarmDeviceModel.ipReceiverAddress.orEmpty(),
            ipReceiverPort = _alarmDeviceModel.ipReceiverPort.orEmpty(),
            ipReceiverAccount = _alarmDeviceModel.ipReceiverAccount.orEmpty(),
            connections = _alarmDeviceModel.connections ?: AlarmConnections(false, false)
        )

        // The SDK is chosen by the stored model when it is known. Otherwise the ISECNetV2 SDK is
        // used when forced; failing that, the factory probes with the connection details, and a
        // probe failure is thrown as an AlarmException.
        if (alarmSDK == null) {
            alarmSDK = _alarmDeviceModel.model?.let { model ->
                AlarmSDKFactory.getSDKByModel(model)
            } ?: if (forceEletricfier) {
                ISECNetV2SDK()
            } else {
                when (val sdk = AlarmSDKFactory.getSDK(alarmConnectionModel)) {
                    is Result.Success -> sdk.value
                    is Result.Failure -> throw handleSDKFailure(sdk)
                }
            }
        }

        alarmSDK?.let {
            // A first connection reports CONNECTING; from CONNECTED, RECONNECTING or
            // WAITING_RECONNECTION the state becomes RECONNECTING.
            val alarmState = when (connectionState.value) {
                NOT_INITIALIZED, DISCONNECTED -> CONNECTING
                else -> RECONNECTING
            }
            connectionState.acceptOnce(alarmState)
            val result =
                it.connect(alarmConnectionModel, alarmModel = getModel, forceEletricfier)

            // Only a connection failure sets DISCONNECTED here; the MAC check below throws without
            // changing the state.
            val alarmDeviceInfo = when (result) {
                is Result.Success -> result.value
                is Result.Failure -> {
                    connectionState.acceptOnce(DISCONNECTED)
                    throw handleSDKFailure(result)
                }
            }

            alarmDeviceInfo.mac?.let {
                // A blank stored MAC accepts any panel and is then filled in by
                // updateAlarmDeviceModel. A different non-blank MAC raises MAC_DIFF_ERROR, which
                // handleAlarmConnectionError turns into AlarmConnectionException. The check is
                // skipped when the panel reports no MAC.
                if (getMacAddress.isNotBlank() && getMacAddress != it) {
                    val result = Result.Failure<AlarmError.ConnectionError>(
                        AlarmError.ConnectionError(
                            AlarmError.ConnectionErrorType.MAC_DIFF_ERROR
                        )
                    )
                    throw handleAlarmConnectionError(result.error as AlarmError.ConnectionError)
                }
            }
            // Defaults come first, so the local lists exist before updateAlarmDeviceModel writes
            // panel status into them.
            setupDefaults(alarmDeviceInfo)
            updateAlarmDeviceModel(alarmDeviceInfo)
            connectionState.acceptOnce(CONNECTED)
        } ?: run {
            connectionState.acceptOnce(DISCONNECTED)
            throw AlarmConnectionException()
        }
    }

    /** Closes the connection with the alarm panel and stops the command thread.
     *
     * @throws AlarmConnectionException AlarmConnectionException will be throws if alarm doesn't respond.
     */
    @Throws(AlarmConnectionException::class)
    @WorkerThread
    private fun disconnect(forceDisconnection: Boolean = false) {
        // The Result of the SDK call is not checked; only thrown exceptions reach the caller.
        alarmSDK?.disconnect(forceDisconnection)
        handlerThread.quit()
        connectionState.acceptOnce(DISCONNECTED)
    }

    /**
     * Updates the alarm device information.
     *
     * @param newDeviceModel The new alarm device information.
     * @throws AlarmConnectionException AlarmConnectionException will be throws if alarm doesn't respond.
     * @throws AlarmCommandException If the alarm command fails to execute.
     */
    @Throws(AlarmConnectionException::class, AlarmCommandException::class)
    @WorkerThread
    private fun updateDevice(newDeviceModel: AlarmDeviceModel) {
        // A null SDK skips the disconnect and goes straight to reconnecting; only a Failure result
        // stops the update.
        when (alarmSDK?.disconnect(false)) {
            is Result.Failure -> throw AlarmConnectionException()
            else -> Unit
        }
        // With the state no longer CONNECTED, the connect below opens a new session with the new
        // settings instead of returning early.
        connectionState.acceptOnce(WAITING_RECONNECTION)
        // Snapshot used to restore the five connection fields if connect fails; anything else the
        // connect attempt changed is not restored.
        val oldDevice = _alarmDeviceModel.deepCopy()
        _alarmDeviceModel.connections = newDeviceModel.connections
        _alarmDeviceModel.ipReceiverAddress = newDeviceModel.ipReceiverAddress
        _alarmDeviceModel.ipReceiverPort = newDeviceModel.ipReceiverPort
        _alarmDeviceModel.ipReceiverAccount = newDeviceModel.ipReceiverAccount
        _alarmDeviceModel.password = newDeviceModel.password

        try {
            connect()
        } catch (exception: Exception) {
            // Restores the same five fields and rethrows, so the caller gets the original
            // connection error.
            _alarmDeviceModel.connections = oldDevice.connections
            _alarmDeviceModel.ipReceiverAddress = oldDevice.ipReceiverAddress
            _alarmDeviceModel.ipReceiverPort = oldDevice.ipReceiverPort
            _alarmDeviceModel.ipReceiverAccount = oldDevice.ipReceiverAccount
            _alarmDeviceModel.password = oldDevice.password
            throw exception
        }
    }

    /**
     * Activates the general or the partition referenced by the index.
     *
     * @param ignoreBypass Whether to ignore the bypass sectors.
     * @param partitionIndex The index of the partition to activate alarm. (null to target general)
     * @return True if the alarm is activated successfully, False otherwise.
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     * @throws AlarmZonesException Triggered by violated or on bypass sectors.
     */
    @Throws(AlarmCommandException::class, AlarmZonesException::class)
    @WorkerThread
    private fun activateAlarm(ignoreBypass: Boolean = false, partitionIndex: Int? = null): Boolean {
        // Unless ignoreBypass is set, refreshes the status and throws AlarmZonesException when any
        // user sector is open, already bypassed or flagged, before the arm command is sent.
        if (!ignoreBypass) verifySectorsToBypass(operation = AlarmOperation.ACTIVATE, partitionIndex = partitionIndex)
        return if (alarmSDK != null) {
            when (val result = alarmSDK!!.activateCentral(_alarmDeviceModel.password, desiredPartition = partitionIndex)) {
                is Result.Success -> {
                    val hasChanged = result.value
                    // Besides the SDK result, a fresh read must show a changed general or
                    // partition state, otherwise AlarmCommandException is thrown.
                    if (!checkIfStatusChanged()) throw AlarmCommandException()
                    hasChanged
                }

                is Result.Failure -> throw handleSDKFailure(result)
            }
        } else {
            throw AlarmCommandException()
        }
    }

    /**
     * Activates the alarm with bypassing certain sectors.
     *
     * @param sectors The list of sectors to be bypassed.
     * @param partitionIndex The index of the partition to activate alarm. (null to target general)
     * @return True if the alarm is successfully activated, false otherwise.
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     */
    @WorkerThread
    @Throws(AlarmCommandException::class)
    private fun activateAlarmWithBypass(
        sectors: List<Sector>,
        partitionIndex: Int? = null
    ): Boolean {
        return if (alarmSDK != null) {
            // The bypass runs first and its Boolean is ignored; a failure throws before any arm
            // command is sent.
            bypassSectors(sectors, isActivation = true)
            when (val result =
                alarmSDK!!.activateCentral(_alarmDeviceModel.password, desiredPartition = partitionIndex)) {
                is Result.Success -> {
                    val hasChanged = result.value
                    // Arming one partition clears only the given sectors' flags, while arming the
                    // general clears every flag. This happens before the status check, so the
                    // flags stay cleared even if that check then throws.
                    if (partitionIndex != null) {
                        cleanFlaggedSectors(sectors)
                    } else {
                        cleanAllFlaggedSectors()
                    }
                    if (!checkIfStatusChanged()) throw AlarmCommandException()
                    hasChanged
                }

                is Result.Failure -> throw handleSDKFailure(result)
            }
        } else {
            throw AlarmCommandException()
        }
    }

    /**
     * Activates the partial alarm referenced to the partition index.
     *
     * @param ignoreBypass Whether to ignore the bypass sectors.
     * @param partitionIndex The index of the partition to activate partial alarm. (null to target general)
     * @return True if the alarm is successfully activated, False otherwise.
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     * @throws AlarmZonesException Triggered by violated or on bypass sectors.
     */
    @Throws(AlarmCommandException::class, AlarmZonesException::class)
    @WorkerThread
    private fun activatePartiallyAlarm(
        ignoreBypass: Boolean = false,
        partitionIndex: Int? = null
    ): Boolean {
        // checkStay true leaves stay-enabled sectors out of the open, bypassed and flagged lists.
        if (!ignoreBypass) verifySectorsToBypass(
            checkStay = true,
            operation = AlarmOperation.PARTIAL,
            partitionIndex = partitionIndex
        )
        return if (alarmSDK != null) {
            when (val result =
                alarmSDK!!.activatePartiallyCentral(_alarmDeviceModel.password, desiredPartition = partitionIndex)) {
                is Result.Success -> {
                    val hasChanged = result.value
                    if (!checkIfStatusChanged()) throw AlarmCommandException()
                    hasChanged
                }

                is Result.Failure -> throw handleSDKFailure(result)
            }
        } else {
            throw AlarmCommandException()
        }
    }

    /**
     * Activates the partial alarm on specific sectors bypassed.
     *
     * @param sectors The list of sectors to be bypassed.
     * @param partitionIndex The index of the partition to activate partial alarm. (null to target general)
     * @return True if the alarm is successfully activated, false otherwise.
     * @throws AlarmCommandException will be throws if alarm command fails.
     */
    @WorkerThread
    @Throws(AlarmCommandException::class)
    private fun activatePartiallyWithBypass(
        sectors: List<Sector>,
        partitionIndex: Int? = null
    ): Boolean {
        return if (alarmSDK != null) {
            bypassSectors(sectors, isActivation = true)
            // The partition is passed positionally here. Cleanup always covers only the given
            // sectors, even when arming the general.
            when (val result = alarmSDK!!.activatePartiallyCentral(_alarmDeviceModel.password, partitionIndex)) {
                is Result.Success -> {
                    val hasChanged = result.value
                    cleanFlaggedSectors(sectors)
                    if (!checkIfStatusChanged()) throw AlarmCommandException()
                    hasChanged
                }

                is Result.Failure -> throw handleSDKFailure(result)
            }
        } else {
            throw AlarmCommandException()
        }
    }

    /**
     * Deactivates the alarm.
     *
     * @param partitionIndex The partition index to deactivate alarm. (null to target general)
     * @return True if the alarm deactivation is successful, false otherwise.
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     */
    @Throws(AlarmCommandException::class)
    @WorkerThread
    private fun deactivateAlarm(partitionIndex: Int? = null): Boolean {
        alarmSDK?.let { alarmSDK ->
            when (val result =
                alarmSDK.deactivateCentral(_alarmDeviceModel.password, desiredPartition = partitionIndex)) {
                is Result.Success -> {
                    val hasChanged = result.value
                    // With isFromDeactivation, a general state that was DEACTIVATED and stays
                    // DEACTIVATED also counts, so disarming a disarmed panel does not throw.
                    if (!checkIfStatusChanged(isFromDeactivation = true)) throw AlarmCommandException()
                    return hasChanged
                }

                is Result.Failure -> throw handleSDKFailure(result)
            }
        } ?: throw AlarmCommandException()
    }

    /**
     * Turns off the siren on the alarm central.
     *
     * @return True if the siren is successfully turned off, false otherwise.
     *
     * @throws AlarmCommandException will be throwed if alarm command fails.
     */
    @Throws(AlarmCommandException::class)
    private fun sirenOff(): Boolean {
        // No status check follows, unlike the arm and disarm commands.
        alarmSDK?.let { alarmSDK ->
            return when (val result = alarmSDK.sirenOff(_alarmDeviceModel.password)) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }
        } ?: throw AlarmCommandException()
    }

    /**
     * Activates the panic mode of the alarm.
     *
     * @param isAudible Indicates whether the panic should be audible or silent.
     * @return True if the panic was activated successfully, false otherwise.
     * @throws AlarmCommandException AlarmCommandException will throws if activate panic command fails.
     */
    @Throws(AlarmCommandException::class)
    private fun activatePanic(isAudible: Boolean): Boolean {
        alarmSDK?.let { alarmSDK ->
            return when (val result = alarmSDK.activatePanic(_alarmDeviceModel.password, isAudible)) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }
        } ?: throw AlarmCommandException()
    }

    /**
     * Executes the command to change the status of a specified PGM (Programmable Output) on the alarm.
     *
     * @param pgmPosition the position of the PGM to be changed.
     * @param status the desired status of the PGM (true for ON, false for OFF).
     * @return true if the command was successfully executed, false otherwise.
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     */
    @Throws(AlarmCommandException::class)
    private fun pgmStatusCommand(pgmPosition: Int, status: Boolean): Boolean {
        // pgmPosition goes to the SDK as given, while the local PGM is looked up by Pgm.index
        // elsewhere.
        alarmSDK?.let { alarmSDK ->
            return when (val result = alarmSDK.pgmStatusCommand(_alarmDeviceModel.password, pgmPosition, status)) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }
        } ?: throw AlarmCommandException()
    }

    /**
     * Synchronizes the names of the sectors and PGMs with the alarm device.
     * Updates the local sector and PGM names based on the names retrieved from the alarm device.
     * Can throw AlarmCommandException if an error occurs.
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     * @return True if the names were successfully synchronized.
     */
    @Throws(AlarmCommandException::class)
    private fun syncNames(): Boolean {
        // All three reads must succeed before any local name changes; the user-name result itself
        // is not used, but its failure aborts the sync.
        alarmSDK?.let { alarmSDK ->
            val defaultSectorName = GuardianApplication.applicationContext().getString(R.string.user_name)
            val sectorsNames = when (val result = alarmSDK.getSectorsName(_alarmDeviceModel.password)) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }

            val pgmsName = when (val result = alarmSDK.getPgmsName(_alarmDeviceModel.password)) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }

            when (val result = alarmSDK.getUsersName(
                _alarmDeviceModel.password,
                defaultSectorName,
                _alarmDeviceModel.connections?.isIpReceiverEnabled ?: false
            )) {
                is Result.Success -> {
                    updateSectorsNames(sectorsNames)
                    updatePgmsNames(pgmsName)
                }

                is Result.Failure -> throw handleSDKFailure(result)
            }
            return true
        } ?: throw AlarmCommandException()
    }

    /**
     * Performs bypass or un-bypass on specific sectors.
     *
     * @param sectors The list of Sector objects representing the sectors to be bypassed or un-bypassed.
     * @param isActivation The value determining whether to bypass or un-bypass the sectors.
     * @return `true` if the bypass or un-bypass operation was successful, `false` otherwise.
     *
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     */
    @Throws(AlarmCommandException::class)
    private fun bypassSectors(sectors: List<Sector>, isActivation: Boolean): Boolean {
        alarmSDK?.let { alarmSDK ->
            val sectorIndexes = sectors.map { it.index }.sorted()
            return when (val result = alarmSDK.bypassSectors(
                _alarmDeviceModel.password,
                sectorIndexes,
                isActivation
            )) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }
        } ?: throw AlarmCommandException()
    }

    /**
     * Get the current status of the general and the partitions now.
     *
     * @return True if the status was successfully retrieved.
     *
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     */
    @Throws(AlarmCommandException::class)
    private fun getStatusNow(): Boolean {
        // Unlike most commands, a Failure here becomes a plain AlarmCommandException and loses the
        // SDK's error type; checkIfStatusChanged calls this method and inherits that.
        alarmSDK?.let { alarmSDK ->
            return when (val result = alarmSDK.getStatus(_alarmDeviceModel.password)) {
                is Result.Success -> {
                    updateAlarmDeviceModel(result.value)
                    true
                }

                is Result.Failure -> throw AlarmCommandException()
            }
        } ?: throw AlarmCommandException()
    }

    /**
     * Requests a sensor picture based on the provided event and picture indexes.
     *
     * @param eventIndex The index of the event associated with the sensor picture.
     * @param pictureIndex The index of the picture within the event.
     *
     * @return A list of sensor picture bytes.
     * @throws AlarmCommandException Thrown when the alarm command fails.
     * @throws AlarmSensorPictureException Thrown when there is an error related to the sensor picture.
     */
    @Throws(AlarmCommandException::class, AlarmSensorPictureException::class)
    @WorkerThread
    private fun requestSensorPicture(eventIndex: Int, pictureIndex: Int): List<Byte> {
        // The SDK call takes no password; a success with a null payload is treated as a command
        // failure.
        return alarmSDK?.let { alarmSDK ->
            when (val result = alarmSDK.getSensorPicture(eventIndex, pictureIndex)) {
                is Result.Success -> result.value ?: throw AlarmCommandException()
                is Result.Failure -> throw handleSDKFailure(result)
            }
        } ?: throw AlarmCommandException()
    }

    /* Update PGMs ID's based on Index, in order of preferences
    * 1- If the new list of pgm's isn't provided, keeps old ID
    * 2- If index is found in the new list of PGM's, updates the ID of current list.
    * 3- If index isn't found, keeps old ID
    * */
    private fun updatePgmsIds(pgms: List<Pgm>?) {
        // The return on a null list leaves the whole function, not just one iteration, so every
        // current id stays; an unmatched index just moves on to the next PGM.
        val currentPgms = _alarmDeviceModel.pgms
        currentPgms?.forEach { currentPgm ->
            if (pgms == null) {
                return
            } else {
                val newPgm = pgms.find { x -> x.index == currentPgm.index }
                if (newPgm == null) {
                    return@forEach
                } else {
                    currentPgm.id = newPgm.id
                }
            }
        }
    }

    /* Update Sectors ID's based on Index, in order of preferences
    * 1- If the new list of sectors isn't provided, keeps old ID
    * 2- If index is found in the new list of sectors, updates the ID of current list.
    * 3- If index isn't found, keeps old ID
    * */
    private fun updateSectorsIds(sectors: List<Sector>?) {
        // Matching is by index, so the order of the incoming list does not matter; with duplicate
        // indexes, find takes the first match.
        val currentSectors = _alarmDeviceModel.sectors
        currentSectors.forEach { currentSector ->
            sectors?.find { ns -> ns.index == currentSector.index }?.let { newSector ->
                currentSector.id = newSector.id
            }
        }
    }


    /* Update Partitions ID's based on Index, in order of preferences
    * 1- If the new list of partitions isn't provided, keeps old ID
    * 2- If index is found in the new list of partitions, updates the ID of current list.
    * 3- If index isn't found, keeps old ID
    * */
    private fun updatePartitionsIds(partitions: List<Partition>?) {
        // With no local partitions nothing happens; otherwise the first incoming partition with
        // the same index supplies the id.
        val currentPartitions = _alarmDeviceModel.partitions
        currentPartitions?.forEach { currentPartition ->
            partitions?.find { x -> x.index == currentPartition.index }?.let { newPartition ->
                currentPartition.id = newPartition.id
            }
        }
    }

    /**
     * Takes no password, unlike the central commands; a Failure is mapped through
     * handleSDKFailure.
     */
    @Throws(AlarmCommandException::class)
    private fun activateElectrifier(): Boolean {
        alarmSDK?.let { sdk ->
            return when (val result = sdk.activateEletricfier()) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }
        } ?: throw AlarmCommandException()
    }

    @Throws(AlarmCommandException::class)
    private fun deactivateElectrifier(): Boolean {
        alarmSDK?.let { sdk ->
            return when (val result = sdk.deactivateEletricfier()) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }
        } ?: throw AlarmCommandException()
    }

    /**
     * Same flow as syncNames without PGM names; with no SDK, control falls through to the throw
     * below.
     */
    private fun syncEletricfierNames(): Boolean {
        alarmSDK?.let { alarmSDK ->
            val defaultSectorName = GuardianApplication.applicationContext().getString(R.string.user_name)
            val sectorsNames = when (val result = alarmSDK.getSectorsName(_alarmDeviceModel.password)) {
                is Result.Success -> result.value
                is Result.Failure -> throw handleSDKFailure(result)
            }
            when (val result = alarmSDK.getUsersName(
                _alarmDeviceModel.password,
                defaultSectorName,
                _alarmDeviceModel.connections?.isIpReceiverEnabled ?: false
            )) {
                is Result.Success -> updateSectorsNames(sectorsNames)
                is Result.Failure -> throw handleSDKFailure(result)
            }
            return true
        }
        throw AlarmCommandException()
    }

    @Suppress("DuplicatedCode")
    private fun handleSDKFailure(failure: Result.Failure<AlarmError>): AlarmException {
        // Each error family has its own mapper, and the result is returned for the caller to
        // throw.
        val error = failure.error
        return when (error) {
            is AlarmError.ConnectionError -> handleAlarmConnectionError(error)
            is AlarmError.CommandError -> handleAlarmCommandError(error)
            is AlarmError.SDKError -> handleAlarmSDKError(error)
        }
    }

    @Suppress("DuplicatedCode")
    private fun handleAlarmConnectionError(error: AlarmError.ConnectionError): AlarmException = when {
        // A panel held by another device gives AlarmBusyException; any other reason, including
        // MAC_DIFF_ERROR, gives AlarmConnectionException with the reason text and a message
        // resource.
        error.reason == AlarmError.ConnectionErrorType.CONNECTED_TO_OTHER_DEVICE -> AlarmBusyException()
        else -> AlarmConnectionException(
            message = error.reason.toString(),
            messageResource = AlarmResponseHelper.getMessageResource(error)
        )
    }

    @Suppress("DuplicatedCode")
    private fun handleAlarmCommandError(error: AlarmError.CommandError): AlarmException = when {
        // Busy is checked first and picture errors second, so a busy reason never becomes a
        // picture exception.
        error.reason == AlarmError.CommandErrorType.CONNECTED_TO_OTHER_DEVICE -> AlarmBusyException()
        error.reason.isSensorPictureError() -> AlarmSensorPictureException(getSensorErrorMessage(error))
        else -> AlarmCommandException(
            message = error.reason.toString(),
            messageResource = AlarmResponseHelper.getMessageResource(error)
        )
    }

    @StringRes
    private fun getSensorErrorMessage(error: AlarmError.CommandError) = when (error.reason) {
        AlarmError.CommandErrorType.RECORDING_PICTURE -> R.string.sending_picture
        AlarmError.CommandErrorType.EVENT_WITH_NO_PICTURE, AlarmError.CommandErrorType.INVALID_PICTURE_INDEX -> R.string.alarm_error_picture_unavailable
        else -> R.string.alarm_error_invalid_picture
    }

    private fun handleAlarmSDKError(error: AlarmError.SDKError): AlarmException = when {
        // Only TIMEOUT gets its own exception; every other SDK error is reported as a connection
        // failure.
        error.reason == AlarmError.SDKErrorType.TIMEOUT -> AlarmTimeoutException()
        else -> AlarmConnectionException(
            message = error.reason.toString(),
            messageResource = AlarmResponseHelper.getMessageResource(error)
        )
    }

    /**
     * Verify if there are any sectors open or any sectors that should be ignored using the bypass.
     *
     * @param checkStay If True, stay enabled sectors will be ignored.
     * @param operation The alarm operation to be executed.
     * @param partitionIndex The index of the partition to verify sectors. (null to target general)
     * @return True when there's no zone to warning
     * @throws AlarmCommandException AlarmCommandException will be throws if alarm command fails.
     *
     * @throws AlarmZonesException If any of the sectors open or any sectors that should be ignored
     * using the bypass
     */
    @Throws(AlarmCommandException::class, AlarmZonesException::class)
    private fun verifySectorsToBypass(
        checkStay: Boolean = false,
        operation: AlarmOperation,
        partitionIndex: Int? = null,
    ): Boolean {
        // The status is read and written into the model with sendUpdate false, so this check fires
        // no alarmDeviceStatus event.
        alarmSDK?.let { alarmSDK ->
            val result: AlarmDeviceInfo? = when (val status = alarmSDK.getStatus(_alarmDeviceModel.password)) {
                is Result.Success -> status.value
                is Result.Failure -> throw handleSDKFailure(status)
            }
            result?.run { updateAlarmDeviceModel(result, false) }

            // For a partition, the sectors come from getPartitions, so an unknown or non-user
            // partition index throws AlarmCommandException. For the general, all sectors are
            // taken, and the filters below keep user sectors only.
            val sectors =
                (if (partitionIndex != null) getPartitions.find { it.index == partitionIndex }?.sectors
                    ?: throw AlarmCommandException() else _alarmDeviceModel.sectors)
            // Flagged values with no matching sector in the chosen list are dropped.
            val sectorsOnBypass =
                sectorsFlaggedToBypass.mapNotNull { index -> sectors.find { it.index == index } }
            val sectorsOpen =
                sectors.filter { sector -> sector.status?.isOpen == true && sector.isUserSector && !(checkStay && sector.stayEnabled) }
            val sectorsBypassed =
                sectors.filter { sector -> sector.status?.isBypassed == true && sector.isUserSector && !(checkStay && sector.stayEnabled) }
            val sectorsToBypass =
                sectorsOnBypass.filter { sector -> sector.isUserSector && !(checkStay && sector.stayEnabled) }
            // Example: partition 1 holds sectors 0 and 3, and sector 3 is open and stay-enabled. A
            // PARTIAL check, with checkStay true, ignores sector 3 and passes; an ACTIVATE check
            // throws with sectorsOpen holding sector 3.
            if (sectorsOpen.isNotEmpty() || sectorsBypassed.isNotEmpty() || sectorsToBypass.isNotEmpty()) {
                throw AlarmZonesException(
                    IgnoreBypassInfo(
                        getMacAddress,
                        sectorsOpen,
                        sectorsBypassed,
                        sectorsToBypass,
                        operation,
                        partitionIndex
                    )
                )
            }
            return true
        } ?: throw AlarmCommandException()
    }

    private fun cleanAllFlaggedSectors() {
        // Clears the flag on every sector in the model and empties the flag set.
        _alarmDeviceModel.sectors.filter { it.bypassOnActivation }.forEach {
            it.bypassOnActivation = false
        }
        sectorsFlaggedToBypass.clear()
    }

    /**
     * Matches model sectors by index and removes the same index from the flag set; a sector
     * missing from the model is only removed from the set.
     */
    private fun cleanFlaggedSectors(sectors: List<Sector>) {
        sectors.forEach { sector ->
            _alarmDeviceModel.sectors.find { it.index == sector.index }?.bypassOnActivation = false
            sectorsFlaggedToBypass.remove(sector.index)
        }
    }

    /**
     * Shows the requested state at once and sets processingCommand, which makes updatePgms skip
     * this PGM until checkPgmSuccess clears the flag. Unknown or non-user PGMs are ignored.
     */
    private fun setPgmProcessing(activate: Boolean, pgmPosition: Int) {
        _getPgms.find { it.index == pgmPosition }?.let {
            it.activated = activate
            it.processingCommand = true
            pgmsStatus.accept(getPgms)
        }
    }

    fun checkPgmSuccess(
        operation: AlarmOperation,
        isPgmCommandSuccessful: Boolean,
        pgmPosition: Int
    ) {
        // Starts from the requested state, keeps it on success and flips it otherwise: a failed
        // PGM_ON ends false, a failed PGM_OFF ends true, and a failure for any other operation
        // ends true.
        _getPgms.find { it.index == pgmPosition }?.let {
            it.activated = (operation == AlarmOperation.PGM_ON)

            it.activated = when {
                isPgmCommandSuccessful -> it.activated
                it.activated -> false
                else -> true
            }
            // Clearing the flag lets the next refresh overwrite this PGM with the panel's state
            // again.
            it.processingCommand = false
            pgmsStatus.accept(getPgms)
        }
    }


    /**
     * DISCONNECT is the only operation that does not restart polling.
     */
    private fun checkIfShouldDoPolling(operation: AlarmOperation, applyDelay: Boolean) {
        if (operation != AlarmOperation.DISCONNECT) pollStatus(applyDelay)
    }

    private fun updateAlarmDeviceModel(deviceInfo: AlarmDeviceInfo, sendUpdate: Boolean = true) {
        // A null MAC keeps the stored one.
        deviceInfo.mac?.let { _alarmDeviceModel.macAddress = it }
        // Partitions are refreshed inside updateSectors, so a report with no sector list also
        // leaves the partitions unchanged.
        updateSectors(deviceInfo)
        updatePgms(deviceInfo.pgms)
        _alarmDeviceModel.partialMode = deviceInfo.partialMode
        _isInAlarm = deviceInfo.isInAlarm == true
        _alarmProblems = deviceInfo.alarmProblems.filterNotNull()
        _isPartitionEnabled = deviceInfo.partitions?.isEnabled ?: false
        _generalStatus = deviceInfo.generalState
        _supportsStayInPartition = deviceInfo.partitions?.supportStayMode ?: false
        // The stored model always takes the reported one, replacing any earlier value.
        _alarmDeviceModel.model = deviceInfo.model
        // Missing values fall back to defaults: firmware support and panic permission become true,
        // and the firmware version becomes empty.
        _isFirmwareSupported = deviceInfo.isFirmwareSupported ?: true
        _cpuFirmwareVersion = deviceInfo.cpuFirmwareVersion ?: ""
        _panicPermission = deviceInfo.panicPermission ?: true
        // Electrifier fields change only for electrifier reports; other reports leave them as they
        // were.
        if (deviceInfo is EletricfierDeviceInfo) {
            _eletricfierStatus = deviceInfo.eletricfierState
            _isEletricfierTriggered = deviceInfo.isEletricfierTriggered == true
            _eletricfierPermission = deviceInfo.eletricfierPermission == true
        }
        // Suppressed only by verifySectorsToBypass.
        if (sendUpdate) alarmDeviceStatus.accept(true)
    }

    /**
     * Reads the status now and reports whether anything moved; this is what turns a silently
     * ignored arm or disarm into an AlarmCommandException in the callers.
     */
    @Throws(AlarmCommandException::class)
    private fun checkIfStatusChanged(isFromDeactivation: Boolean = false): Boolean {
        val oldGeneralState = _generalStatus
        // Snapshots are taken before getStatusNow changes the model. The lists are compared
        // element by element in order, so a change in any one partition counts.
        val oldPartitionState = _getPartitions.map { it.status }
        //guarantee that the changes was effectively applied
        getStatusNow()
        val newGeneralState = _generalStatus
        val newPartitionState = _getPartitions.map { it.status }
        // Example: general DEACTIVATED before and after, with no partition change, gives false for
        // an arm command, which then throws, but true for a disarm.
        return if (isFromDeactivation) oldGeneralState != newGeneralState || oldPartitionState != newPartitionState || oldGeneralState == AlarmState.DEACTIVATED && _generalStatus == AlarmState.DEACTIVATED
        else oldGeneralState != newGeneralState || oldPartitionState != newPartitionState
    }

    /**
     * Each step fills only lists that are still empty or null, so stored names and ids survive
     * later connects.
     */
    private fun setupDefaults(deviceInfo: AlarmDeviceInfo) {
        setupDefaultSectors(deviceInfo.sectors)
        setupDefaultPartitions(deviceInfo.partitions?.partitionsList, deviceInfo.model)
        setupDefaultPgms(deviceInfo.pgms)
    }

    /**
     * Seeds one default sector per panel entry, only while the local list is empty. A null entry
     * uses its position as index: entries [a sector with index 4, null] give sectors with indexes
     * 4 and 1.
     */
    private fun setupDefaultSectors(sectors: List<AlarmSector?>?) {
        sectors?.let {
            if (_alarmDeviceModel.sectors.isEmpty()) {
                _alarmDeviceModel.sectors = sectors.mapIndexed { index, _ ->
                    createDefaultSector(sectors[index]?.index ?: index)
                }
            }
        }
    }

    /**
     * Seeds only when there are no local partitions. AMT8000 models keep every panel entry, other
     * models drop the first, and no panel list gives an empty list.
     */
    private fun setupDefaultPartitions(partitionsList: List<AlarmPartition?>?, model: AlarmModel?) {
        val partitions = _alarmDeviceModel.partitions
        if (partitions.isNullOrEmpty()) {
            _alarmDeviceModel.partitions = if (partitionsList != null) {
                if (model?.isAmt8000Model() == true) setupAmt8000Partitions(partitionsList) else {
                    setupAlarmPartitions(partitionsList)
                }
            } else listOf()
        }
    }

    private fun createDefaultSector(index: Int): Sector {
        // Display numbers start at one: index 0 is formatted with 1.
        val sectorName = GuardianApplication.applicationContext().getString(R.string.sector_name, index + 1)
        return Sector(
            index = index,
            position = index,
            name = sectorName
        )
    }

    /**
     * The first panel entry is not made a partition here: five entries give four partitions,
     * indexes 0 to 3, named with the letters 'A' to 'D'.
     */
    private fun setupAlarmPartitions(partitions: List<AlarmPartition?>): List<Partition> =
        partitions.subList(1, partitions.size).mapIndexed { index, _ ->
            Partition(
                index = index,
                name = GuardianApplication.applicationContext().getString(R.string.partition_name, 'A' + index)
            )
        }

    /**
     * Every entry becomes a partition, named with 1-based numbers as text: three entries give
     * names formatted with "1", "2" and "3".
     */
    private fun setupAmt8000Partitions(partitions: List<AlarmPartition?>): List<Partition> =
        partitions.mapIndexed { index, _ ->
            Partition(
                index = index,
                name = GuardianApplication.applicationContext().getString(R.string.partition_name, (index + 1).toString())
            )
        }

    /**
     * Seeds PGMs by position only while the local list is null or empty; the panel entries' own
     * indexes are not used.
     */
    private fun setupDefaultPgms(pgms: List<AlarmPgm?>?) {
        pgms?.let {
            val currentPgms = _alarmDeviceModel.pgms
            if (currentPgms.isNullOrEmpty()) {
                _alarmDeviceModel.pgms = pgms.mapIndexed { index, _ ->
                    createDefaultPgm(index)
                }
            }
        }
    }

    /**
     * Named with a 1-based number, like the default sectors.
     */
    private fun createDefaultPgm(index: Int) = Pgm(
        index = index,
        friendlyName = GuardianApplication.applicationContext().getString(R.string.control, index + 1)
    )

    private fun updateSectors(deviceInfo: AlarmDeviceInfo) {
        // Each local sector reads the panel entry at position sector.index. Sectors past the end
        // of the panel list, or with a null entry, are marked as non-user and keep their old
        // status.
        deviceInfo.sectors?.let { alarmSectors ->
            _alarmDeviceModel.sectors.forEach { sector ->
                val alarmSector: AlarmSector? = alarmSectors.getOrNull(sector.index)
                if (alarmSector != null) {
                    val sectorStatus = SectorStatus(
                        isOpen = alarmSector.isOpen,
                        isInAlarm = alarmSector.isViolated,
                        isBypassed = alarmSector.isBypassed,
                        hasCommunicationError = alarmSector.hasCommunicationError,
                        hasLowBattery = alarmSector.hasLowBattery
                    )
                    // Re-derived from the flag set on every refresh, so user flags survive
                    // polling.
                    sector.bypassOnActivation = sectorsFlaggedToBypass.contains(sector.index)
                    sector.stayEnabled = alarmSector.stayEnabled
                    sector.isUserSector = true
                    sector.status = sectorStatus
                } else {
                    sector.isUserSector = false
                }
            }
            updatePartitions(deviceInfo.partitions?.partitionsList)
        }
    }

    private fun updatePartitions(partitions: List<AlarmPartition?>?) {
        // Local partition i reads panel entry i+1, matching setupAlarmPartitions, which skipped
        // entry 0: with four local partitions and five entries, partitions 0 to 3 read entries 1
        // to 4.
        partitions?.let { alarmPartitions ->
            _alarmDeviceModel.partitions?.let { currentPartitions ->
                currentPartitions.forEach { partition ->
                    val alarmPartition: AlarmPartition? =
                        alarmPartitions.getOrNull(partition.index + 1)
                    if (alarmPartition != null) {
                        partition.status = alarmPartition.state
                        partition.isInAlarm = alarmPartition.isInAlarm
                        // Rebuilt from the current sectors on each refresh; verifySectorsToBypass
                        // reads a partition's sectors from here.
                        partition.sectors = getSectorsPerPartition(alarmPartition)
                        partition.isUserPartition = true
                    } else {
                        // A non-user partition keeps its last status.
                        partition.isUserPartition = false
                    }
                }
            }
        }
    }

    private fun updatePgms(pgms: List<AlarmPgm?>?) {
        pgms?.let { alarmPgms ->
            _alarmDeviceModel.pgms?.let {
                // PGMs are matched by Pgm.index, not by list position as sectors are.
                it.forEach { pgm ->
                    val alarmPgm: AlarmPgm? = alarmPgms.find { apgm -> apgm?.index == pgm.index }
                    if (alarmPgm != null) {
                        // While a command is in flight the PGM is left untouched, isUserPgm
                        // included, so a poll cannot undo the optimistic state.
                        if (!pgm.processingCommand) {
                            pgm.activated = alarmPgm.activated
                            pgm.hasLowBattery = alarmPgm.hasLowBattery
                            pgm.hasCommunicationError = alarmPgm.hasCommunicationError
                            pgm.isUserPgm = true
                        }
                    } else {
                        pgm.isUserPgm = false
                    }
                }
            }
        }
        // Pushed on every refresh, even when the report has no PGMs.
        pgmsStatus.accept(getPgms)
    }

    private fun getSectorsPerPartition(alarmPartition: AlarmPartition): List<Sector> =
        alarmPartition.sectors.mapNotNull {
            _alarmDeviceModel.sectors.getOrNull(it.index)
        }

    /**
     * Names apply by list position, and null or blank names leave a sector unchanged: ["Door",
     * null, ""] renames only the first sector. Names beyond the sector list are ignored.
     */
    private fun updateSectorsNames(names: List<String?>) {
        names.forEachIndexed { index, name ->
            if (name != null) {
                val sector = _alarmDeviceModel.sectors.getOrNull(index)
                if (sector?.name != name && name.isNotBlank()) {
                    sector?.name = name
                }
            }
        }
    }

    /**
     * Same rules as for sector names, applied to PGM names by list position.
     */
    private fun updatePgmsNames(names: List<String?>) {
        names.forEachIndexed { index, name ->
            if (name != null) {
                val pgmName = _alarmDeviceModel.pgms?.getOrNull(index)?.name
                if (pgmName != name && name.isNotBlank()) {
                    _alarmDeviceModel.pgms?.getOrNull(index)?.name = name
                }
            }
        }
    }

    /**
     * Each call replaces the previous poll. The delay holds back the read's result, not the read.
     * With applyDelay false, a success at once schedules another poll, which reads again and then
     * waits 8 to 12 seconds; every later cycle waits the same way.
     */
    private fun pollStatus(applyDelay: Boolean = false) {
        pollDisposable?.dispose()
        val delay = if (applyDelay) POLL_INTERVAL else 0L
        // alarmSDK is captured now, so this poll keeps using this SDK instance; with no SDK,
        // reconnection starts at once.
        alarmSDK?.let { alarmSDK ->
            val subscription = Single.create<Any> { emitter ->
                handlerThread.postAlarmCommand {
                    try {
                        // connect returns at once while CONNECTED and reopens the link otherwise.
                        connect()
                        when (val result = alarmSDK.getStatus(_alarmDeviceModel.password)) {
                            is Result.Success -> {
                                updateAlarmDeviceModel(result.value)
                                if (!emitter.isDisposed) emitter.onSuccess(true)
                            }

                            is Result.Failure -> {
                                if (!emitter.isDisposed) emitter.onError(handleSDKFailure(result))
                            }
                        }
                    } catch (exception: Exception) {
                        if (!emitter.isDisposed) emitter.onError(exception)
                    }
                }
            }.retryWhen { errors ->
                retry(errors)
            }.delay(delay, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // A success chains the next poll with the random delay, which forms the
                    // polling loop.
                    pollStatus(true)
                }, {
                    // Reached once the retries are used up; errors are not delayed, so the loop
                    // hands over to reconnectCentral with its 10-second default straight away.
                    pollDisposable?.dispose()
                    reconnectCentral()
                })
            pollDisposable = subscription
        } ?: run {
            pollDisposable?.dispose()
            reconnectCentral()
        }
    }

    /**
     * Each attempt runs right away, but its result, errors included, is delivered only after
     * delayTime seconds, so the countdown started on failure runs while the result waits.
     */
    private fun reconnectCentral(delayTime: Long = 10L) {
        reconnectDisposable?.dispose()
        val observable = Single.create<Any> { emitter ->
            handlerThread.postAlarmCommand {
                try {
                    // The old session is closed first, and its result is ignored.
                    alarmSDK?.disconnect()
                    connectionState.acceptOnce(RECONNECTING)
                    connect()
                    if (!emitter.isDisposed) emitter.onSuccess(true)
                    Timber.d("$description reconnection successful")
                } catch (exception: Exception) {
                    // Starts the visible countdown from the same delay that holds back this
                    // failure.
                    initReconnectionTimer(delayTime)
                    if (!emitter.isDisposed) emitter.onError(exception)
                    Timber.d("$description reconnection failed")
                }
            }
        }.delay(delayTime, TimeUnit.SECONDS, true).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        reconnectDisposable = observable.subscribe({
            reconnectDisposable?.dispose()
            retryTimerDisposable?.dispose()
            // A successful reconnect restarts polling with an immediate read.
            pollStatus()
        }, {
            retryTimerDisposable?.dispose()
            // Doubles the delay up to RECONNECTION_TIME_LIMIT: 10, 20 and 40 seconds, then 60 for
            // every later attempt, since 80 exceeds the limit.
            reconnectCentral(
                if (delayTime * 2 <= RECONNECTION_TIME_LIMIT) delayTime * 2
                else RECONNECTION_TIME_LIMIT
            )
        })
    }

    private fun initReconnectionTimer(timeValue: Long) {
        retryTimerDisposable?.dispose()
        var time = timeValue
        // retryTimer starts at timeValue and drops by one each second until disposed; nothing
        // stops it at zero.
        retryTimer.accept(time)
        connectionState.acceptOnce(WAITING_RECONNECTION)
        val observable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        retryTimerDisposable = observable.subscribe {
            time--
            retryTimer.accept(time)
        }
    }

    /**
     * Selects the branch in alarmOperation. UPDATE_IDS and DISCONNECT make no connection, CONNECT
     * and UPDATE_DEVICE connect in their own way, and every other value calls connect before its
     * command.
     */
    enum class AlarmOperation {
        CONNECT,
        DISCONNECT,
        ACTIVATE,
        DEACTIVATE,
        PARTIAL,
        PANIC,
        SILENT_PANIC,
        SIREN_OFF,
        SYNC_NAMES,
        UPDATE_STATUS_NOW,
        PGM_ON,
        PGM_OFF,
        UPDATE_DEVICE,
        UPDATE_IDS,
        SENSOR_PICTURE,
        BYPASS,
        ACTIVATE_ELETRICFIER,
        DEACTIVATE_ELETRICFIER
    }

    /**
     * POLL_INTERVAL is recomputed on every read: a Math.random() of 0.73 gives floor(3.65) = 3, so
     * 11 seconds.
     */
    companion object {
        // A new random interval between 8 and 12 seconds on every read
        private val POLL_INTERVAL: Long get() = Math.floor(Math.random() * 5).toLong() + 8
        /**
         * Upper bound, in seconds, for the doubling reconnection delay.
         */
        private const val RECONNECTION_TIME_LIMIT = 60L
    }
}
