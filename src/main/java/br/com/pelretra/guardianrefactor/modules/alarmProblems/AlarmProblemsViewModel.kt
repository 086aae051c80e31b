/*
 * Keeps the problem list of one alarm panel, found by MAC address, for a screen. The list is
 * published at once from what the panel already holds; onStart asks the panel to refresh its
 * status, and after that succeeds a subscription to the panel's status stream republishes the list
 * on each update. Only one subscription is held at a time, in statusDisposable, and onStop or
 * onCleared ends it.
 */
package br.com.pelretra.guardianrefactor.modules.alarmProblems

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The panel's problems: asks the panel for its status on start, then follows the live status and
 * publishes the problems it reports.
 */
class AlarmProblemsViewModel(private val macAddress: String) : ViewModel() {

    companion object {
        /**
         * Builds this class with the given MAC address whatever model class is asked for, since no
         * class check is made.
         */
        fun provideFactory(macAddress: String): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AlarmProblemsViewModel(macAddress) as T
        }
    }

    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _problemsListLiveData = MutableLiveData<List<AlarmProblem>>()

    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData
    val problemsListLiveData: LiveData<List<AlarmProblem>> = _problemsListLiveData

    private var statusDisposable: Disposable? = null

    /**
     * Looked up again on every read, so a panel that AlarmManager no longer knows yields null and
     * each step that needs it is skipped.
     */
    private val alarmDevice: AlarmDevice?
        get() = AlarmManager.getAlarmDeviceByMAC(macAddress)

    init {
        alarmDevice?.let { _problemsListLiveData.value = it.getAlarmProblems }
    }

    fun onStart() {
        alarmDevice?.let { alarmDevice ->
            statusDisposable = alarmDevice.alarmOperation(AlarmDevice.AlarmOperation.UPDATE_STATUS_NOW)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The refresh has finished here; its handle is released before
                    // setupStatusObserver replaces it with the handle of the status stream.
                    statusDisposable?.dispose()
                    _problemsListLiveData.value = alarmDevice.getAlarmProblems
                    setupStatusObserver()
                }, {
                    statusDisposable?.dispose()
                    // A failed refresh shows the error once, keeps the last published list and
                    // starts no status stream.
                    _errorMessageLiveData.value = R.string.error_update_status
                })
        }
    }

    fun onStop() {
        // Ends whichever is running, the refresh or the status stream; the next onStart begins
        // again with a refresh.
        statusDisposable?.dispose()
    }

    override fun onCleared() {
        statusDisposable?.dispose()
        super.onCleared()
    }

    private fun setupStatusObserver() {
        // Stays null when the panel is no longer known, so nothing is subscribed.
        statusDisposable = alarmDevice?.alarmDeviceStatus
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // An emission only triggers a fresh read of the problems from the panel; the
                // emitted value itself is not used.
                alarmDevice?.let { _problemsListLiveData.value = it.getAlarmProblems }
            }, {
                _errorMessageLiveData.value = R.string.error_update_status
            })
    }
}
