/*
 * Holds the settings screen's state: the emergency number, plus one-shot events for loading,
 * errors and restart that SettingsActivity observes. A language choice is written straight to
 * PreferencesHelper, and restart fires only when the locale really changes. An emergency-number
 * update goes through SettingsApiRepository on the io scheduler, and its result arrives on the
 * main thread. Success stores the returned number in preferences and in emergencyNumber, while
 * failure raises the error event. onCleared disposes the current request.
 */
package br.com.pelretra.integrador.modules.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.model.Settings
import br.com.pelretra.integrador.utils.enums.LanguageType
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.SettingsApiRepository
import br.com.pelretra.integrador.utils.repositories.SettingsApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class SettingsViewModel : ViewModel() {

    /**
     * Each updateEmergencyNumber call replaces this, and onCleared disposes whichever subscription
     * is current.
     */
    private var settingsDisposable: Disposable? = null

    private val repository: SettingsApiRepository = SettingsApiRepositoryImpl()

    private val _showLoadingDialogLiveData = SingleLiveEvent<Boolean>()
    val showLoadingDialogLiveData: MutableLiveData<Boolean> = _showLoadingDialogLiveData

    private val _showEmergencyErrorDialogLiveData = SingleLiveEvent<Any>()
    val showEmergencyErrorDialogLiveData: SingleLiveEvent<Any> = _showEmergencyErrorDialogLiveData

    private val _restart = SingleLiveEvent<Any>()
    val restart: SingleLiveEvent<Any> = _restart

    private val _emergencyNumber = MutableLiveData<String>()
    val emergencyNumber: MutableLiveData<String> = _emergencyNumber

    init {
        // This is seeded from preferences at construction, so the activity's observer shows the
        // stored number as soon as it attaches.
        emergencyNumber.value = PreferencesHelper.emergencyNumber
    }

    override fun onCleared() {
        settingsDisposable?.dispose()
        super.onCleared()
    }

    fun setLanguageSelected(languageType: LanguageType?) {
        // Locales are compared; a null languageType gives a null locale, and if the stored locale
        // already matches, nothing is written and no restart fires.
        if (PreferencesHelper.selectedLang != languageType?.locale) {
            PreferencesHelper.selectedLang = languageType?.locale
            restart.call()
        }
    }

    fun getSelectedLanguage(): Int = LanguageType.getPositionFromLocale(PreferencesHelper.selectedLang)

    fun updateEmergencyNumber(newNumber: String) {
        this.showLoadingDialogLiveData.value = true

        // Work runs on the io scheduler and results come back on the main thread, which lets the
        // callbacks assign LiveData values directly.
        this.settingsDisposable = this.repository.updateEmergencyNumber(newNumber)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer { settings: Settings? ->
                    settingsDisposable?.dispose()
                    this.showLoadingDialogLiveData.value = false
                    settings?.let {
                        val emergencyNumber = settings.data.emergencyNumber
                        // Preferences are written before the LiveData, because the activity's
                        // observer checks PreferencesHelper for blankness when it fires.
                        PreferencesHelper.emergencyNumber = emergencyNumber
                        this.emergencyNumber.value = emergencyNumber
                    }

                }, Consumer { e: Throwable ->
                    settingsDisposable?.dispose()
                    // On failure, the previous number stays in both preferences and LiveData, and
                    // only the error dialog is shown.
                    this.showLoadingDialogLiveData.value = false
                    this.showEmergencyErrorDialogLiveData.call()
                    Timber.tag("updateError").e(e, e.localizedMessage)
                })
    }
}
