/*
 * Backs the PGM screen on top of PgmControllerBaseViewModel. It stores the alarm central once,
 * passes it to connectToAlarmCentral, and turns long clicks, rename requests and switch changes
 * into LiveData events or status updates. A rename edits the matching PGM inside the stored
 * central in place and sends the whole central to the devices repository on an IO thread. Back on
 * the main thread it either adopts the returned central and refreshes, or restores the old name
 * and posts an error message. Connection and command failures also become message dialogs.
 */
package br.com.pelretra.integrador.modules.pgms

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.modules.base.PgmControllerBaseViewModel
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.DialogContent
import br.com.pelretra.integrador.utils.providers.BaseResourceProvider
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PgmsViewModel : PgmControllerBaseViewModel() {

    private var renamePgmDisposable: Disposable? = null
    private var devicesRepository: DevicesApiRepository = DevicesApiRepositoryImpl()
    val showPgmOptionsMenuLiveData = SingleLiveEvent<Pgm>()
    val showRenamePgmDialogLiveData = SingleLiveEvent<Pgm>()
    var showEditionSuccessLiveData = SingleLiveEvent<Boolean>()

    fun initWithExtras(resourceProvider: BaseResourceProvider, alarmCentral: AlarmCentral?) {
        this.resourceProvider = resourceProvider
        // Setup runs only while no central is stored, so a second call after recreation does not
        // reconnect; if the first extra was null, a later call tries again.
        if (this.alarmCentral == null) {
            setupAlarmCentral(alarmCentral)
        }
    }

    /**
     * Both a long click and the popup option open the rename dialog directly.
     */
    fun pgmLongClicked(pgm: Pgm) {
        showRenamePgmDialogLiveData.value = pgm
    }

    fun renamePgmClicked(pgm: Pgm) {
        showRenamePgmDialogLiveData.value = pgm
    }

    fun renamePgm(pgm: Pgm, newName: String) {
        val alarmCentral = alarmCentral
        alarmCentral?.let { newAlarmCentral ->
            var restoreName: (() -> Unit)? = null
            newAlarmCentral.pgms?.firstOrNull { it.id != null && it.id == pgm.id }?.let {
                val oldName = it.friendlyName
                restoreName = { it.friendlyName = oldName }
                it.friendlyName = newName
            }
            showLoadingLiveData.value = true
            val placeId = PreferencesHelper.selectedPlaceId.toString()
            // The request carries the entire alarm central, with the edited name already applied,
            // under the place id saved in preferences.
            renamePgmDisposable = devicesRepository.updateAlarmCentral(placeId, newAlarmCentral)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // On success the returned central replaces the stored one. The alarm manager
                    // is looked up with the pre-request object but updated with the response.
                    this.alarmCentral = it
                    val alarmManager = AlarmHelper.getAlarmManagerFor(newAlarmCentral)
                    alarmManager.updateAlarmCentral(it)
                    // A response without a PGM list leaves an empty list.
                    pgms = it.pgms ?: emptyList()
                    refreshStatus()
                    showEditionSuccessLiveData.value = true
                }, {
                    // On failure the name edit is rolled back, the loading dialog is hidden, and
                    // an edit-error message is posted.
                    renamePgmDisposable?.dispose()
                    restoreName?.invoke()
                    showLoadingLiveData.value = false
                    messageLiveData.value = DialogContent.create(resourceProvider, R.string.unable_to_edit_device)
                })
        } ?: run {
            // With no stored central, nothing is sent and an empty DialogContent is posted.
            messageLiveData.value = DialogContent()
        }
    }

    private fun setupAlarmCentral(alarmCentral: AlarmCentral?) {
        this.alarmCentral = alarmCentral
        alarmCentral?.let {
            connectToAlarmCentral(it)
        } ?: run {
            messageLiveData.value = DialogContent()
        }
    }

    override fun pgmCheckedChanged(pgm: Pgm, isChecked: Boolean) {
        updatePgmStatus(pgm, isChecked)
    }

    override fun onSendCommandError() {
        messageLiveData.value = DialogContent.create(resourceProvider, R.string.send_command_error_message)
    }

    override fun onConnectionError(message: String?) {
        // The connection message is used when present; otherwise it falls back to the
        // no-connection string, which is null if no resourceProvider was set.
        messageLiveData.value = DialogContent(message ?: resourceProvider?.getString(R.string.no_alarm_central_connection))
    }

}
