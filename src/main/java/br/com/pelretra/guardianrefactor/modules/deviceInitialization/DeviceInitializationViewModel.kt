/*
 * Drives a two-page flow that finds a video device, initializes it with a password, configures its
 * date, time and WLAN, and then registers it as a new device in a chosen group. Each device call
 * is an RxJava chain that runs on the io scheduler and delivers results on the main thread. All
 * chains share the one generalDisposable slot, so starting a chain cancels whatever was running.
 * Initialization goes through searchDevice, stepApplied, startInitialization, checkConnectionState
 * or connectionPolling, getCapabilities and getDeviceTime, each starting the next from its
 * callbacks, and ends by moving the pager to the configuration page. That page walks stepsToShow
 * through setDateTime, configWlan and nextStep until onFinishClicked hands a fresh model to
 * addPolling, and the view learns of each change only through the LiveData exposed here.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.fragments.DeviceConfigurationFragment
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.fragments.DeviceInitializationFragment
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.ConfigurationSteps
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps
import br.com.pelretra.guardianrefactor.utils.extensions.isBlankSerial
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.DahuaDeviceTimeModel
import br.com.pelretra.guardianrefactor.video.models.InitDeviceInfo
import br.com.pelretra.guardianrefactor.video.models.InitializationStatus
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.TimeZone
import br.com.pelretra.guardianrefactor.video.utils.exceptions.InvalidSerialNumberException
import br.com.pelretra.guardianrefactor.video.utils.extensions.toCalendar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import timber.log.Timber

/**
 * Holds the state of both pager pages. The lateinit deviceModel must be assigned before
 * searchDevice, and videoDevice exists only after startInitialization, which every later device
 * call relies on.
 */
class DeviceInitializationViewModel : ViewModel() {

    /**
     * The only slot for a running chain; every method disposes it before assigning a new chain and
     * again inside its own callbacks, so at most one chain here stays subscribed at a time.
     */
    private var generalDisposable: Disposable? = null

    /**
     * Set only through onGroupSelected; onFinishClicked sends -1 while it is still null.
     */
    var groupId: Int? = null
        private set

    var isFromFoundActivity: Boolean = false

    lateinit var videoDevice: VideoDevice
        private set
    lateinit var deviceModel: VideoDeviceModel
    var selectedNetwork: NetworkInfoModel? = null

    private val videoDeviceRepository: VideoDeviceRepository by lazy {
        VideoDeviceRepository()
    }

    /**
     * Evaluated once, when the view model is built, by adding the video and alarm device counts;
     * for example 15 + 6 gives 21, so the limit counts as reached. Devices added later during this
     * flow don't change it.
     */
    private val isDeviceLimitReached: Boolean =
        VideoManager.getDevicesAmount() + AlarmManager.getDevicesAmount() >= 21

    /**
     * Separates the first failed search, which asks for a WLAN change, from later ones, which
     * report a connecting failure; it only ever goes from true to false.
     */
    private var isFirstConnectFailure: Boolean = true

    var userIp: String = ""
    var userEmail: String = ""
    var userPassword: String = ""

    /**
     * Starts at the phone's current time and is replaced by the device's own clock in
     * getDeviceTime; setDateTime sends it when NTP is off.
     */
    var selectedDateTime: Calendar =
        System.currentTimeMillis().toCalendar()

    var selectedTimeZone: TimeZone =
        TimeZone.GMT_22


    /**
     * Every assignment fires the event, even one that keeps the same value, so observers redraw on
     * each call of stepApplied or stepCancelled.
     */
    var currentInitializationStep: InitializationSteps =
        InitializationSteps.CONNECTING
        set(value) {
            field = value
            _initializationStepChangedLiveEvent.call()
        }

    /**
     * Like the initialization step, every assignment notifies, which configWlan relies on to
     * redraw the current step after a failure.
     */
    var currentConfigurationStep: ConfigurationSteps =
        ConfigurationSteps.DATE_TIME_STEP
        set(value) {
            field = value
            _configurationStepChangedLiveEvent.call()
        }


    /**
     * Keeps the enum's declared order; getCapabilities may drop WLAN_STEP, and nextStep then moves
     * straight past it.
     */
    val stepsToShow: LinkedHashSet<ConfigurationSteps> =
        linkedSetOf(*ConfigurationSteps.values())

