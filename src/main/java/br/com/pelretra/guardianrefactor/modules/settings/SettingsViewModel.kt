/*
 * Reads the user's settings from SettingsManager once, when the ViewModel is created, and sends
 * changes to single fields to the server through SettingsRepository. updatedState changes the held
 * settings object, turns loading on and subscribes to the update on an IO thread, with results
 * delivered on the main thread. On success the settings returned by the server replace both
 * SettingsManager.userSettings and the local copy, and a success message is posted. On failure the
 * API's own message resource is posted, or a generic one. Only the latest request is tracked: a
 * new call disposes the previous one, and onCleared disposes the last.
 */
package br.com.pelretra.guardianrefactor.modules.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.settings.UserSettings
import br.com.pelretra.guardianrefactor.utils.enums.UserSettingsType
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.repositories.SettingsRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SettingsViewModel : ViewModel() {

    private var settingsDisposable: Disposable? = null
    /**
     * Read only at construction, and only onSettingsUpdated writes it again. If it starts out
     * null, every updatedState call stops at the null check, so it can never become non-null.
     */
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

    /**
     * Falls back to false when settings are missing, while isIvsDrawingEnabled falls back to true.
     */
    val isAudioAndVideoEncryptionEnabled: Boolean
        get() = settings?.isAudioAndVideoEncryptionEnabled ?: false

    val isIvsDrawingEnabled: Boolean
        get() = settings?.isIvsDrawingEnabled ?: true

    /**
     * isEnabled is used only by ENCRYPTION and IVS_DRAWING, and selectedLevel only by
     * NOISE_REDUCTION. For example, updatedState(settingsType = NOISE_REDUCTION) stores level 2.
     * Any other type sends the settings unchanged.
     */
    fun updatedState(
        isEnabled: Boolean = false,
        settingsType: UserSettingsType,
        selectedLevel: Int = 2
    ) {
        // Disposing first stops an older request's callbacks from later overwriting the loading
        // flag and message of this newer request.
        settingsDisposable?.dispose()

        if (settings == null) {
            _messageLiveData.value = R.string.error_fetch_settings
            return
        }

        _loadingLiveData.value = true

        when (settingsType) {
            UserSettingsType.ENCRYPTION -> settings?.isAudioAndVideoEncryptionEnabled = isEnabled

            UserSettingsType.IVS_DRAWING -> settings?.isIvsDrawingEnabled = isEnabled

            UserSettingsType.NOISE_REDUCTION -> settings?.noiseReductionLevel = selectedLevel

            else -> {}
        }

        // The handlers run on the main thread because they set LiveData.value, which must be
        // called from the main thread.
        settingsDisposable = repository.updateUserSettings(settings!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onSettingsUpdated, ::onSettingsUpdatedError)
    }

    private fun onSettingsUpdated(settings: UserSettings) {
        _loadingLiveData.value = false
        _messageLiveData.value = R.string.success

        SettingsManager.userSettings = settings
        this.settings = settings
    }

    private fun onSettingsUpdatedError(throwable: Throwable) {
        _loadingLiveData.value = false
        // If the error is not a GuardianApiException, or getErrorMessage gives null,
        // error_update_settings is shown.
        _messageLiveData.value = getErrorMessage(throwable) ?: R.string.error_update_settings
    }

    private fun getErrorMessage(throwable: Throwable): Int? {
        if (throwable is GuardianApiException) {
            return throwable.messageResource
        }

        return null
    }
}
