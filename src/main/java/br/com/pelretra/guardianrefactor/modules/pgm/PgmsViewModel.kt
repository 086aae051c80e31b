/*
 * Holds the PGM list and actions for the one alarm device found by this MAC address, exposing
 * results to the screen as LiveData. On creation it publishes the device's current PGMs, then
 * follows the device's PGM status stream so the list refreshes on every emission. Commands and
 * renames run on the IO scheduler and report back on the main thread, as one-shot message or error
 * events holding string resource ids. All subscriptions are released in onCleared.
 */
package br.com.pelretra.guardianrefactor.modules.pgm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmException
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class PgmsViewModel(
    private val macAddress: String
) : ViewModel() {
    /**
     * Kept apart from compositeDisposable so the status stream has its own handle; it is disposed
     * in onCleared.
     */
    private var pgmsDisposable: Disposable? = null

    /**
     * One-shot events so a message is delivered once rather than replayed to a new observer.
     */
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _messageLiveData = SingleLiveEvent<Int>()
    private val _pgmsListLiveData = MutableLiveData<List<Pgm>>()
    private val _loadingLiveData = MutableLiveData<Boolean>()

    val errorMessageLiveData: LiveData<Int> get() = _errorMessageLiveData
    val messageLiveData: LiveData<Int> get() = _messageLiveData
    val pgmsListLiveData: LiveData<List<Pgm>> get() = _pgmsListLiveData
    val loadingLiveData: LiveData<Boolean> get() = _loadingLiveData

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * If no device matches the MAC, the list stays unset and no status stream is started.
     */
    init {
        this.getAlarmDevice()?.also {
            this.setPgmsList(it.getPgms)
        }
        this.setupStatusObserver()
    }

    /**
     * Looked up on each call, so every action uses whatever device is registered for this MAC at
     * that moment, or gets null.
     */
    private fun getAlarmDevice() = AlarmManager.getAlarmDeviceByMAC(macAddress)

    override fun onCleared() {
        this.pgmsDisposable?.dispose()
        // clear disposes every tracked subscription while leaving the container usable.
        this.compositeDisposable.clear()
        super.onCleared()
    }

    fun sendPgmCommand(index: Int, activate: Boolean) {
        val operation = if (activate) {
            AlarmDevice.AlarmOperation.PGM_ON
        } else {
            AlarmDevice.AlarmOperation.PGM_OFF
        }

        // The analytics event is sent before the device lookup, so it is recorded even when no
        // device is found.
        FirebaseAnalyticsHelper.sendPgmEvent(index)

        // A null device ends the whole chain, so no message or error is shown.
        this.getAlarmDevice()?.alarmOperation(operation, pgmPosition = index)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    this._messageLiveData.value = if (activate) {
                        R.string.control_activated
                    } else {
                        R.string.control_deactivated
                    }
                },
                {
                    this._errorMessageLiveData.value = this.getErrorText(it)
                })
            ?.disposedBy(this.compositeDisposable)
    }

    fun updatePgmName(index: Int, text: String) {
        // Returns silently, without showing loading, when the device or a PGM with this index is
        // missing.
        var pgms = this.getAlarmDevice()?.getPgms ?: return
        val pgm = pgms.firstOrNull { it.index == index } ?: return

        pgm.friendlyName = text

        val alarmDevice = this.getAlarmDevice() ?: return

        this._loadingLiveData.value = true

        // Only the renamed entry is sent, so the request carries one PGM.
        AlarmDeviceRepository().updateAlarmCentral(
            alarm = AlarmRequestModel(
                id = alarmDevice.getId,
                pgms = listOf(pgm)
            )
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    // The device's own name is updated only after the server accepts the change,
                    // and then the sorted list is republished.
                    alarmDevice.updatePgmName(index, text)
                    this._loadingLiveData.value = false
                    this.setPgmsList(alarmDevice.getPgms)
                    this._messageLiveData.value = R.string.success
                },
                {
                    this._loadingLiveData.value = false
                    this._errorMessageLiveData.value = this.getErrorText(it)
                }
            )?.disposedBy(this.compositeDisposable)
    }

    private fun setupStatusObserver() {
        val alarmDevice = this.getAlarmDevice()

        // Any stream error becomes the fixed status-update message; under Rx rules the stream then
        // ends and delivers no further updates.
        this.pgmsDisposable = alarmDevice?.getPgmStatusObservable
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { this.setPgmsList(it) },
                { this.sendErrorMessage() }
            )
    }

    private fun setPgmsList(pgms: List<Pgm>?) {
        if (pgms != null) {
            // Sorted by ascending index, so entries with indices 3, 1, 2 are shown as 1, 2, 3; a
            // null list leaves the previous value in place.
            _pgmsListLiveData.value = pgms.sortedBy { it.index }
        }
    }

    private fun sendErrorMessage() {
        _errorMessageLiveData.value = R.string.error_update_status
    }

    /**
     * An AlarmException supplies its own message resource, and any other error falls back to the
     * generic message.
     */
    private fun getErrorText(error: Throwable) =
        if (error is AlarmException) error.messageResource else R.string.default_error_message
}
