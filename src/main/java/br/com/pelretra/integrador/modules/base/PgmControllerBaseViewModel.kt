/*
 * Switches a panel's PGM outputs and checks the panel's next reported state against the expected
 * result. updatePgmStatus cancels pending status work, records the expected PGM list, sends the on
 * or off command, and asks for a status refresh whatever the outcome. stateReceived then compares
 * the reported PGMs with that expectation, calls onSendCommandError on a mismatch, and publishes
 * the reported list. Setting pgms always pushes the value to pgmsLiveData as well.
 */
package br.com.pelretra.integrador.modules.base

import androidx.lifecycle.MutableLiveData

import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.pgm.Pgm

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class PgmControllerBaseViewModel : AlarmCentralBaseViewModel() {

    private var pgmDisposable: Disposable? = null
    /**
     * Set just before a command is sent and cleared by the first state received afterwards.
     */
    protected var expectedState: List<Pgm>? = null

    val pgmsLiveData = MutableLiveData<List<Pgm>?>()

    private fun onUnwrapError() {
        pgmsLiveData.value = pgms
        onSendCommandError()
    }

    protected var pgms: List<Pgm>? = null
    set(value) {
        field = value
        pgmsLiveData.value = value
    }

    override fun stateReceived(alarmCentral: AlarmCentral) {
        expectedState?.let { expected ->
            expectedState = null
            // List equality, compared element by element with Pgm's equals.
            if (alarmCentral.pgms != expected) {
                onSendCommandError()
            }
        }
        this.pgms = alarmCentral.pgms
    }

    abstract fun pgmCheckedChanged(pgm: Pgm, isChecked: Boolean)

    abstract fun onSendCommandError()

    protected fun updatePgmStatus(pgm: Pgm, isChecked: Boolean) {
        // Order is 0-based and commands use a 1-based index: order 0 sends index 1.
        val index = pgm.order.toInt() + 1
        this.alarmCentral?.let {
            val alarmManager = AlarmHelper.getAlarmManagerFor(it)
            val observable = if (isChecked) alarmManager.turnPgmOn(it, index) else alarmManager.turnPgmOff(it, index)

            // Status work and any earlier command are cancelled, so only this command's refresh
            // follows.
            refreshStatusDisposable?.dispose()
            alarmStatusDisposable?.dispose()
            pgmDisposable?.dispose()

            expectedState = updatePgmsList(pgm)
            pgmDisposable = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                pgmDisposable?.dispose()
                                refreshStatus()
                            },
                            {
                                pgmDisposable?.dispose()
                                refreshStatus()
                            })
        }
    }

    private fun updatePgmsList(pgm: Pgm): List<Pgm> {
        val updatedPgms = pgms?.toMutableList()
        // Copies the activation and low-battery flags from pgm onto the entry with the same id; if
        // no entry has that id, nothing changes.
        updatedPgms?.let { pgmsList ->
            pgmsList.find {
                pgm.id == it.id
            }?.let {
                it.status?.isActivated = pgm.status?.isActivated
            }
            pgmsList.find {
                pgm.id == it.id
            }?.let {
                it.status?.hasLowBattery = pgm.status?.hasLowBattery
            }
        }
        // pgms must be non-null here, or this throws.
        return updatedPgms!!
    }
}