    /**
     * The order here sets the pager positions; getDeviceTime looks up the configuration page's
     * index in this list, which is 1 as written.
     */
    val fragmentList: List<FragmentFactory> = mutableListOf(
        DeviceInitializationFragment,
        DeviceConfigurationFragment
    )


    private val _onFinishLiveData = MutableLiveData<Int>()
    private val _errorOnFinishLiveData = SingleLiveEvent<Unit>()
    private val _updateViewPagerLiveData = MutableLiveData<Int>()
    private val _isLoadingLiveData = MutableLiveData<Boolean>()
    private val _showMessageLiveData = MutableLiveData<Int>()

    private val _initializationStepChangedLiveEvent = SingleLiveEvent<Unit>()
    private val _configurationStepChangedLiveEvent = SingleLiveEvent<Unit>()
    private val _configurationStepsTitleLiveEvent = SingleLiveEvent<Unit>()

    private val _stopInitializationLiveEvent = SingleLiveEvent<Unit>()
    private val _connectingFailureLiveEvent = SingleLiveEvent<Unit>()
    private val _pollingFailureLiveEvent = SingleLiveEvent<Unit>()
    private val _changeWlanLiveEvent = SingleLiveEvent<Unit>()
    private val _goToDashboardLiveEvent = SingleLiveEvent<Unit>()
    private val _dateTimeLiveEvent = SingleLiveEvent<Unit>()
    private val _onGroupCreatedLiveEvent = SingleLiveEvent<String>()
    private val _devicesLimitReachedLiveData = SingleLiveEvent<Unit>()

    val onFinishLiveData: LiveData<Int> = _onFinishLiveData
    val errorOnFinishLiveData: LiveData<Unit> = _errorOnFinishLiveData
    val updateViewPagerLiveData: LiveData<Int> = _updateViewPagerLiveData
    val isLoadingLiveData: LiveData<Boolean> = _isLoadingLiveData
    val showMessageLiveData: LiveData<Int> = _showMessageLiveData
    val initializationStepChangedLiveData: LiveData<Unit> = _initializationStepChangedLiveEvent
    val configurationStepChangedLiveData: LiveData<Unit> = _configurationStepChangedLiveEvent
    val configurationStepsTitleLiveData: LiveData<Unit> = _configurationStepsTitleLiveEvent

    val stopInitializationLiveData: LiveData<Unit> = _stopInitializationLiveEvent
    val connectingFailureLiveData: LiveData<Unit> = _connectingFailureLiveEvent
    val pollingFailureLiveData: LiveData<Unit> = _pollingFailureLiveEvent
    val changeWlanLiveData: LiveData<Unit> = _changeWlanLiveEvent
    val goToDashboardLiveData: LiveData<Unit> = _goToDashboardLiveEvent
    val dateTimeLiveData: LiveData<Unit> = _dateTimeLiveEvent
    val onGroupCreatedLiveData: LiveData<String> = _onGroupCreatedLiveEvent
    val devicesLimitReachedLiveData: LiveData<Unit> = _devicesLimitReachedLiveData

    /**
     * Only signals the view; a running chain stays subscribed until onDestroy or the next chain
     * replaces it.
     */
    fun stopInitialization() {
        _stopInitializationLiveEvent.call()
    }

    /**
     * The owner must call this when it goes away, since the view model doesn't override onCleared
     * to dispose the current chain.
     */
    fun onDestroy() {
        generalDisposable?.dispose()
    }

