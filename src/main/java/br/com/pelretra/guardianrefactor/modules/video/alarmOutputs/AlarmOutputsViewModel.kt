/*
 * Loads the alarm output states of one video device and sends activate or deactivate commands to
 * its outputs, publishing results through LiveData. A state refresh queries the device on the IO
 * scheduler with a timeout, then rebuilds the list from the device model on the main thread.
 * Commands pick a channel index and operation, report success or failure as string resource ids,
 * and reset the caller's button. A timed output that was just activated schedules a second command
 * that switches it off.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.extensions.isNetSDKErrorNotAuthorized
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class AlarmOutputsViewModel : ViewModel() {

	private val _loadingLiveData = MutableLiveData<Boolean>()
	private val _alarmOutputsListLiveData = MutableLiveData<List<AlarmOutputItem>>()
	private val _errorMessageLiveData = MutableLiveData<Int>()
	private val _messageLiveData = MutableLiveData<Int>()
	private val _updateAlarmOutputsToggleButtonLiveData = MutableLiveData<Boolean>()

	/**
	 * Holds only the pending state refresh, so a new refresh disposes the previous one and only
	 * the latest delivers results.
	 */
	private var stateDisposable: Disposable? = null

	/**
	 * Public properties reference the same instances as the private fields, so observers see every
	 * value set privately.
	 */
	var loadingLiveData: MutableLiveData<Boolean> = _loadingLiveData
	val alarmOutputsListLiveData: MutableLiveData<List<AlarmOutputItem>> = _alarmOutputsListLiveData
	val errorMessageLiveData: MutableLiveData<Int> = _errorMessageLiveData
	val messageLiveData: MutableLiveData<Int> = _messageLiveData
	val updateAlarmOutputsToggleButtonLiveData: MutableLiveData<Boolean> = _updateAlarmOutputsToggleButtonLiveData

	fun onCreate(deviceId: String) {
		updateAlarmOutputsListStates(deviceId)
	}

	fun updateAlarmOutputsListStates(deviceId: String) {
		_loadingLiveData.value = true

		stateDisposable?.dispose()
		// The chain is null when no device matches deviceId; the timeout takes its amount and unit
		// from the ALARM_TIMEOUT pair.
		stateDisposable = VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(ChannelOperation.ALARM_OUTPUT_STATE)
			?.subscribeOn(Schedulers.io())?.timeout(AppConfiguration.ALARM_TIMEOUT.first.toLong(), AppConfiguration.ALARM_TIMEOUT.second)
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({
				stateDisposable?.dispose()
				// The query's emitted value is ignored; success only triggers rebuilding the list
				// from the device model.
				updateAlarmOutputsList(deviceId)
				_loadingLiveData.value = false
			}, {
				stateDisposable?.dispose()
				_loadingLiveData.value = false
				if (it.isNetSDKErrorNotAuthorized()) {
					_errorMessageLiveData.value = R.string.you_not_authorized
				} else {
					_errorMessageLiveData.value = R.string.error_connecting_to_device_try_again
				}
			})
		// A null chain means no device was found and nothing was subscribed, so loading ends and
		// an error is shown here.
		if (stateDisposable == null) {
			_loadingLiveData.value = false
			_errorMessageLiveData.value = R.string.error_connecting_to_device_try_again
		}
	}

	/**
	 * Lists a single local alarm entry first, only when it has outputs, then one entry per
	 * multibox; a missing device yields an empty list.
	 */
	private fun updateAlarmOutputsList(deviceId: String) {
		val alarmOutputsList = ArrayList<AlarmOutputItem>()
		val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)
		val outputs = videoDevice?.getVideoDeviceModel?.localAlarm?.outputs
		if (!outputs.isNullOrEmpty()) {
			alarmOutputsList.add(
				AlarmOutputItem(
					deviceId,
					"",
					AlarmOutputType.LOCAL_ALARM,
					outputs,
					null,
					GuardianApplication.applicationContext().getString(R.string.local_alarm)
				)
			)
		}

		videoDevice?.getVideoDeviceModel?.multiboxes?.forEach { multiboxesItem ->
			alarmOutputsList.add(
				AlarmOutputItem(
					deviceId,
					"",
					AlarmOutputType.MULTIBOX,
					null,
					multiboxesItem,
					multiboxesItem.name
				)
			)
		}
		_alarmOutputsListLiveData.value = alarmOutputsList
	}

	fun sendAlarmOutputCommand(deviceId: String, output: GenericOutputAlarm, selectedOutputIndex: Int, buttonCallback: () -> Unit) {
		// Type 1 outputs are switches; a type 0 output being set to state 1 is a timed activation
		// that needs an automatic switch-off.
		val isSwitchType = output.type == 1
		val isTimedDeactivation = (output.type == 0) && output.state == 1

		var updateDisposable: Disposable? = null

		val channelIndex: Int
		val channelOperation: ChannelOperation
		if (output.alarmOutputType == AlarmOutputType.LOCAL_ALARM) {
			channelIndex = output.index
			channelOperation = ChannelOperation.LOCAL_ALARM_OUTPUT_COMMAND
		} else {
			// Multibox outputs are addressed in blocks of 6 per multibox
			channelIndex = 6 * selectedOutputIndex + output.index
			channelOperation = ChannelOperation.MULTIBOX_OUTPUT_COMMAND
		}

		updateDisposable = VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
			operation = channelOperation,
			outputIndex = channelIndex,
			outputState = output.state
		)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.doOnTerminate {
			// Disposes this call's own subscription once it completes or fails.
			updateDisposable?.dispose()
		}?.subscribe({
			// Only a Boolean true counts as success; any other emitted value is reported as a
			// generic error.
			if (it is Boolean && it) {
				// Switch outputs reset the caller's button through the callback; other outputs ask
				// observers to refresh the toggle.
				if (isSwitchType) {
					buttonCallback()
				} else {
					_updateAlarmOutputsToggleButtonLiveData.value = true
				}

				_messageLiveData.value = if (output.state == 1) {
					R.string.alarm_output_activated
				} else {
					R.string.alarm_output_deactivated
				}

				if (isTimedDeactivation) {
					var deactivateTimerDisposable: Disposable? = null

					// After timer seconds, or at once if timer is null, the output is set to state
					// 0 in place and resent; the resent call then has state 0, so it starts no
					// further timer.
					deactivateTimerDisposable = Single.timer(output.timer?.toLong() ?: 0, TimeUnit.SECONDS).subscribe { _ ->
						deactivateTimerDisposable?.dispose()
						output.state = 0
						sendAlarmOutputCommand(deviceId, output, selectedOutputIndex, buttonCallback)
					}
				}
			} else {
				_messageLiveData.value = R.string.operation_default_error_try_again
			}
		}, {
			// On failure the button is reset the same way as on success, so the UI does not stay
			// in its pending state.
			if (it.isNetSDKErrorNotAuthorized()) {
				_errorMessageLiveData.value = R.string.you_not_authorized
			} else {
				_messageLiveData.value = R.string.operation_default_error_try_again
			}
			if (isSwitchType) {
				buttonCallback()
			} else {
				_updateAlarmOutputsToggleButtonLiveData.value = true
			}
		})
	}
}
