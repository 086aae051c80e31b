/*
 * Drives the connection to one AlarmCentral held in alarmCentral: connect, fetch the status once,
 * then keep listening to the status stream. Each step does its Rx work on the io scheduler and
 * delivers results on the main thread. It then passes control to an overridable callback:
 * connectToAlarmCentral leads to onConnectionResponse and refreshStatus, and refreshStatus leads
 * to onRefreshStatusResponse. That callback calls the subclass's stateReceived and starts
 * observeStatus. Each failure goes to onConnectionError, which clears loading and posts a dialog;
 * each stage disposes the subscriptions it replaces before starting.
 */
package br.com.pelretra.integrador.modules.base

import androidx.lifecycle.MutableLiveData
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmException
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.constants.Constants
import br.com.pelretra.integrador.utils.pokos.DialogContent
import br.com.pelretra.integrador.utils.providers.BaseResourceProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

abstract class AlarmCentralBaseViewModel : BaseViewModel() {

    protected var alarmCentral: AlarmCentral? = null
    var showLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    private var delayDisposable: Disposable? = null
    protected var connectionDisposable: Disposable? = null
    protected var alarmStatusDisposable: Disposable? = null
    protected var refreshStatusDisposable: Disposable? = null

    /**
     * Cancels every pending step, including the delayed connect from createFreshConnection;
     * subclasses may extend it.
     */
    open fun dispose() {
        delayDisposable?.dispose()
        connectionDisposable?.dispose()
        alarmStatusDisposable?.dispose()
        refreshStatusDisposable?.dispose()
    }

    open fun onConnectionError(message: String? = null) {
        showLoadingLiveData.postValue(false)
        // postValue makes this callable off the main thread; a null message falls back to the
        // generic connection error string.
        messageLiveData.postValue(
            DialogContent(
                message = message
                    ?: resourceProvider?.getString(R.string.error_connecting_to_device)
            )
        )
    }

    /**
     * A false result shows the no-connection string rather than the generic error.
     */
    open fun onConnectionResponse(success: Boolean) {
        if (success) {
            refreshStatus()
        } else {
            onConnectionError(
                resourceProvider?.getString(R.string.no_alarm_central_connection)
            )
        }
    }

    abstract fun stateReceived(alarmCentral: AlarmCentral)

    open fun onRefreshStatusResponse(alarmCentral: AlarmCentral) {
        // Set with value, which is valid here because refreshStatus delivers its result on the
        // main thread.
        showLoadingLiveData.value = false
        stateReceived(alarmCentral)
        observeStatus(alarmCentral)
    }

    protected fun createFreshConnection(alarmCentral: AlarmCentral) {
        showLoadingLiveData.postValue(true)
        // Everything in flight is cancelled before the held central is replaced.
        dispose()

        this.alarmCentral?.apply {
            // The previous central is passed to AlarmHelper.deleted before it is dropped.
            AlarmHelper.deleted(this)
        }
        this.alarmCentral = alarmCentral

        // Connect after a short delay, on the main thread
        delayDisposable = Observable.timer(Constants.FRESH_CONNECTION_DELAY, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // showLoading is false because loading was already posted when this method
                // started.
                connectToAlarmCentral(alarmCentral, false)
            }
    }

    protected fun connectToAlarmCentral(alarmCentral: AlarmCentral, showLoading: Boolean = true) {
        if (showLoading) {
            showLoadingLiveData.value = true
        }

        // Clearing all three means a new connect also stops any status refresh or status stream
        // left from an earlier connection.
        connectionDisposable?.dispose()
        alarmStatusDisposable?.dispose()
        refreshStatusDisposable?.dispose()

        val androidDeviceId = resourceProvider?.getAndroidDeviceId()
        if (androidDeviceId == null) {
            onConnectionError()
        } else {
            connectionDisposable =
                AlarmHelper.getAlarmManagerFor(alarmCentral).connect(alarmCentral, androidDeviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The one-shot subscription disposes itself after its single result, on
                        // both success and error.
                        connectionDisposable?.dispose()
                        onConnectionResponse(it)
                    }, {
                        connectionDisposable?.dispose()
                        onConnectionError((it as? AlarmException)?.message)
                    })
        }
    }

    protected fun refreshStatus() {
        alarmStatusDisposable?.dispose()
        refreshStatusDisposable?.dispose()

        // Uses the held central rather than a parameter, so nothing happens if none has been set.
        this.alarmCentral?.apply {
            refreshStatusDisposable =
                AlarmHelper.getAlarmManagerFor(this).getStatusNow()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        refreshStatusDisposable?.dispose()
                        onRefreshStatusResponse(it)
                    }, {
                        refreshStatusDisposable?.dispose()
                        onConnectionError((it as? AlarmException)?.message)
                    })
        }
    }

    private fun observeStatus(alarmCentral: AlarmCentral) {
        alarmStatusDisposable?.dispose()

        // Unlike the one-shot calls, this stream stays subscribed until disposed, calling
        // stateReceived on each non-null emission.
        alarmStatusDisposable =
            AlarmHelper.getAlarmManagerFor(alarmCentral).alarmStatus
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it?.apply {
                        stateReceived(this)
                    }
                }, {
                    // An error ends the stream and is reported like a failed connection.
                    onConnectionError((it as? AlarmException)?.message)
                })
    }
}