    fun searchDevice() {
        val searcher = VideoManager::executeSearch
        // Set by any emitted item; the completion handler reads it to tell an empty search from a
        // successful one.
        var hasFoundDevice = false

        generalDisposable?.dispose()
        generalDisposable =
            searcher(deviceModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // Each result replaces the model, so if several items arrive, the last one
                        // wins and its init status is checked on completion.
                        deviceModel = it
                        hasFoundDevice = true
                    },
                    {
                        generalDisposable?.dispose()
                        Timber.tag(TAG).e(it)

                        // An error counts the same as an empty search: the first one asks for a
                        // WLAN change and every later one reports a connecting failure.
                        if (isFirstConnectFailure) {
                            _changeWlanLiveEvent.call()
                        } else {
                            _connectingFailureLiveEvent.call()
                        }

                        isFirstConnectFailure = false
                    },
                    {
                        generalDisposable?.dispose()

                        // For example, a first search that completes empty fires changeWlan and
                        // drops the flag, a second empty search fires connectingFailure, and a
                        // found device goes on to its init status.
                        when {
                            !hasFoundDevice && isFirstConnectFailure -> {
                                _changeWlanLiveEvent.call()
                                isFirstConnectFailure = false
                            }

                            !hasFoundDevice && !isFirstConnectFailure -> {
                                _connectingFailureLiveEvent.call()
                            }

                            else -> {
                                // An already initialized device skips the whole initialization and
                                // goes to the dashboard; any other status advances the step, which
                                // starts initialization once it lands on INITIALIZING.
                                when (deviceModel.initStatus) {
                                    InitializationStatus.INITIALIZED -> {
                                        _goToDashboardLiveEvent.call()
                                    }

                                    else -> stepApplied()
                                }
                            }
                        }
                    }
                )
    }


    private fun startInitialization() {
        // The credentials go into the model before VideoDevice is built from it, so the device
        // object and every later call carry the fixed user name and the password the user typed.
        deviceModel.user = "admin"
        deviceModel.password = userPassword

        videoDevice = VideoDevice(deviceModel)
        // A missing MAC or IP becomes an empty string instead of failing here.
        val initialDeviceInfo = InitDeviceInfo(
            deviceMac = deviceModel.mac ?: "",
            user = deviceModel.user,
            password = deviceModel.password,
            mail = userEmail,
            deviceIp = deviceModel.ip ?: "",
            userIp = userIp
        )

        generalDisposable?.dispose()
        generalDisposable =
            videoDevice.channelOperation(
                ChannelOperation.INIT_DEVICE,
                initDeviceInfo = initialDeviceInfo
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        generalDisposable?.dispose()
                        // Success moves on to the connection check instead of going straight to
                        // configuration.
                        checkConnectionState()
                    },
                    {
                        generalDisposable?.dispose()
                        Timber.tag(TAG).e(it)

                        // On failure the user goes back to the password step to try again, with a
                        // generic error message.
                        currentInitializationStep =
                            InitializationSteps.SET_PASSWORD_STEP

                        _showMessageLiveData.value =
                            R.string.default_error_message
                    }
                )
    }

    /**
     * Waits 40 seconds, then makes one connect attempt. On failure it falls back to polling with a
     * 30 second budget, so the worst case before pollingFailure is about 70 seconds plus the time
     * of the calls.
     */
    private fun checkConnectionState() {
        generalDisposable?.dispose()
        generalDisposable =
            Single.timer(40, TimeUnit.SECONDS)
                .flatMap {
                    videoDevice.channelOperation(ChannelOperation.INITIALIZATION_CONNECT)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        generalDisposable?.dispose()
                        getCapabilities()
                    },
                    {
                        generalDisposable?.dispose()
                        connectionPolling(30L)
                    }
                )
    }

    /**
     * Repeats the connect call inside a blocking loop until one succeeds or the timeout in seconds
     * passes. Success continues to getCapabilities and timeout fires the polling failure event.
     */
    fun connectionPolling(timeout: Long) {
        val sleepTime = TimeUnit.SECONDS.toMillis(4)

        generalDisposable?.dispose()
        generalDisposable =
            Single.create<Any> { emitter ->
                val init = System.currentTimeMillis()
                // True once more than timeout seconds have passed since the loop began. With
                // timeout 30 and each subscribe returning at once, attempts start at about 0, 4, 8
                // and so on up to 28 seconds, eight in all.
                val timeoutReached =
                    { init + (timeout * 1000) < System.currentTimeMillis() }

                var isPolling = true
                var localDisposable: Disposable? = null

                // Each pass drops the previous attempt before starting another, so a late reply to
                // an earlier attempt is discarded.
                while (isPolling && !timeoutReached()) {
                    localDisposable?.dispose()
                    localDisposable =
                        videoDevice.channelOperation(ChannelOperation.INITIALIZATION_CONNECT)
                            .subscribe(
                                {
                                    localDisposable?.dispose()
                                    // Ends the loop after the current sleep; the result reaches
                                    // the outer chain through the emitter.
                                    isPolling = false

                                    if (!emitter.isDisposed) {
                                        emitter.onSuccess(it)
                                    }
                                },
                                {
                                    localDisposable?.dispose()
                                }
                            )

                    // Blocks the thread between attempts, which is why the whole Single is
                    // subscribed on Schedulers.io.
                    Thread.sleep(sleepTime)
                }

                // After onSuccess the RxJava emitter reports itself disposed, so this timeout
                // error is sent only when no attempt succeeded and the chain is still subscribed.
                if (!emitter.isDisposed) {
                    emitter.onError(TimeoutException())
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        generalDisposable?.dispose()
                        // The direct connect in checkConnectionState and this polling path both
                        // end in getCapabilities.
                        getCapabilities()
                    },
                    {
                        generalDisposable?.dispose()
                        _pollingFailureLiveEvent.call()
                    }
                )
    }

    /**
     * Reads WLAN info with one retry, two attempts in all. The result itself is ignored here: only
     * success or failure decides whether the WLAN step is offered.
     */
    private fun getCapabilities() {
        generalDisposable?.dispose()
        generalDisposable =
            videoDevice.channelOperation(
                ChannelOperation.GET_WLAN_INFO,
                initializeFirst = true
            )
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        generalDisposable?.dispose()
                        getDeviceTime()
                    },
                    {
                        generalDisposable?.dispose()
                        Timber.tag(TAG).e(it)

                        // A device whose WLAN info can't be read loses the WLAN step, and the
                        // title event lets the view refresh its step titles.
                        stepsToShow.remove(ConfigurationSteps.WLAN_STEP)
                        _configurationStepsTitleLiveEvent.call()

                        // Either way the flow continues to reading the device time.
                        getDeviceTime()
                    }
                )
    }

    /**
     * Advances through the enum's nextStep extension; only landing on INITIALIZING triggers the
     * device call, and any other step just redraws.
     */
    fun stepApplied() {
        currentInitializationStep =
            with(InitializationSteps) { currentInitializationStep.nextStep() }

        if (currentInitializationStep == InitializationSteps.INITIALIZING) {
            startInitialization()
        }
    }

    fun stepCancelled() {
        // Ordinal 0 or 1 means the first two declared steps, where going back ends the flow; later
        // steps go back one step.
        if (currentInitializationStep.ordinal <= 1) {
            stopInitialization()
        } else {
            currentInitializationStep =
                with(InitializationSteps) { currentInitializationStep.previousStep() }
        }
    }


    fun nextStep() {
        // An index of -1 means the current step was removed from stepsToShow. Then, and on the
        // last step, the range check fails and the step stays; for example, with four steps and
        // index 3, 3 is not in 0 until 3.
        val index = stepsToShow.indexOf(currentConfigurationStep)

        if (index in 0 until stepsToShow.size - 1) {
            currentConfigurationStep = stepsToShow.elementAt(index + 1)
        }

        // Checked on every call, so reaching ADD_STEP, or calling again while on it, warns about
        // the device limit each time.
        if (currentConfigurationStep == ConfigurationSteps.ADD_STEP && isDeviceLimitReached) {
            _devicesLimitReachedLiveData.call()
        }
    }


    /**
     * Builds the model to register from the initialized videoDevice's current credentials and
     * address. The id is -1, groupId falls back to -1 when no group was chosen, and cloud
     * connection is enabled.
     */
    fun onFinishClicked(deviceName: String) {
        val port = videoDevice.getServicePort
        val user = videoDevice.getUser ?: ""
        val password = videoDevice.getPassword ?: ""
        val uuid = videoDevice.getSerial ?: ""
        val ip = videoDevice.getIp
        val ddns = videoDevice.getDdns
        val connection = Connections(isCloudEnabled = true)

        val device =
            VideoDeviceModel(
                id = -1,
                name = deviceName,
                user = user,
                password = password,
                ip = ip,
                ddns = ddns,
                servicePort = port,
                serial = uuid,
                groupId = groupId ?: -1,
                connections = connection
            )

        addPolling(device)
    }


    private fun addPolling(deviceModel: VideoDeviceModel) {
        // A duplicate id shows a message and returns before loading starts, so the running chain
        // isn't replaced.
        if (VideoManager.checkIfAlreadyExists(deviceModel.deviceId)) {
            _showMessageLiveData.value = R.string.device_already_registered
            return
        }

        // A new VideoDevice for the model being registered, separate from the videoDevice field
        // used during initialization.
        val videoDevice =
            VideoDevice(deviceModel)

        _isLoadingLiveData.value = true
        // Uses the same four second spacing as connectionPolling.
        val sleepTime = TimeUnit.SECONDS.toMillis(4)

        generalDisposable?.dispose()
        generalDisposable =
            Single.create<Any> { emitter ->
                val init = System.currentTimeMillis()
                // A fixed 40 second budget, so about ten attempts fit with four second sleeps.
                val timeoutReached =
                    { init + (40_000) < System.currentTimeMillis() }

                var isPolling = true
                var localDisposable: Disposable? = null

                while (isPolling && !timeoutReached()) {
                    localDisposable?.dispose()
                    // One attempt connects without saving the method, rejects a blank serial,
                    // creates the record through the repository and then fetches updated info.
                    localDisposable =
                        videoDevice.channelOperation(
                            ChannelOperation.CONNECT,
                            skipSavingMethod = true
                        )
                            .flatMap {
                                val device = videoDevice.getVideoDeviceModel

                                when {
                                    // A blank serial fails only this attempt. The loop keeps
                                    // retrying until the 40 seconds run out, and then the view
                                    // gets errorOnFinish.
                                    device.serial.isBlankSerial() -> {
                                        Single.error(
                                            InvalidSerialNumberException(
                                                R.string.title_invalid_sn_warning
                                            )
                                        )
                                    }

                                    else -> {
                                        videoDeviceRepository.createVideoDevice(device)
                                            .map {
                                                // Only the first element of the repository's reply
                                                // moves on to the info fetch.
                                                it.first()
                                            }
                                    }
                                }
                            }
                            .flatMap {
                                videoDevice.channelOperation(ChannelOperation.GET_DEVICE_UPDATED_INFO)
                            }
                            .onErrorResumeNext { error ->
                                // Already registered means an earlier attempt, disposed by this
                                // loop after its request went out, created the record.
                                val isCreated = (error as? GuardianApiException)?.messageResource == R.string.device_already_registered
                                // Other errors still run the info fetch but then rethrow the
                                // original error, so the attempt fails and the loop tries again.
                                videoDevice.channelOperation(ChannelOperation.GET_DEVICE_UPDATED_INFO)
                                    .flatMap { if (isCreated) Single.just(it) else Single.error(error) }
                            }
                            .subscribe(
                                {
                                    localDisposable?.dispose()
                                    isPolling = false

                                    if (!emitter.isDisposed) {
                                        emitter.onSuccess(it)
                                    }
                                },
                                {
                                    localDisposable?.dispose()
                                }
                            )

                    Thread.sleep(sleepTime)
                }

                if (!emitter.isDisposed) {
                    emitter.onError(TimeoutException())
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        generalDisposable?.dispose()
                        // Passes the local device, not the field, so the newly registered model is
                        // the one that gets stored.
                        onAddVideoDeviceSuccess(videoDevice)
                    },
                    {
                        generalDisposable?.dispose()
                        Timber.tag(TAG).e(it)

                        // Any final error, including the timeout, clears loading and leaves the
                        // user on the add step.
                        _isLoadingLiveData.value = false
                        _errorOnFinishLiveData.call()
                    }
                )
    }

    /**
     * Registers the device with VideoManager and records its connection method under its id before
     * emitting the id, so observers of onFinish see the stored state.
     */
    private fun onAddVideoDeviceSuccess(device: VideoDevice) {
        val id = device.getId

        VideoManager.updateDevice(device)
        PreferencesHelper.setLastConnectionMethod(id, device.getConnectionMethod)

        _isLoadingLiveData.value = false
        _onFinishLiveData.value = id
    }


    private fun getDeviceTime() {
        generalDisposable?.dispose()
        generalDisposable =
            videoDevice.channelOperation(
                ChannelOperation.GET_DEVICE_TIME,
                initializeFirst = true
            )
                .retry(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        generalDisposable?.dispose()

                        (it as? DahuaDeviceTimeModel)?.let {
                            // Only a DahuaDeviceTimeModel result fills in the date and time; any
                            // other result type still moves the pager.
                            val calendar = Calendar.getInstance().apply {
                                set(
                                    it.year.toInt(),
                                    it.month.toInt() - 1,
                                    it.day.toInt(),
                                    it.hour.toInt(),
                                    it.minute.toInt()
                                )
                            }

                            // Both the zone and the time are set before the event fires, so the
                            // view reads consistent values.
                            selectedTimeZone = TimeZone.fromValue(it.timeZone)
                            selectedDateTime = calendar
                            _dateTimeLiveEvent.call()
                        }

                        // Moves to the configuration page's index, which is 1 with the current
                        // fragmentList; a missing entry gives -1, which also falls back to 1.
                        _updateViewPagerLiveData.value =
                            fragmentList.indexOfFirst {
                                it is DeviceConfigurationFragment.Companion
                            }.takeIf {
                                it != -1
                            } ?: 1

                        _isLoadingLiveData.value = false
                    },
                    {
                        generalDisposable?.dispose()
                        Timber.tag(TAG).e(it)

                        // On failure the flow still opens the configuration page, keeps the
                        // default time values and shows an error.
                        _updateViewPagerLiveData.value =
                            fragmentList.indexOfFirst {
                                it is DeviceConfigurationFragment.Companion
                            }.takeIf {
                                it != -1
                            } ?: 1

                        _isLoadingLiveData.value = false
                        _showMessageLiveData.value =
                            R.string.default_error_message
                    }
                )
    }

    fun setDateTime(isNtpEnabled: Boolean) {
        _isLoadingLiveData.value = true

        // NTP mode sends only the selected zone's value, and manual mode sends selectedDateTime.
        val setTimeSingle = if (isNtpEnabled) {
            videoDevice.channelOperation(
                ChannelOperation.SET_NTP,
                initializeFirst = true,
                ntpEnabled = true,
                timeZone = selectedTimeZone.value
            )
        } else {
            videoDevice.channelOperation(
                ChannelOperation.SET_DEVICE_TIME,
                initializeFirst = true,
                calendar = selectedDateTime
            )
        }


        generalDisposable?.dispose()
        generalDisposable = setTimeSingle
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    generalDisposable?.dispose()
                    _isLoadingLiveData.value = false

                    // Advances one configuration step before the message names which mode
                    // succeeded.
                    nextStep()
                    _showMessageLiveData.value =
                        if (isNtpEnabled) {
                            R.string.ntp_success
                        } else {
                            R.string.datetime_success
                        }
                },
                {
                    generalDisposable?.dispose()
                    Timber.tag(TAG).e(it)

                    // On failure the step stays put, so the user can change the values and retry.
                    _isLoadingLiveData.value = false
                    _showMessageLiveData.value =
                        R.string.error_datetime_config
                }
            )
    }


    fun configWlan(password: String) {
        // The password is stored on the selected network before it is sent; with no selection
        // nothing is stored and a null network goes to the device.
        selectedNetwork?.password = password

        generalDisposable?.dispose()
        generalDisposable =
            videoDevice.channelOperation(
                ChannelOperation.SET_WLAN,
                initializeFirst = true,
                networkInfo = selectedNetwork
            )
                .delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        generalDisposable?.dispose()
                        // Success moves past the WLAN step the same way a successful time setting
                        // does.
                        nextStep()
                    },
                    {
                        generalDisposable?.dispose()
                        Timber.tag("SELECT_NETWORK_VM").e(it)

                        // Reassigning the same step notifies the observers again
                        currentConfigurationStep =
                            currentConfigurationStep

                        _showMessageLiveData.value =
                            R.string.default_error_message
                    }
                )
    }


    fun onGroupSelected(groupId: Int?) {
        // Stores the choice, including null, for onFinishClicked.
        this.groupId = groupId

        val group = groupId
            ?.run { GroupManager.getGroupById(this) }

        group?.name?.let {
            // The name event fires only when the id resolves to a group with a non-null name.
            _onGroupCreatedLiveEvent.value = it
        }
    }


    companion object {
        private const val TAG = "DeviceInitViewModel"
    }
}
