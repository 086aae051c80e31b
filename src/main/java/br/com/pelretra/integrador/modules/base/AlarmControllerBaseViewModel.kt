/*
 * Adds sector bypass to the alarm-central view models: bypassSectors sends the bypass request for
 * the current alarm central on an IO thread, then refreshes status on the main thread whether it
 * succeeds or fails, and dispose also cancels a pending request.
 */
package br.com.pelretra.integrador.modules.base

import androidx.lifecycle.MutableLiveData
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.sector.Sector
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class AlarmControllerBaseViewModel : AlarmCentralBaseViewModel() {

    var manualBypassLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private var bypassDisposable: Disposable? = null

    override fun dispose() {
        super.dispose()
        this.bypassDisposable?.dispose()
    }

    protected fun bypassSectors(sectorsToBypass: List<Sector>) {
        // Does nothing when no alarm central is set.
        this.alarmCentral?.let {
            var disposable: Disposable? = null
            // The handlers read disposable only after this assignment has run, so each disposes
            // its own subscription.
            disposable = AlarmHelper.getAlarmManagerFor(it)
                    .bypassZones(it, sectorsToBypass)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        disposable?.dispose()
                        this.refreshStatus()
                    }, {
                        disposable?.dispose()
                        this.refreshStatus()
                    })
            this.bypassDisposable = disposable
        }
    }
}
