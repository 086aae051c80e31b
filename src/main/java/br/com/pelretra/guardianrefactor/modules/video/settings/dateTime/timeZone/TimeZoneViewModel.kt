/*
 * Keeps the video device chosen by id and runs the NTP change request on it, publishing loading,
 * error and success to the activity through LiveData. setDevice must run first, because modifyNtp
 * without a resolved device posts the connection error instead of sending a request. Each request
 * runs on the io scheduler and reports back on the main thread, where the LiveData values are set.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.timeZone

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

internal class TimeZoneViewModel : ViewModel() {

  private var device: VideoDevice? = null
  /**
   * Handle for the request in flight, replaced on each modifyNtp call and disposed when the view
   * model is cleared.
   */
  private var disposable: Disposable? = null

  private val _isLoadingLiveData = MutableLiveData<Boolean>()
  val isLoadingLiveData: MutableLiveData<Boolean>
    get() = _isLoadingLiveData

  private val _errorMessageLiveData = MutableLiveData<Int>()
  val errorMessageLiveData: MutableLiveData<Int>
    get() = _errorMessageLiveData

  private val _editNtpLiveData = SingleLiveEvent<Unit>()
  val editNtpLiveData: SingleLiveEvent<Unit>
    get() = _editNtpLiveData

  private fun Throwable.isNotAuthorizedError(): Boolean {
    // Only a NetSDKException whose error code equals NET_NOT_AUTHORIZED's code counts, and any
    // other throwable maps to the generic date and time error.
    return this is NetSDKException && netSDKError.code == NetSDKError.NET_NOT_AUTHORIZED.code
  }

  fun setDevice(deviceId: String) {
    VideoManager.getVideoDeviceByDeviceId(deviceId)?.let {
      device = it
    } ?: run {
      _isLoadingLiveData.value = false
      errorMessageLiveData.value = R.string.error_connecting_to_device
    }
  }

  fun modifyNtp(isEnabled: Boolean, timeZone: Int) {
    if (device == null) {
      _isLoadingLiveData.value = false
      _errorMessageLiveData.value = R.string.error_connecting_to_device
      return
    }
    _isLoadingLiveData.value = true
    // Disposing the previous request first means an earlier call cannot deliver a result after a
    // newer one has started.
    disposable?.dispose()
    disposable = device?.channelOperation(ChannelOperation.SET_NTP, ntpEnabled = isEnabled, timeZone = timeZone)
      ?.subscribeOn(Schedulers.io())
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.subscribe({
        disposable?.dispose()
        _isLoadingLiveData.value = false
        _editNtpLiveData.call()
      }, { error ->
        disposable?.dispose()
        Timber.e(error)
        _isLoadingLiveData.value = false
        _errorMessageLiveData.value = if (error.isNotAuthorizedError()) R.string.user_not_authorized else R.string.error_datetime_config
      })
  }

  override fun onCleared() {
    disposable?.dispose()
    super.onCleared()
  }
}
