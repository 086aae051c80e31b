/*
 * Shows the alarm device's user sectors, each paired with its linked association rule, and
 * refreshes them from the device while the screen is started. The list is built once at creation
 * from the device's current sectors. onStart then asks for an immediate status update and, once it
 * succeeds, switches to observing the device's status stream. A single disposable field holds
 * whichever subscription is active, so onStop and onCleared cancel either. Failures post a string
 * resource id as a one-off error event.
 */
package br.com.pelretra.guardianrefactor.modules.sectors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SectorsViewModel(private val macAddress: String) : ViewModel() {

    private val _loadingLiveData = MutableLiveData(false)
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _sectorsListLiveData = MutableLiveData<List<SectorListItem>>()

    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData
    val sectorsListLiveData: LiveData<List<SectorListItem>> = _sectorsListLiveData

    /**
     * Holds the one-shot status update first, then the ongoing status subscription that replaces
     * it; only the latest is kept.
     */
    private var statusDisposable: Disposable? = null

    /**
     * Looked up again by MAC on every read, so it can become null while the view model lives, and
     * each use rechecks it.
     */
    private val alarmDevice: AlarmDevice?
        get() = AlarmManager.getAlarmDeviceByMAC(macAddress)

    init {
        alarmDevice?.let { alarmDevice ->
            updateSectorsList(alarmDevice.getSectors)
        }
    }

    fun onStart() {
        alarmDevice?.let { alarmDevice ->
            updateSectorsList(alarmDevice.getSectors)

            // If the request fails, no status observer is set up until onStart runs again.
            statusDisposable = alarmDevice.alarmOperation(AlarmDevice.AlarmOperation.UPDATE_STATUS_NOW)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    statusDisposable?.dispose()
                    updateSectorsList(alarmDevice.getSectors)
                    setupStatusObserver()
                }, {
                    statusDisposable?.dispose()
                    sendErrorMessage()
                })
        }
    }

    fun onStop() {
        statusDisposable?.dispose()
    }

    override fun onCleared() {
        statusDisposable?.dispose()
        super.onCleared()
    }

    /**
     * Overwrites statusDisposable with the long-lived subscription, so a later onStop cancels this
     * stream rather than the finished one-shot.
     */
    private fun setupStatusObserver() {
        statusDisposable = alarmDevice?.alarmDeviceStatus
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                val sectors = alarmDevice?.getSectors
                updateSectorsList(sectors)
            }, {
                sendErrorMessage()
            })
    }

    /**
     * A null list leaves the previous value in place. Sorting runs before filtering: indexes 3, 1,
     * 2 where 2 is not a user sector give items for 1 then 3. A sector with a null id gets a null
     * linkedRule. Setting value directly needs the main thread, which the observeOn calls provide.
     */
    private fun updateSectorsList(sectors: List<Sector>?) {
        sectors?.let {
            _sectorsListLiveData.value = it
                .sortedBy { sector -> sector.index }
                .filter { sector -> sector.isUserSector }
                .map { sector ->
                    val rule = sector.id?.let { id -> AssociationManager.getRuleBySectorId(id) }
                    SectorListItem(
                        sector = sector,
                        linkedRule = rule
                    )
                }
        }
    }

    private fun sendErrorMessage() {
        _errorMessageLiveData.value = R.string.error_update_status
    }
}
