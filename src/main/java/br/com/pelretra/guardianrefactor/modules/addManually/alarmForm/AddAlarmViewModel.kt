/*
 * Backs the alarm add and edit form. registerDevice connects to a new alarm, creates it on the
 * server, writes the returned ids back to the device and then adds it to AlarmManager;
 * updateDevice pushes a new configuration to an already known device and then to the server. Both
 * flows run on the io scheduler and report on the main thread through the loading, error and
 * success LiveData. On failure, each flow first tries to undo what it did on the device and then
 * passes the error on. onGroupSelected stores the chosen group and publishes its name.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.alarmForm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmDevice.AlarmOperation
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmCommandException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmException
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class AddAlarmViewModel : ViewModel() {
  private val alarmDeviceRepository = AlarmDeviceRepository()
  private val _loadingLiveData = MutableLiveData(false)
  /**
   * Carries string resource ids, not text.
   */
  private val _errorMessageLiveData = SingleLiveEvent<Int>()
  /**
   * The pair is the device id and whether its firmware is supported.
   */
  private val _successEventLiveData = SingleLiveEvent<Pair<Int, Boolean>>()
  private val _onGroupCreatedLiveData = SingleLiveEvent<String>()

  /**
   * Set only through onGroupSelected; updateDevice uses its own groupId parameter instead of this
   * value.
   */
  var groupId: Int? = null
    private set

  val loadingLiveData: LiveData<Boolean> get() = _loadingLiveData
  val errorMessageLiveData: LiveData<Int> get() = _errorMessageLiveData
  val successEventLiveData: LiveData<Pair<Int, Boolean>> get() = _successEventLiveData
  val onGroupCreatedLiveData: LiveData<String> get() = _onGroupCreatedLiveData

  /**
   * fromLocalSearch and usedQrCode only feed the analytics event; isEletricfier is passed as
   * forceEletricfier when connecting.
   */
  var fromLocalSearch = false
  var usedQrCode = false
  var isEletricfier = false

  private var registerDisposable: Disposable? = null
  private var updateAlarmDisposable: Disposable? = null


  /**
   * Disposing both chains stops their callbacks from writing to LiveData after the ViewModel is
   * gone.
   */
  override fun onCleared() {
    updateAlarmDisposable?.dispose()
    registerDisposable?.dispose()
    super.onCleared()
  }

  fun registerDevice(alarmDeviceModel: AlarmDeviceModel) {
    // The duplicate check by MAC runs before any connection, so a known device never gets the
    // loading state.
    if (AlarmManager.checkIfAlreadyExists(alarmDeviceModel.macAddress)) {
      _errorMessageLiveData.value = R.string.device_already_registered
      return
    }

    _loadingLiveData.value = true
    val alarmDevice = AlarmDevice(alarmDeviceModel)
    // Steps run in order: CONNECT, then server creation with the device's model, then UPDATE_IDS
    // with the first model the server returns. An empty response becomes AlarmCommandException.
    val operationSingle = alarmDevice.alarmOperation(
      operation = AlarmOperation.CONNECT,
      forceEletricfier = isEletricfier,
    )
      .flatMap { alarmDeviceRepository.createAlarmDevice(alarmDevice.getAlarmDeviceModel) }
      .flatMap {
        val alarmDeviceModel = it.firstOrNull()
        if (alarmDeviceModel != null) {
          alarmDevice.alarmOperation(
            operation = AlarmOperation.UPDATE_IDS,
            deviceModel = alarmDeviceModel
          )
        } else
          Single.error(AlarmCommandException())
      }
      // On any failure, disconnect from the device and propagate the original error
      .onErrorResumeNext { error ->
        alarmDevice.alarmOperation(
          operation = AlarmOperation.DISCONNECT,
          forceDisconnection = true
        ).flatMap { Single.error(error) }
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())

    // The device is added to AlarmManager only after every step succeeds, so a failed registration
    // leaves nothing registered locally.
    registerDisposable = operationSingle.subscribe({
      registerDisposable?.dispose()
      _loadingLiveData.value = false
      AlarmManager.addAlarmDevice(alarmDevice)
      sendAnalyticsEvents()
      _successEventLiveData.value = Pair(alarmDevice.getId, alarmDevice.isFirmwareSupported)
      Timber.tag("ADD_ALARM").d("Success on add device")
    }, {
      registerDisposable?.dispose()
      Timber.tag("ADD_ALARM")
        .e("Add device failed on register: " + it.localizedMessage)
      onCreateDeviceError(it)
    })
  }

  fun updateDevice(newDeviceModel: AlarmDeviceModel, description: String, groupId: Int?) {
    _loadingLiveData.value = true
    // Loading is reset before the early return so the form does not stay in its loading state.
    val alarmDevice = AlarmManager.getAlarmDeviceByMAC(newDeviceModel.macAddress) ?: run {
      _loadingLiveData.value = false
      _errorMessageLiveData.value = R.string.cant_update_device
      return
    }

    // The current model is captured before the change so it can be written back to the device if
    // the server rejects the update.
    val oldDeviceModel = alarmDevice.getAlarmDeviceModel
    val deviceId = alarmDevice.getId
    val alarmConnections = newDeviceModel.connections

    val requestModel = AlarmRequestModel(
      id = deviceId,
      password = newDeviceModel.password,
      description = description,
      connections = alarmConnections,
      receiverIp = newDeviceModel.ipReceiverAddress,
      receiverPort = newDeviceModel.ipReceiverPort,
      receiverAccount = newDeviceModel.ipReceiverAccount,
      groupId = groupId
    )

    // The device is changed first and the server second. If the server fails, the old model is
    // reapplied and the server error is emitted; if that rollback fails too, its error is reported
    // instead.
    updateAlarmDisposable = updateDeviceOperation(alarmDevice, newDeviceModel)
      .flatMap {
        // If the server update fails, restore the previous configuration on the device
        alarmDeviceRepository.updateAlarmCentral(requestModel).onErrorResumeNext { innerError ->
          updateDeviceOperation(alarmDevice, oldDeviceModel)
            .flatMap { Single.error(innerError) }
        }
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        updateAlarmDisposable?.dispose()
        // A null groupId leaves the device's current group unchanged.
        requestModel.description?.let { alarmDevice.description = it }
        requestModel.groupId?.let { alarmDevice.groupId = it }
        _loadingLiveData.value = false
        _successEventLiveData.value = Pair(alarmDevice.getId, alarmDevice.isFirmwareSupported)
        Timber.tag("UPDATE_DEVICE").d("Success on update device")
      }, {
        updateAlarmDisposable?.dispose()
        Timber.tag("UPDATE_DEVICE")
          .e("Update device failed: " + it.localizedMessage)
        onUpdateDeviceError(it)
      })
  }

  /**
   * Shared by the forward update and the rollback to the old model.
   */
  private fun updateDeviceOperation(
    device: AlarmDevice,
    newModel: AlarmDeviceModel
  ) = device.alarmOperation(
    operation = AlarmOperation.UPDATE_DEVICE,
    deviceModel = newModel
  )

  /**
   * Falls back to cant_update_device, while registration falls back to default_error_message.
   */
  private fun onUpdateDeviceError(throwable: Throwable) {
    _loadingLiveData.value = false
    _errorMessageLiveData.value =
      getErrorMessage(throwable) ?: R.string.cant_update_device
  }

  private fun onCreateDeviceError(throwable: Throwable) {
    _loadingLiveData.value = false
    _errorMessageLiveData.value = getErrorMessage(throwable) ?: R.string.default_error_message
  }

  private fun sendAnalyticsEvents() {
    FirebaseAnalyticsHelper.sendRegisteredDeviceEvent(
      "alarm_device",
      fromLocalSearch,
      usedQrCode
    )
  }

  /**
   * Only these two exception types carry a message resource; anything else yields null so the
   * caller picks its fallback.
   */
  private fun getErrorMessage(throwable: Throwable): Int? {
    return when (throwable) {
      is AlarmException -> throwable.messageResource
      is GuardianApiException -> throwable.messageResource
      else -> null
    }
  }

  /**
   * A null id clears the selection without emitting; an unknown group or a group without a name
   * also emits nothing.
   */
  fun onGroupSelected(groupId: Int?) {
    this.groupId = groupId
    groupId?.let { id ->
      GroupManager.getGroupById(id)?.name?.let {
        _onGroupCreatedLiveData.value = it
      }
    }
  }
}
