/*
 * Shows up to two PGM switches for one alarm central, keeps a connection to that central open and
 * shows its live state. setUp stores the central and listener, fills the views, then starts
 * connectToAlarmCentral and checkAlarmConnection. A successful connect calls refreshState, which
 * fetches status once, paints it through stateReceived and then hands over to observeStatus for
 * pushed updates. A toggle on a PgmView comes back through onPgmCheckedChanged, which sends the
 * command, records expectedState and refreshes afterwards so the new status can be checked against
 * it. Each Rx subscription has its own Disposable field, which is disposed before it is replaced
 * and again in unbind.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmException
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.enums.AlarmConnectionState
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.amt.utils.getAndroidDeviceId
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.custom_views.PgmView
import br.com.pelretra.integrador.utils.interfaces.Unbindable
import br.com.pelretra.integrador.utils.listeneres.DashboardListener
import br.com.pelretra.integrador.utils.listeneres.PgmListener
import br.com.pelretra.integrador.utils.pokos.PgmState

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * Acts as the PgmListener for both PgmViews, so their toggles come back here, and as Unbindable,
 * so unbind can release every subscription the holder started.
 */
class PgmControllerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Unbindable,
    PgmListener {
    private var pgmListener: DashboardListener.PgmListener? = null
    /**
     * Local view of the link: CONNECTING while connect runs, CONNECTED after a true result,
     * DISCONNECTED after any error; checkAlarmConnection compares the manager's emissions against
     * it.
     */
    private var alarmConnectionState = AlarmConnectionState.DISCONNECTED
    private var connectionDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    private var pgmDisposable: Disposable? = null
    private var connectionStatusDisposable: Disposable? = null
    private var alarmCentral: AlarmCentral? = null
    /**
     * Holds the PGM states asked for by the last toggle; while it is non-null, onPgmCheckedChanged
     * ignores further changes, and it is cleared in setUp or once a refreshed status has been
     * compared with it.
     */
    private var expectedState: PgmState? = null
    /**
     * Set only by the reconnect button; the next connect result or connection error reports to
     * analytics once and then clears it.
     */
    private var reportReconnectionToAnalytics = false
    internal var refreshStatusDisposable: Disposable? = null

    fun setUp(alarmCentral: AlarmCentral?, pgmListener: DashboardListener.PgmListener?) {
        this.alarmCentral = alarmCentral
        this.pgmListener = pgmListener
        // Clears any pending toggle from an earlier bind, which would otherwise block toggles on
        // this central.
        expectedState = null
        setupView()
        setupClickListeners()

        // Connect runs first so alarmConnectionState is already CONNECTING when the watcher
        // subscribes; an early CONNECTING emission therefore does not start a second connect. With
        // a null central only the views are filled.
        alarmCentral?.let {
            connectToAlarmCentral(it, itemView.context)
            checkAlarmConnection(it, itemView.context)
        }
    }

    private fun setupView() = with(itemView) {
        findViewById<TextView>(R.id.pgmControllerTitleTextView).text =
            context.getString(R.string.controllers_label, alarmCentral?.description)
        alarmCentral?.pgms?.getOrNull(0)?.let { pgm ->
            findViewById<PgmView>(R.id.firstPgmView).setUp(pgm, this@PgmControllerViewHolder, true)
        }
        // The second view is hidden for ANM_24_NET or when fewer than two PGMs exist; a null list
        // counts as size 0, so it is hidden too.
        if (alarmCentral?.model == AlarmModel.ANM_24_NET || (alarmCentral?.pgms?.size ?: 0) <= 1) {
            findViewById<PgmView>(R.id.secondPgmView).visibility = View.GONE
        } else {
            findViewById<PgmView>(R.id.secondPgmView).visibility = View.VISIBLE
            alarmCentral?.pgms?.getOrNull(1)?.let { pgm ->
                findViewById<PgmView>(R.id.secondPgmView).setUp(pgm, this@PgmControllerViewHolder, true)
            }
        }
    }

    private fun setupClickListeners() {
        itemView.findViewById<Button>(R.id.reconnectButton)?.setOnClickListener {
            reportReconnectionToAnalytics = true
            alarmCentral?.let { alarmCentral ->
                connectToAlarmCentral(alarmCentral, itemView.context)
                checkAlarmConnection(alarmCentral, itemView.context)
            }
        }

        itemView.findViewById<Button>(R.id.moreControlsButton)?.setOnClickListener {
            alarmCentral?.let { pgmListener?.onMoreControlsClicked(it) }
        }
    }

    private fun showControlsLayout() {
        itemView.findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        itemView.findViewById<View>(R.id.deviceDisconnected).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.pgmControlsLayout).visibility = View.VISIBLE
    }

    /**
     * The loading, disconnected and controls panels are switched as a set, so only one shows at a
     * time; a null message falls back to the generic connection error text.
     */
    private fun showDeviceDisconnected(message: String? = null) {
        itemView.findViewById<TextView>(R.id.deviceDisconnectedTextView).text = message
            ?: itemView.context?.getString(R.string.error_connecting_to_device)
        itemView.findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        itemView.findViewById<View>(R.id.deviceDisconnected).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.pgmControlsLayout).visibility = View.GONE
    }

    private fun showLoading() {
        itemView.findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the disconnected panel's space in the layout while
        // loading.
        itemView.findViewById<View>(R.id.deviceDisconnected).visibility = View.INVISIBLE
        itemView.findViewById<LinearLayout>(R.id.pgmControlsLayout).visibility = View.GONE
    }

    /**
     * An order of 1 targets the first view and any other value the second. A null state shows as
     * unchecked. Null battery or communication flags leave those indicators as they are, so
     * toggle-time calls change only the switch.
     */
    private fun updatePgm(
        order: Int,
        state: Boolean?,
        hasLowBattery: Boolean? = null,
        hasCommunicationError: Boolean? = null
    ) {
        val stateValue: Boolean = state ?: false
        val firstPgmView = itemView.findViewById<PgmView>(R.id.firstPgmView)
        val secondPgmView = itemView.findViewById<PgmView>(R.id.secondPgmView)
        if (order == 1) firstPgmView.setChecked(stateValue) else secondPgmView.setChecked(stateValue)
        if (hasLowBattery != null) {
            if (order == 1) firstPgmView.hasLowBattery = hasLowBattery else secondPgmView.hasLowBattery =
                hasLowBattery
        }
        if (hasCommunicationError != null) {
            if (order == 1) firstPgmView.hasCommunicationError =
                hasCommunicationError
            else secondPgmView.hasCommunicationError = hasCommunicationError
        }
    }

    /**
     * Reacts only to mismatches with the local state: a local DISCONNECTED meeting a CONNECTING
     * emission reconnects here; a local CONNECTED or CONNECTING meeting a DISCONNECTED emission
     * shows the error panel. Every other pair is ignored.
     */
    private fun checkAlarmConnection(alarmCentral: AlarmCentral, context: Context) {
        connectionStatusDisposable?.dispose()
        connectionStatusDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral)
            .connectionStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (alarmConnectionState == AlarmConnectionState.DISCONNECTED && it == AlarmConnectionState.CONNECTING) {
                    connectToAlarmCentral(alarmCentral, context)
                }
                if ((alarmConnectionState == AlarmConnectionState.CONNECTED || alarmConnectionState == AlarmConnectionState.CONNECTING) && it == AlarmConnectionState.DISCONNECTED)
                    onConnectionError()
            }, {
                // After a stream error this watcher is disposed, so no more transitions are
                // tracked until setUp or the reconnect button subscribes again.
                connectionStatusDisposable?.dispose()
                onConnectionError((it as? AlarmException)?.message)
                it.printStackTrace()
            })
    }

    private fun connectToAlarmCentral(alarmCentral: AlarmCentral, context: Context) {
        showLoading()
        // Old connection and status subscriptions are dropped first, so a late result from an
        // earlier attempt cannot change the panels.
        connectionDisposable?.dispose()
        statusDisposable?.dispose()
        alarmConnectionState = AlarmConnectionState.CONNECTING
        connectionDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral)
            .connect(alarmCentral, context.getAndroidDeviceId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the first connect result is used; the subscription is disposed right after
                // it arrives.
                connectionDisposable?.dispose()
                if (reportReconnectionToAnalytics) {
                    AnalyticsHelper.alarmReconnect(it)
                    reportReconnectionToAnalytics = false
                }
                // A false result shows the no-connection message. Errors that are not
                // AlarmException pass a null message, which shows the generic text.
                if (it) {
                    showControlsLayout()
                    alarmConnectionState = AlarmConnectionState.CONNECTED
                    refreshState()
                } else
                    onConnectionError(context.getString(R.string.no_alarm_central_connection))
            }, {
                connectionDisposable?.dispose()
                onConnectionError((it as? AlarmException)?.message)
                it.printStackTrace()
            })
    }

    /**
     * Null emissions are skipped. skip(1) drops the first emission, because refreshState has just
     * painted a freshly fetched status before calling this.
     */
    internal fun observeStatus(alarmCentral: AlarmCentral) {
        statusDisposable?.dispose()
        statusDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral)
            .alarmStatus
            .subscribeOn(Schedulers.computation())
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let {
                    stateReceived(it)
                }
            }, { e ->
                onConnectionError((e as? AlarmException)?.message)
                Timber.tag("observeStatus").e(e, e.localizedMessage)
            })
    }

    /**
     * Fetches status once and passes true for shouldCheckAnalytics; this is the only path that
     * compares expectedState. Pushed updates start only after that first result.
     */
    private fun refreshState() {
        alarmCentral?.let { central ->
            refreshStatusDisposable = AlarmHelper.getAlarmManagerFor(central)
                .getStatusNow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshStatusDisposable?.dispose()
                    stateReceived(it, true)
                    observeStatus(central)
                }, { e ->
                    refreshStatusDisposable?.dispose()
                    onConnectionError((e as? AlarmException)?.message)
                    Timber.tag("AlarmStatus").e(e, e.localizedMessage)
                })
        }
    }

    /**
     * Setting DISCONNECTED lets checkAlarmConnection start a new connect when the manager next
     * emits CONNECTING.
     */
    private fun onConnectionError(message: String? = null) {
        if (reportReconnectionToAnalytics) {
            AnalyticsHelper.alarmReconnect(false)
            reportReconnectionToAnalytics = false
        }
        alarmConnectionState = AlarmConnectionState.DISCONNECTED
        showDeviceDisconnected(message)
    }

    /**
     * Replaces the stored central with the one carrying the status, so later toggles read its PGM
     * statuses. PGMs at index 0 and 1 map to views 1 and 2; a missing PGM gives nulls and an
     * unchecked switch.
     */
    internal fun stateReceived(
        alarmCentral: AlarmCentral,
        shouldCheckAnalytics: Boolean = false
    ) {

        this.alarmCentral = alarmCentral
        val pgm1State = alarmCentral.pgms?.getOrNull(0)?.status?.isActivated
        val pgm2State = alarmCentral.pgms?.getOrNull(1)?.status?.isActivated
        val pgm1Battery = alarmCentral.pgms?.getOrNull(0)?.status?.hasLowBattery
        val pgm2Battery = alarmCentral.pgms?.getOrNull(1)?.status?.hasLowBattery
        val pgm1Communication = alarmCentral.pgms?.getOrNull(0)?.status?.hasCommunicationError
        val pgm2Communication = alarmCentral.pgms?.getOrNull(1)?.status?.hasCommunicationError

        updatePgm(1, pgm1State, pgm1Battery, pgm1Communication)
        updatePgm(2, pgm2State, pgm2Battery, pgm2Communication)

        // Example: switching PGM 1 on with PGM 2 off sets expectedState to (true, false). A
        // refreshed (true, false) logs success. A refreshed (false, false) logs failure and calls
        // onSendCommandError. Either way expectedState is cleared.
        if (shouldCheckAnalytics) {
            expectedState?.let { expectedState ->
                val actualState = PgmState(pgm1State, pgm2State)
                AnalyticsHelper.alarmPGMToggled(expectedState == actualState)
                if (expectedState != actualState) pgmListener?.onSendCommandError()
                this.expectedState = null
            }
        }

        showControlsLayout()
    }

    /**
     * pgm is the PGM's order plus one. For models other than AMT_8000 the switch is updated at
     * once, with 1 meaning the first view and any other number the second.
     */
    private fun onPgmButtonClicked(isChecked: Boolean, pgm: Int?) {
        pgm?.let {
            if (alarmCentral?.model != AlarmModel.AMT_8000) {
                updatePgm(it, isChecked)
            }

            alarmCentral?.let { alarmCentral ->
                val response: Observable<Boolean>
                val alarmManager = AlarmHelper.getAlarmManagerFor(alarmCentral)
                if (isChecked) response = alarmManager.turnPgmOn(alarmCentral, it)
                else response = alarmManager.turnPgmOff(alarmCentral, it)

                // The untoggled PGM keeps whatever expectedState already held for it, or else its
                // last known status.
                expectedState = if (alarmCentral.model != AlarmModel.AMT_8000) {
                    // The PGM that was not toggled keeps its pending expected value if one exists,
                    // or else its last known status.
                    if (it == 1) PgmState(
                        isChecked,
                        expectedState?.pgm2State ?: alarmCentral.pgms?.getOrNull(1)?.status?.isActivated
                    ) else PgmState(
                        expectedState?.pgm1State ?: alarmCentral.pgms?.getOrNull(0)?.status?.isActivated,
                        isChecked
                    )
                } else {
                    // The output number is matched against the first PGM's order to pick the view to update
                    val pgm1 = alarmCentral.pgms?.getOrNull(0)
                    // Example: orders 0 and 1, with the second view toggled, give it = 2; 2 - 1 =
                    // 1 does not match 0, so view 2 is updated.
                    if (pgm1?.order?.toInt() == it - 1) {
                        updatePgm(1, isChecked)
                        PgmState(
                            isChecked,
                            expectedState?.pgm2State ?: alarmCentral.pgms?.getOrNull(1)?.status?.isActivated
                        )
                    } else {
                        updatePgm(2, isChecked)
                        PgmState(
                            expectedState?.pgm1State ?: alarmCentral.pgms?.getOrNull(0)?.status?.isActivated,
                            isChecked
                        )
                    }
                }

                // Status subscriptions stop while the command runs, so no status repaints the
                // switches until refreshState restarts them after the response.
                refreshStatusDisposable?.dispose()
                statusDisposable?.dispose()
                pgmDisposable?.dispose()
                pgmDisposable = response
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ boolean ->
                        pgmDisposable?.dispose()
                        // Success and error both refresh, so the comparison in stateReceived
                        // decides the outcome; the returned boolean is only logged.
                        refreshState()
                        Timber.tag(if (isChecked) "AlarmPgmOn" else "AlarmPgmOff")
                            .d("Response $boolean")
                    }, { throwable ->
                        pgmDisposable?.dispose()
                        refreshState()
                        Timber.tag(if (isChecked) "AlarmPgmOn" else "AlarmPgmOff")
                            .e(throwable, throwable.localizedMessage)
                    })
            }
        }
    }

    /**
     * Disposes all five subscriptions; the stored central and listener are kept.
     */
    override fun unbind() {
        connectionStatusDisposable?.dispose()
        connectionDisposable?.dispose()
        statusDisposable?.dispose()
        refreshStatusDisposable?.dispose()
        pgmDisposable?.dispose()
    }

    override fun onPgmCheckedChanged(pgm: Pgm, isChecked: Boolean) {
        // A PGM with a null order is ignored. Order 0 is sent as PGM number 1.
        if (expectedState == null)
            pgm.order?.toInt()?.let { onPgmButtonClicked(isChecked, it + 1) }
    }

    override fun onPgmLongClicked(pgm: Pgm) {

    }
}
