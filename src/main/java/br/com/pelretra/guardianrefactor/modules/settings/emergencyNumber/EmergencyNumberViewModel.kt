/*
 * Same load-modify-send flow as SettingsViewModel, limited to the emergency number. The number is
 * read from settings taken from SettingsManager when the ViewModel is created. An update trims the
 * number, writes it into those settings and sends the whole object. The server's reply replaces
 * both the global and the local settings. Errors are reported as string resource IDs.
 */
package br.com.pelretra.guardianrefactor.modules.settings.emergencyNumber

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.settings.UserSettings
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.repositories.SettingsRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class EmergencyNumberViewModel : ViewModel() {

    private var settingsDisposable: Disposable? = null
    private var settings: UserSettings? = SettingsManager.userSettings

    private val repository: SettingsRepository by lazy { SettingsRepository() }

    private val _loadingLiveData = MutableLiveData<Boolean>()
    private val _messageLiveData = SingleLiveEvent<Int>()

    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val messageLiveData: LiveData<Int> = _messageLiveData

    override fun onCleared() {
        settingsDisposable?.dispose()
        super.onCleared()
    }

    fun getEmergencyNumber(): String {
        // Returns "" when settings or the stored number are null.
        return settings?.emergencyNumber ?: ""
    }

    /**
     * The input is trimmed again here, so " 190 " is stored as "190". Blank input becomes an empty
     * string and is sent as is.
     */
    fun updateEmergencyNumber(number: String) {
        settingsDisposable?.dispose()

        if (settings == null) {
            _messageLiveData.value = R.string.error_fetch_settings
            return
        }

        _loadingLiveData.value = true

        settings?.emergencyNumber = number.trim()

        // Runs the request on an IO thread and the callbacks on the main thread, because the
        // callbacks set LiveData values directly.
        settingsDisposable = repository.updateUserSettings(settings!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onSettingsUpdated, ::onSettingsUpdatedError)
    }

    private fun onSettingsUpdated(settings: UserSettings) {
        _loadingLiveData.value = false
        _messageLiveData.value = R.string.success

        // The server's reply, not the locally edited object, becomes the shared settings.
        SettingsManager.userSettings = settings
        this.settings = settings
    }

    private fun onSettingsUpdatedError(throwable: Throwable) {
        _loadingLiveData.value = false
        _messageLiveData.value = getErrorMessage(throwable) ?: R.string.error_update_settings
    }

    private fun getErrorMessage(throwable: Throwable): Int? {
        if (throwable is GuardianApiException) {
            return throwable.messageResource
        }

        return null
    }
}
