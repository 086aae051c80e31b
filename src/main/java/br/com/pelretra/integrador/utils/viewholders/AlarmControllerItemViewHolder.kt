/*
 * Drives one dashboard row that controls an alarm central. It connects through the manager that
 * AlarmHelper returns for the central, and switches between loading, disconnected, control and
 * panic layouts. It also turns arm, disarm, partial and panic taps into commands. Every connection
 * and command step is an RxJava chain subscribed on the io scheduler and observed on the main
 * thread, and each chain is kept in its own Disposable field so unbind can cancel it. Each
 * command's result, success or failure, goes back through refreshState, which fetches the current
 * status, applies it with stateReceived and then subscribes to later changes. The three Lottie
 * buttons each keep an AlarmButtonState, and the goTo helpers both animate a button and return the
 * state that the caller stores back.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmException
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.enums.AlarmConnectionState
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.utils.getAndroidDeviceId
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.enums.AlarmButtonState
import br.com.pelretra.integrador.utils.enums.AlarmSelectedButton
import br.com.pelretra.integrador.utils.enums.AlarmState
import br.com.pelretra.integrador.utils.enums.AlarmStatus
import br.com.pelretra.integrador.utils.enums.AlarmStatus.ACTIVE
import br.com.pelretra.integrador.utils.enums.AlarmStatus.DEACTIVATED
import br.com.pelretra.integrador.utils.enums.AlarmStatus.PARTIAL
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.interfaces.MenuHolder
import br.com.pelretra.integrador.utils.interfaces.Unbindable
import br.com.pelretra.integrador.utils.interfaces.ViewHolderAttach
import br.com.pelretra.integrador.utils.listeneres.DashboardListener

import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.lottie.LottieAnimationView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * setup wires the listeners and starts connecting, unbind disposes every subscription and puts the
 * button labels back, and onDetach/onAttach replay label fades after the row returns to the
 * screen.
 */
class AlarmControllerItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Unbindable, MenuHolder, ViewHolderAttach {

    /**
     * Alpha values shared by enableView, disableView, the restore methods and the label
     * cross-fade, where 0.3 dims a disabled button and its label.
     */
    private val ALPHA_ENABLED = 1F
    private val ALPHA_DISABLED = 0.3F
    private val ALPHA_INVISIBLE = 0F
    /**
     * Duration in milliseconds of each label fade in doTextTransition.
     */
    private val ANIMATION_DURATION = 200L

    /**
     * Last state set on each Lottie button. The three request methods read these as a guard, so a
     * tap is ignored while any other button is ACTIVATING.
     */
    internal var activateViewState = AlarmButtonState.IDLE
    internal var deactivateViewState = AlarmButtonState.IDLE
    internal var partialViewState = AlarmButtonState.IDLE


    /**
     * The connection state as this row last set it: CONNECTING in connectToAlarmCentral, CONNECTED
     * on a successful connect, DISCONNECTED in onConnectionError. checkAlarmConnection compares
     * each emission from the manager's stream against it, but it never assigns it.
     */
    private var alarmConnectionState = AlarmConnectionState.DISCONNECTED

    /**
     * One subscription per kind of request. A new request of the same kind overwrites the field,
     * and most chains dispose their own field when they get a result.
     */
    private var alarmStatusDisposable: Disposable? = null
    private var connectionStatusDisposable: Disposable? = null
    private var connectionDisposable: Disposable? = null
    private var activateAlarmDisposable: Disposable? = null
    private var deactivateAlarmDisposable: Disposable? = null
    private var partialAlarmDisposable: Disposable? = null
    private var activatePanicDisposable: Disposable? = null
    private var activateSilentPanicDisposable: Disposable? = null
    private var refreshAlarmStatusDisposable: Disposable? = null
    /**
     * Unlike the other subscriptions, this one is internal.
     */
    internal var checkAlarmStatusDisposable: Disposable? = null


    /**
     * Central shown in this row. While it is null, every command, refresh and reconnect method
     * does nothing, because each one runs inside alarmCentral?.also.
     */
    private var alarmCentral: AlarmCentral? = null
    private var alarmCentralListener: DashboardListener.AlarmCentralListener? = null

    /**
     * Set only by the reconnect button. It is cleared by the first result that follows, either in
     * the connect callback or in onConnectionError, so one tap logs exactly one reconnect outcome.
     */
    private var reportReconnectionToAnalytics = false

    /**
     * Becomes true on the first onDetach, after which every onAttach replays the active labels.
     */
    private var wasDetached = false

    private var popupMenu: PopupMenu? = null

    /**
     * Updates both the field and the title text. A null central leaves the title empty.
     */
    internal fun setAlarmCentral(value: AlarmCentral?) {
        this.alarmCentral = value
        itemView.findViewById<TextView>(R.id.alarmControllerTitleTextView).text = this.alarmCentral?.description
    }

    /**
     * The listener is stored first because the click handlers and the connect callbacks read it.
     * connectToAlarmCentral sets alarmConnectionState to CONNECTING before checkAlarmConnection
     * subscribes. Because of that, a DISCONNECTED emission from the stream counts as a failure of
     * this attempt.
     */
    fun setup(alarmCentral: AlarmCentral?, alarmCentralListener: DashboardListener.AlarmCentralListener?) {
        this.alarmCentralListener = alarmCentralListener

        setAlarmCentral(alarmCentral)
        setupClickListeners()

        if (alarmCentral != null) {
            connectToAlarmCentral(alarmCentral, itemView.context)
            checkAlarmConnection(alarmCentral, itemView.context)
        }

        // Builds a new PopupMenu on every setup and replaces any earlier one in popupMenu.
        setupAlarmDevicePopup()
    }

    /**
     * Menu actions act on the AlarmCentral stored as an itemView tag under R.string.tag_alarm, not
     * on the alarmCentral field. If the tag is missing or of another type, the click is consumed
     * and nothing happens.
     */
    private fun setupAlarmDevicePopup() {
        val context = itemView.context
        val optionsButton = itemView.findViewById<ImageButton>(R.id.optionsButton)

        popupMenu = PopupMenu(context, optionsButton)
        popupMenu?.menuInflater?.inflate(R.menu.menu_dashboard_alarm, popupMenu?.menu)

        popupMenu?.setOnMenuItemClickListener { item ->
            (itemView.getTag(R.string.tag_alarm) as? AlarmCentral)?.also { selectedAlarmCentral ->
                when (item.itemId) {
                    R.id.menuEdit -> alarmCentralListener?.onEditPressed(selectedAlarmCentral)
                    R.id.menuDelete -> alarmCentralListener?.onDeletePressed(selectedAlarmCentral)
                    R.id.menuSyncAlarmNames -> alarmCentralListener?.onSyncNamesPressed(selectedAlarmCentral)
                }
            }
            // Returning true marks every menu click as handled, including ids not matched above.
            true
        }

        itemView.findViewById<ImageButton>(R.id.optionsButton).setOnClickListener { popupMenu?.show() }
    }

    /**
     * An enabled partial button has its background cleared; a disabled one is painted lightGrey.
     */
    private fun showPartitionButtonEnabled(enabled: Boolean) {
        partitionModeEnabled = enabled
        if(enabled) {
            itemView.findViewById<LottieAnimationView>(R.id.partialView).background = null
        } else {
            itemView.findViewById<LottieAnimationView>(R.id.partialView).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.lightGrey))
        }
    }

    private var partitionModeEnabled = false

    /**
     * Status the user last asked for. The request methods set it, and connectToAlarmCentral, a
     * cancelled bypass and stateReceived clear it. While it is set, the next applied status is
     * compared with it and reported; while it is null, stateReceived updates the triggered badge
     * instead.
     */
    private var expectedState: AlarmStatus? = null

    /**
     * The control layout and the panic layout are mutually exclusive. Both first hide the loading
     * and disconnected views through showAlarmLayout.
     */
    private fun showAlarmControlLayout() {
        showAlarmLayout()
        itemView.findViewById<ConstraintLayout>(R.id.alarmControlsLayout).visibility = View.VISIBLE
        itemView.findViewById<Button>(R.id.panicButton).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.panicMessageLayout).visibility = View.GONE
        itemView.findViewById<FrameLayout>(R.id.panicControlLayout).visibility = View.GONE
    }

    /**
     * The triggered badge is also hidden, so it does not sit over the panic controls.
     */
    private fun showPanicLayout() {
        showAlarmLayout()
        itemView.findViewById<ConstraintLayout>(R.id.alarmControlsLayout).visibility = View.GONE
        itemView.findViewById<Button>(R.id.panicButton).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.panicMessageLayout).visibility = View.VISIBLE
        itemView.findViewById<FrameLayout>(R.id.panicControlLayout).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.alarmTriggeredContainer).visibility = View.GONE
    }

    private fun showAlarmLayout() {
        itemView.findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        itemView.findViewById<View>(R.id.deviceDisconnected).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.alarmLayout).visibility = View.VISIBLE
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the progress bar takes its place
     * without moving the layout.
     */
    private fun showDeactivateAlarmLoading() {
        itemView.findViewById<Button>(R.id.deactivateAlarmButton).visibility = View.INVISIBLE
        itemView.findViewById<ProgressBar>(R.id.deactivateAlarmProgressBar).visibility = View.VISIBLE
    }

    private fun hideDeactivateAlarmLoading() {
        itemView.findViewById<Button>(R.id.deactivateAlarmButton).visibility = View.VISIBLE
        itemView.findViewById<ProgressBar>(R.id.deactivateAlarmProgressBar).visibility = View.INVISIBLE
    }

    /**
     * A null message falls back to the generic connection error text. The button labels are also
     * reset, so a later reconnect starts from the "before" labels.
     */
    private fun showDeviceDisconnected(message: String? = null) {
        itemView.findViewById<TextView>(R.id.deviceDisconnectedTextView).text =
                message ?: itemView.context?.getString(R.string.error_connecting_to_device)
        itemView.findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.alarmTriggeredContainer).visibility = View.GONE
        itemView.findViewById<View>(R.id.deviceDisconnected).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.alarmLayout).visibility = View.GONE
        restoreAlarmButtonsText()
    }

    /**
     * All three buttons go to ACTIVATING whatever their state. Every request guard therefore
     * rejects taps until a status arrives and stateReceived moves the buttons on.
     */
    private fun showLoading() {
        itemView.findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.deviceDisconnected).visibility = View.INVISIBLE
        itemView.findViewById<LinearLayout>(R.id.alarmLayout).visibility = View.GONE

        activateViewState = goToLoading(itemView.findViewById(R.id.activateView), AlarmSelectedButton.ACTIVATED)
        deactivateViewState = goToLoading(itemView.findViewById(R.id.deactivateView), AlarmSelectedButton.DEACTIVATED)
        partialViewState = goToLoading(itemView.findViewById(R.id.partialView), AlarmSelectedButton.PARTIAL)
    }

    /**
     * The activate and partial listeners set here are later replaced by enableView and disableView
     * each time a status is applied.
     */
    private fun setupClickListeners() {
        // See-sectors uses the alarmCentral field, unlike the popup menu, which uses the view tag.
        itemView.findViewById<Button>(R.id.seeSectorsButton).setOnClickListener { alarmCentral?.also { alarmCentralListener?.onSeeSectorsClicked(it) } }

        itemView.findViewById<LottieAnimationView>(R.id.activateView).setOnClickListener { activateAlarmRequested() }

        itemView.findViewById<LottieAnimationView>(R.id.deactivateView).setOnClickListener { deactivateAlarmRequested() }

        itemView.findViewById<LottieAnimationView>(R.id.partialView).setOnClickListener { partialAlarmRequested() }

        itemView.findViewById<Button>(R.id.reconnectButton)?.setOnClickListener {
            // The flag is set before connecting so that the connect result, or the error, is
            // reported as a reconnect.
            reportReconnectionToAnalytics = true
            alarmCentral?.also { alarmCentral ->
                connectToAlarmCentral(alarmCentral, itemView.context)
                checkAlarmConnection(alarmCentral, itemView.context)
            }
        }

        itemView.findViewById<LinearLayout>(R.id.alarmTriggeredContainer)?.setOnClickListener {
            alarmCentral?.also { alarmCentralListener?.onSeeSectorsClicked(it) }
        }

        itemView.findViewById<Button>(R.id.panicButton).setOnClickListener {
            showPanicDialog()
        }

        // The deactivate button of the panic layout shows its spinner first; turnOffPanicMode
        // hides it again on success.
        itemView.findViewById<Button>(R.id.deactivateAlarmButton).setOnClickListener {
            showDeactivateAlarmLoading()
            turnOffPanicMode()
        }
    }

    /**
     * Panic is the positive choice and silent panic the negative one. Cancel sends nothing.
     */
    private fun showPanicDialog() {
        MaterialDialog.Builder(itemView.context)
            .positiveText(R.string.option_panic)
            .onPositive { _, _ ->
                activatePanic()
            }
            .negativeText(R.string.option_silent_panic)
            .onNegative { _, _ ->
                activateSilentPanic()
            }
            .neutralText(R.string.cancel)
            .show()
    }



    /**
     * Arming starts only from IDLE. Example: with activateViewState ACTIVE (already armed) the tap
     * is ignored, and with partialViewState ACTIVATING it is also ignored. setExpectedState comes
     * first because it stops the status stream, so no status emitted mid-command can consume
     * expectedState before the command runs.
     */
    private fun activateAlarmRequested() {
        if(activateViewState == AlarmButtonState.IDLE && deactivateViewState != AlarmButtonState.ACTIVATING && partialViewState != AlarmButtonState.ACTIVATING) {
            setExpectedState(AlarmStatus.ACTIVE)
            setAlarmActivatingState()
            checkBreachedAndActivateAlarm(AlarmState.ACTIVATED)
        }
    }

    /**
     * Unlike the other two buttons, disarm is also accepted from ACTIVE, so a tap on an
     * already-disarmed central sends the command again.
     */
    private fun deactivateAlarmRequested() {
        if(listOf(AlarmButtonState.IDLE, AlarmButtonState.ACTIVE).contains(deactivateViewState) && activateViewState != AlarmButtonState.ACTIVATING && partialViewState != AlarmButtonState.ACTIVATING) {
            setExpectedState(DEACTIVATED)
            setAlarmDeactivatingState()
            deactivateAlarm()
        }
    }

    /**
     * Same guard as arming, applied to the partial button.
     */
    private fun partialAlarmRequested() {
        if(partialViewState == AlarmButtonState.IDLE && activateViewState != AlarmButtonState.ACTIVATING && deactivateViewState != AlarmButtonState.ACTIVATING) {
            setExpectedState(PARTIAL)
            setAlarmPartialActivatingState()
            checkBreachedAndActivateAlarm(AlarmState.PARTIAL)
        }
    }

    /**
     * Disposing the status observer here means stateReceived sees no statuses until refreshState
     * runs after the command, and refreshState subscribes again.
     */
    private fun setExpectedState(expectedState: AlarmStatus) {
        alarmStatusDisposable?.dispose()
        this.expectedState = expectedState
    }

    /**
     * Partial is disabled while arming. The other two buttons go through goToIdle, which moves an
     * ACTIVE button to its nextState() and animates any other button to IDLE.
     */
    private fun setAlarmActivatingState() {
        disablePartialActivation()
        activateViewState = goToState(activateViewState, AlarmButtonState.ACTIVATING, itemView.findViewById(R.id.activateView), AlarmSelectedButton.ACTIVATED)
        deactivateViewState = goToIdle(deactivateViewState, itemView.findViewById(R.id.deactivateView), AlarmSelectedButton.DEACTIVATED)
        partialViewState = goToIdle(partialViewState, itemView.findViewById(R.id.partialView), AlarmSelectedButton.PARTIAL)
    }

    /**
     * An armed central allows a new arm tap but no partial arm.
     */
    private fun setAlarmActivatedState() {
        disablePartialActivation()
        enableActivation()
        activateViewState = goToActiveState(activateViewState, itemView.findViewById(R.id.activateView), AlarmSelectedButton.ACTIVATED)
        deactivateViewState = goToIdle(deactivateViewState, itemView.findViewById(R.id.deactivateView), AlarmSelectedButton.DEACTIVATED)
        partialViewState = goToIdle(partialViewState, itemView.findViewById(R.id.partialView), AlarmSelectedButton.PARTIAL)
    }

    /**
     * goToState moves an ACTIVE disarm button straight to ACTIVATING without passing DEACTIVATING.
     * animateView therefore would not restore its label, so the "deactivated" text is put back
     * here when it is still showing.
     */
    private fun setAlarmDeactivatingState() {
        activateViewState = goToIdle(activateViewState, itemView.findViewById(R.id.activateView), AlarmSelectedButton.ACTIVATED)
        deactivateViewState = goToState(deactivateViewState, AlarmButtonState.ACTIVATING, itemView.findViewById(R.id.deactivateView), AlarmSelectedButton.DEACTIVATED)
        partialViewState = goToIdle(partialViewState, itemView.findViewById(R.id.partialView), AlarmSelectedButton.PARTIAL)

        if (itemView.findViewById<AppCompatTextView>(R.id.deactivatedText).visibility == View.VISIBLE) restoreDeactivatedButton()
    }

    /**
     * Partial arming is offered for every model except AMT_4010, which always gets the partial
     * button disabled. Full arming is always enabled.
     */
    private fun setAlarmDeactivatedState() {
        if(alarmCentral?.model != AlarmModel.AMT_4010) {
            enablePartialActivation()
        } else {
            disablePartialActivation()
        }
        enableActivation()
        activateViewState = goToIdle(activateViewState, itemView.findViewById(R.id.activateView), AlarmSelectedButton.ACTIVATED)
        deactivateViewState = goToActiveState(deactivateViewState, itemView.findViewById(R.id.deactivateView), AlarmSelectedButton.DEACTIVATED)
        partialViewState = goToIdle(partialViewState, itemView.findViewById(R.id.partialView), AlarmSelectedButton.PARTIAL)
    }

    /**
     * Full arming is disabled while the partial command runs.
     */
    private fun setAlarmPartialActivatingState() {
        disableActivation()
        activateViewState = goToIdle(activateViewState, itemView.findViewById(R.id.activateView), AlarmSelectedButton.ACTIVATED)
        deactivateViewState = goToIdle(deactivateViewState, itemView.findViewById(R.id.deactivateView), AlarmSelectedButton.DEACTIVATED)
        partialViewState = goToState(partialViewState, AlarmButtonState.ACTIVATING, itemView.findViewById(R.id.partialView), AlarmSelectedButton.PARTIAL)
    }

    /**
     * In partial mode the partial button stays enabled and full arming is disabled.
     */
    private fun setAlarmPartialState() {
        enablePartialActivation()
        disableActivation()
        activateViewState = goToIdle(activateViewState, itemView.findViewById(R.id.activateView), AlarmSelectedButton.ACTIVATED)
        deactivateViewState = goToIdle(deactivateViewState, itemView.findViewById(R.id.deactivateView), AlarmSelectedButton.DEACTIVATED)
        partialViewState = goToActiveState(partialViewState, itemView.findViewById(R.id.partialView), AlarmSelectedButton.PARTIAL)
    }

    /**
     * Read by the restore methods, so a restored label gets the same dimming as its button.
     */
    private var activateViewDisabled = false
    private var partialViewDisabled = false

    private fun disableActivation() {
        disableView(itemView.findViewById(R.id.activateView), itemView.findViewById(R.id.activatingText))
        activateViewDisabled = true
    }

    private fun enableActivation() {
        enableView(itemView.findViewById(R.id.activateView), itemView.findViewById(R.id.activatingText)) { activateAlarmRequested() }
        activateViewDisabled = false
    }

    private fun disablePartialActivation() {
        disableView(itemView.findViewById(R.id.partialView), itemView.findViewById(R.id.partialText))
        partialViewDisabled = true
    }

    private fun enablePartialActivation() {
        enableView(itemView.findViewById(R.id.partialView), itemView.findViewById(R.id.partialText)) { partialAlarmRequested() }
        partialViewDisabled = false
    }

    /**
     * Setting a new listener undoes the empty one that disableView installs. The callback is the
     * matching request method.
     */
    private fun enableView(view: View, textView: TextView, clickCallback: () -> Unit) {
        view.alpha = ALPHA_ENABLED
        view.setOnClickListener { clickCallback() }
        textView.alpha = ALPHA_ENABLED
    }

    private fun disableView(view: View, textView: TextView) {
        view.alpha = ALPHA_DISABLED
        // Swallows clicks while the button is disabled
        view.setOnClickListener { }
        textView.alpha = ALPHA_DISABLED
    }

    /**
     * Returns the state to store for the button. Only an ACTIVE button moves through
     * goToNextState; any other state is replayed to IDLE, even when it is already IDLE.
     */
    private fun goToIdle(viewState: AlarmButtonState, view: LottieAnimationView, buttonSelected: AlarmSelectedButton) = if (viewState == AlarmButtonState.ACTIVE) {
        goToNextState(viewState, view, buttonSelected)
    } else {
        animateView(view, AlarmButtonState.IDLE, buttonSelected)
        AlarmButtonState.IDLE
    }

    /**
     * Unlike goToState, this always replays the ACTIVATING segment, even for a button that is
     * already ACTIVATING.
     */
    private fun goToLoading(view: LottieAnimationView, buttonSelected: AlarmSelectedButton) = AlarmButtonState.ACTIVATING
            .also { animateView(view, it, buttonSelected) }

    /**
     * An already ACTIVE button is not animated again, so repeated status emissions do not restart
     * its animation.
     */
    private fun goToActiveState(viewState: AlarmButtonState, view: LottieAnimationView, buttonSelected: AlarmSelectedButton) = if (viewState == AlarmButtonState.ACTIVE) {
        viewState
    } else {
        animateView(view, AlarmButtonState.ACTIVE, buttonSelected)
        AlarmButtonState.ACTIVE
    }

    /**
     * Animates only when the state actually changes and returns the state that was reached.
     */
    private fun goToState(currentState: AlarmButtonState, targetState: AlarmButtonState, view: LottieAnimationView, buttonSelected: AlarmSelectedButton) = if (currentState == targetState) {
        currentState
    } else {
        animateView(view, targetState, buttonSelected)
        targetState
    }

    /**
     * The next state comes from AlarmButtonState.nextState(), and its frame segment is played.
     */
    private fun goToNextState(viewState: AlarmButtonState, view: LottieAnimationView, buttonSelected: AlarmSelectedButton) = viewState.nextState().also { nextState ->
        animateView(view, nextState, buttonSelected)
    }

    /**
     * Earlier listeners are removed first, so only the newest animation's end callback can swap a
     * label. A superseded ACTIVE animation cannot flip text after the button has moved on. With a
     * null view nothing plays, but a DEACTIVATING state still restores the label.
     */
    private fun animateView(animationView: LottieAnimationView?, state: AlarmButtonState, buttonSelected: AlarmSelectedButton) {
        animationView?.removeAllAnimatorListeners()
        animationView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // Swap the button label once the button reaches its active state
                if (state == AlarmButtonState.ACTIVE) {
                    when (buttonSelected) {
                        AlarmSelectedButton.ACTIVATED -> doTextTransition(itemView.findViewById<AppCompatTextView>(R.id.activatedText), itemView.findViewById(R.id.activatingText))
                        AlarmSelectedButton.DEACTIVATED -> doTextTransition(itemView.findViewById<AppCompatTextView>(R.id.deactivatedText), itemView.findViewById(R.id.deactivatingText))
                        AlarmSelectedButton.PARTIAL -> doTextTransition(itemView.findViewById<AppCompatTextView>(R.id.partialActivatedText), itemView.findViewById(R.id.partialText))
                        else -> Unit
                    }
                }
            }
        })
        // Leaving the active state puts the "before" label back at once.
        if (state == AlarmButtonState.DEACTIVATING) when (buttonSelected) {
            AlarmSelectedButton.ACTIVATED -> restoreActivatedButton()
            AlarmSelectedButton.DEACTIVATED -> restoreDeactivatedButton()
            AlarmSelectedButton.PARTIAL -> restorePartialButton()
        }
        // Playback is limited to the frame segment that the state defines, so each state plays
        // only its own part of the Lottie file.
        animationView?.setMinAndMaxFrame(state.getStartFrame(), state.getEndFrame())
        animationView?.playAnimation()
    }

    /**
     * Only two transitions matter. When the stream reports CONNECTING while this row is
     * DISCONNECTED, the row starts its own connect, which shows loading. When the stream reports
     * DISCONNECTED while this row is CONNECTED or CONNECTING, the disconnected view is shown.
     * Every other pair is ignored.
     */
    private fun checkAlarmConnection(alarmCentral: AlarmCentral, context: Context) {
        connectionStatusDisposable?.dispose()
        connectionStatusDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).connectionStateSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (alarmConnectionState == AlarmConnectionState.DISCONNECTED && it == AlarmConnectionState.CONNECTING) {
                                connectToAlarmCentral(alarmCentral, context)
                            }

                            if ((alarmConnectionState == AlarmConnectionState.CONNECTED || alarmConnectionState == AlarmConnectionState.CONNECTING) &&
                                    it == AlarmConnectionState.DISCONNECTED) {
                                onConnectionError()
                            }
                        },
                        {
                            // A stream error ends this observer. Only an AlarmException passes its
                            // message; any other error shows the generic text.
                            connectionStatusDisposable?.dispose()
                            onConnectionError((it as? AlarmException)?.message)
                            it.printStackTrace()
                        })
    }

    private fun connectToAlarmCentral(alarmCentral: AlarmCentral, context: Context) {
        // Clearing expectedState stops a status from the new connection being judged against a
        // request made before it.
        expectedState = null
        showLoading()
        connectionDisposable?.dispose()
        alarmStatusDisposable?.dispose()
        connectionDisposable?.dispose()
        // Set before subscribing, so a DISCONNECTED emission seen by checkAlarmConnection during
        // the attempt counts as a failure.
        alarmConnectionState = AlarmConnectionState.CONNECTING

        connectionDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).connect(alarmCentral, context.getAndroidDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // The connect result is a Boolean. true shows the controls, marks the
                            // row CONNECTED and fetches the status; false shows the disconnected
                            // view with the no-connection text.
                            connectionDisposable?.dispose()
                            if (reportReconnectionToAnalytics) {
                                // Logs the Boolean outcome of a reconnect tap only once, because
                                // the flag is cleared right after.
                                AnalyticsHelper.alarmReconnect(it)
                                reportReconnectionToAnalytics = false
                            }
                            if (it) {
                                showAlarmControlLayout()
                                alarmConnectionState = AlarmConnectionState.CONNECTED
                                refreshState()
                            } else {
                                onConnectionError(context.getString(R.string.no_alarm_central_connection))
                            }
                        },
                        {
                            connectionDisposable?.dispose()
                            onConnectionError((it as? AlarmException)?.message)
                            it.printStackTrace()
                        }
                )
    }

    /**
     * Replaces any earlier status observer. skip(1) drops the stream's first emission, which
     * refreshState has already applied from getStatusNow. Null emissions are ignored, and an error
     * switches the row to the disconnected view.
     */
    private fun observeStatus(alarmCentral: AlarmCentral) {
        alarmStatusDisposable?.dispose()
        alarmStatusDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).alarmStatus
                .subscribeOn(Schedulers.io())
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ alarmCentral ->
                    alarmCentral?.also { stateReceived(it) }
                }, {
                    onConnectionError((it as? AlarmException)?.message)
                    Timber.tag("StatusObservable").e(it, it.localizedMessage)
                })
    }

    /**
     * The status emitted by statusNow is applied (the manager's central, which may be another copy
     * than the held one) before observeStatus subscribes, which matters because that stream skips
     * its first emission.
     */
    private fun refreshState() {
        alarmCentral?.also { alarmCentral ->
            refreshAlarmStatusDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).getStatusNow()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // The one-shot fetch disposes itself on either result before
                                // anything else runs.
                                refreshAlarmStatusDisposable?.dispose()
                                stateReceived(it)
                                // Subscribing only after the snapshot is applied means
                                // stateReceived runs for the snapshot first and then only for
                                // later changes.
                                observeStatus(alarmCentral)
                            },
                            {
                                refreshAlarmStatusDisposable?.dispose()
                                onConnectionError((it as? AlarmException)?.message)
                                Timber.tag("AlarmStatus").e(it, it.localizedMessage)
                            }
                    )
        }
    }

    /**
     * Statuses are checked in the order partial, activated, deactivated. Example: a status with
     * both isPartial and isActivated true shows as PARTIAL. A status with none of the three flags
     * is shown as deactivated, and a null status changes nothing. Because every branch assigns
     * currentStatus, the non-null assertion below always holds.
     */
    private fun stateReceived(alarmCentral: AlarmCentral) {
        alarmCentral.status?.also { status ->
            var currentStatus: AlarmStatus? = null

            status.takeIf { it.isPartial }?.also {
                currentStatus = PARTIAL
                setAlarmPartialState()
            } ?: status.takeIf { it.isActivated }?.also {
                currentStatus = ACTIVE
                setAlarmActivatedState()
            } ?: status.takeIf { it.isDeactivated }?.also {
                currentStatus = DEACTIVATED
                setAlarmDeactivatedState()
            } ?: run {
                currentStatus = DEACTIVATED
                setAlarmDeactivatedState()
            }

            // A pending request is compared with what the central reports. Example: expected
            // ACTIVE but got PARTIAL logs alarmActivated(false) and calls onSendCommandError. The
            // request is then cleared, so only the first status after a command is judged.
            expectedState?.also {
                logStateToAnalytics(currentStatus!!, it)
                if (currentStatus != expectedState) {
                    alarmCentralListener?.onSendCommandError()
                }
                if (currentStatus == AlarmStatus.DEACTIVATED) {
                    itemView.findViewById<LinearLayout>(R.id.alarmTriggeredContainer).visibility = View.GONE
                }
                expectedState = null
            } ?: run {
                updateAlarmTriggeredBadge(status.isInAlarm, alarmCentral.getSectorsInAlarm())
            }
        }
    }

    /**
     * The analytics event is chosen by the expected status, and the flag tells whether the central
     * reached it. Example: expected PARTIAL but got PARTIAL gives alarmPartiallyActivated(true).
     */
    private fun logStateToAnalytics(currentStatus: AlarmStatus, expectedStatus: AlarmStatus) {
        val isStateCorrect = currentStatus == expectedStatus
        when (expectedStatus) {
            ACTIVE -> AnalyticsHelper.alarmActivated(isStateCorrect)
            DEACTIVATED -> AnalyticsHelper.alarmDeactivated(isStateCorrect)
            PARTIAL -> AnalyticsHelper.alarmPartiallyActivated(isStateCorrect)
        }
    }

    /**
     * The badge text is rebuilt only when the badge is shown.
     */
    private fun updateAlarmTriggeredBadge(isAlarmTriggered: Boolean, sectorsInAlarm: List<Sector>) = with(itemView) {
        if (isAlarmTriggered) {
            findViewById<LinearLayout>(R.id.alarmTriggeredContainer).visibility = View.VISIBLE

            findViewById<TextView>(R.id.alarmTriggeredTextView).text = buildTriggeredMessage(context, sectorsInAlarm)
        } else {
            findViewById<LinearLayout>(R.id.alarmTriggeredContainer).visibility = View.GONE
        }
    }

    /**
     * Zero sectors give the generic triggered text and one sector gives a text with its name. Two
     * or more give the multiple-sectors text without names. Example: a single sector named
     * "Garage" fills sector_triggered with "Garage".
     */
    private fun buildTriggeredMessage(context: Context, sectorsInAlarm: List<Sector>): String {
        val singleSectorName = sectorsInAlarm.firstOrNull()?.name

        return when (sectorsInAlarm.size) {
            0 -> context.getString(R.string.alarm_triggered)
            1 -> context.getString(R.string.sector_triggered, singleSectorName)
            else -> context.getString(R.string.multiple_sectors_triggered)
        }
    }

    /**
     * The fetched status goes to CheckBreachedAndActivateAlarmConsumer, which offers open or
     * bypassed sectors for bypass or else arms. A failure sends no command and only refreshes,
     * which moves the buttons out of ACTIVATING.
     */
    private fun checkBreachedAndActivateAlarm(finalState: AlarmState) {
        alarmCentral?.also { alarmCentral ->
            checkAlarmStatusDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).getStatusNow()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            CheckBreachedAndActivateAlarmConsumer(alarmCentral, this, finalState),
                            {
                                checkAlarmStatusDisposable?.dispose()
                                refreshState()
                                Timber.tag("AlarmStatus").e(it, it.localizedMessage)
                            }
                    )
        }
    }

    /**
     * The sectors to bypass are the set union of open and already bypassed sectors: open ones
     * first, duplicates dropped by equality. Confirming sends a partial or a full arm with bypass
     * according to finalState. Cancelling clears expectedState before refreshing, so the buttons
     * leave ACTIVATING without reporting a command error.
     */
    internal fun showBypassDialog(openSectors: List<Sector>, bypassedSectors: List<Sector>, manualBypassedSectors: List<Sector>, finalState: AlarmState) {
        alarmCentral?.also {
            val sectorMessage = buildBypassSectorsMessage(openSectors, bypassedSectors, manualBypassedSectors)
            val sectorsForBypass = openSectors.union(bypassedSectors).toList()
            DialogHelper.createCustomDialog(
                    itemView.context,
                    R.string.bypass_title,
                    sectorMessage,
                    R.string.yes,
                    R.string.cancel,
                    {
                        if (finalState == AlarmState.PARTIAL) partialWithBypass(sectorsForBypass) else activateWithBypass(sectorsForBypass)
                    },
                    {
                        expectedState = null
                        refreshState()
                    }
            ).show()
        }
    }

    /**
     * Each sector is shown by its friendlyName when that is not blank and its trimmed form differs
     * from name; otherwise by name. Example: friendlyName "Kitchen" and name "Z3" show "Kitchen",
     * while friendlyName " Z3 " shows "Z3". Names are sorted ignoring case and joined with ", ".
     * The confirmation text comes first, followed by each list only when that list is not empty.
     */
    private fun buildBypassSectorsMessage(openSectors: List<Sector>, bypassedSectors: List<Sector>?, manualBypassedSectors: List<Sector>): String {
        val context = itemView.context
        val violatedSectors = openSectors.map { if(it.friendlyName.isNullOrBlank()) {it.name} else {if(it.friendlyName?.trim() != it.name) it.friendlyName else it.name} }.sortedBy { it?.toLowerCase() }.joinToString()
        val allBypassedSectors = bypassedSectors?.map { if(it.friendlyName.isNullOrBlank()) {it.name} else {if(it.friendlyName?.trim() != it.name) it.friendlyName else it.name} }?.sortedBy { it?.toLowerCase() }?.joinToString()

        var sectorMessage = context.getString(R.string.bypass_message_confirmation)

        if (openSectors.isNotEmpty()) {
            sectorMessage += context.getString(R.string.bypass_violated_sectors_message, violatedSectors)
        }

        if (bypassedSectors?.isNotEmpty() == true) {
            sectorMessage += context.getString(R.string.bypass_bypassed_sectors_message, allBypassedSectors)
        }

        return sectorMessage
    }

    /**
     * Runs bypassZones and then the partial arm, with 200 ms before and after the arm command; the
     * bypass result itself is not used. A bypass error skips arming and goes straight to the error
     * branch. delay moves emissions to RxJava's computation scheduler, so the last observeOn
     * brings the callbacks back to the main thread.
     */
    internal fun partialWithBypass(openSectors: List<Sector>) {
        Timber.tag("AlarmCentralControl").d("partialWithBypass")
        alarmCentral?.also { alarmCentral ->
            partialAlarmDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).bypassZones(alarmCentral, openSectors)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .delay(200, TimeUnit.MILLISECONDS)
                    .flatMap { AlarmHelper.getAlarmManagerFor(alarmCentral).activatePartiallyAlarm(alarmCentral) }
                    .delay(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // Success and failure both end in refreshState, which moves the
                                // buttons out of ACTIVATING from the status the central reports.
                                partialAlarmDisposable?.dispose()
                                refreshState()
                            },
                            {
                                partialAlarmDisposable?.dispose()
                                alarmCentralListener?.onSendCommandError(it.localizedMessage)
                                refreshState()
                            }
                    )
        }
    }

    /**
     * Same sequence as partialWithBypass, but with a full arm, a 100 ms gap and no wait after the
     * arm command.
     */
    internal fun activateWithBypass(openSectors: List<Sector>) {
        Timber.tag("AlarmCentralControl").d("activateWithBypass")
        alarmCentral?.also { alarmCentral ->
            activateAlarmDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).bypassZones(alarmCentral, openSectors)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .delay(100, TimeUnit.MILLISECONDS)
                    .flatMap { AlarmHelper.getAlarmManagerFor(alarmCentral).activateAlarm(alarmCentral) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                activateAlarmDisposable?.dispose()
                                refreshState()
                            },
                            {
                                activateAlarmDisposable?.dispose()
                                alarmCentralListener?.onSendCommandError(it.localizedMessage)
                                refreshState()
                            }
                    )
        }
    }

    /**
     * Arms with no bypass step. The failure message is passed to the listener, and a refresh
     * follows either way.
     */
    internal fun activateAlarm() {
        Timber.tag("AlarmCentralControl").d("activateAlarm")
        alarmCentral?.also { alarmCentral ->
            activateAlarmDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).activateAlarm(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                activateAlarmDisposable?.dispose()
                                refreshState()
                            },
                            {
                                activateAlarmDisposable?.dispose()
                                alarmCentralListener?.onSendCommandError(it.localizedMessage)
                                refreshState()
                            }
                    )
        }
    }

    /**
     * Disarms and then refreshes. stateReceived compares the result with the DEACTIVATED request
     * set by deactivateAlarmRequested.
     */
    private fun deactivateAlarm() {
        Timber.tag("AlarmCentralControl").d("deactivateAlarm")
        alarmCentral?.also { alarmCentral ->
            deactivateAlarmDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).deactivateAlarm(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                deactivateAlarmDisposable?.dispose()
                                refreshState()
                            },
                            {
                                deactivateAlarmDisposable?.dispose()
                                alarmCentralListener?.onSendCommandError(it.localizedMessage)
                                refreshState()
                            }
                    )
        }
    }

    /**
     * Partial arm with no bypass step, handled the same way as activateAlarm.
     */
    internal fun partialAlarm() {
        Timber.tag("AlarmCentralControl").d("partialAlarm")
        alarmCentral?.also { alarmCentral ->
            partialAlarmDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).activatePartiallyAlarm(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                partialAlarmDisposable?.dispose()
                                refreshState()
                            },
                            {
                                partialAlarmDisposable?.dispose()
                                alarmCentralListener?.onSendCommandError(it.localizedMessage)
                                refreshState()
                            }
                    )
        }
    }

    /**
     * Reached from the panic dialog's positive choice. No expectedState is set here, so the
     * refreshed status only updates the buttons and the badge.
     */
    private fun activatePanic() {
        Timber.tag("AlarmCentralControl").d("activatePanic")
        alarmCentral?.also { alarmCentral ->
            activatePanicDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).activatePanic(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                activatePanicDisposable?.dispose()
                                refreshState()
                            },
                            {
                                activatePanicDisposable?.dispose()
                               alarmCentralListener?.onSendCommandError(it.localizedMessage)
                                refreshState()
                            }
                    )
        }
    }

    /**
     * Same flow as activatePanic, but a failure calls onSendCommandError with no message.
     */
    private fun activateSilentPanic() {
        Timber.tag("AlarmCentralControl").d("activateSilentPanic")
        alarmCentral?.also { alarmCentral ->
            activateSilentPanicDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).activateSilentPanic(alarmCentral)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        activateSilentPanicDisposable?.dispose()
                        refreshState()
                    },
                    {
                        activateSilentPanicDisposable?.dispose()
                        alarmCentralListener?.onSendCommandError()
                        refreshState()
                    }
                )
        }
    }

    /**
     * Sends deactivateAlarm, then a second deactivateAlarm after the first emits, so a failure in
     * the first skips the second. Only on success does the row hide the spinner and return to the
     * control layout; a failure only refreshes.
     */
    private fun turnOffPanicMode() {
        Timber.tag("AlarmCentralControl").d("turnOffPanicMode")
        alarmCentral?.also { alarmCentral ->
            deactivateAlarmDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).deactivateAlarm(alarmCentral)
                .flatMap { AlarmHelper.getAlarmManagerFor(alarmCentral).deactivateAlarm(alarmCentral) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        deactivateAlarmDisposable?.dispose()
                        hideDeactivateAlarmLoading()
                        showAlarmControlLayout()
                        refreshState()
                    },
                    {
                        deactivateAlarmDisposable?.dispose()
                        refreshState()
                    }
                )
        }
    }

    /**
     * Setting DISCONNECTED lets checkAlarmConnection react to the stream's next CONNECTING
     * emission by reconnecting. A pending reconnect tap is logged as failed.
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
     * Cross-fades two labels over ANIMATION_DURATION. Running fades are cancelled first; their
     * cancel listeners snap alpha to the end value. The outgoing label then fades to 0 and becomes
     * INVISIBLE, while the incoming label starts at alpha 0, becomes VISIBLE when its fade starts,
     * and fades to 1.
     */
    internal fun doTextTransition(visibleText: TextView, invisibleText: TextView) {
        clearPreviousAnimations(visibleText, invisibleText)

        invisibleText.animate().alpha(ALPHA_INVISIBLE).setDuration(ANIMATION_DURATION)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        invisibleText.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        invisibleText.alpha = ALPHA_INVISIBLE
                    }
                })

        visibleText.alpha = ALPHA_INVISIBLE
        visibleText.animate().alpha(ALPHA_ENABLED)
                .setDuration(ANIMATION_DURATION)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        visibleText.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        visibleText.alpha = ALPHA_ENABLED
                    }
                })
    }

    /**
     * After cancelling, the first view is hidden and the second shown, which is the starting point
     * of a cross-fade from the second to the first.
     */
    private fun clearPreviousAnimations(firstView: View, secondView: View) {
        firstView.animate().cancel()
        secondView.animate().cancel()

        firstView.visibility = View.INVISIBLE
        secondView.visibility = View.VISIBLE
    }

    /**
     * Puts the "before" label back immediately. The activating text is shown with dimmed alpha
     * when the activate button is disabled, and the activated text is hidden at alpha 0.
     */
    private fun restoreActivatedButton() {
        itemView.findViewById<AppCompatTextView>(R.id.activatedText).apply {
            clearPreviousAnimations(this, itemView.findViewById(R.id.activatingText))

            itemView.findViewById<AppCompatTextView>(R.id.activatingText).alpha = if (activateViewDisabled) ALPHA_DISABLED else ALPHA_ENABLED
            this.alpha = ALPHA_INVISIBLE
        }
    }

    /**
     * The deactivate button has no disabled flag, so its label always comes back at full alpha.
     */
    private fun restoreDeactivatedButton() {
        itemView.findViewById<AppCompatTextView>(R.id.deactivatedText).apply {
            clearPreviousAnimations(this, itemView.findViewById(R.id.deactivatingText))

            itemView.findViewById<AppCompatTextView>(R.id.deactivatingText).alpha = ALPHA_ENABLED
            this.alpha = ALPHA_INVISIBLE
        }
    }

    /**
     * Same as restoreActivatedButton, dimmed according to partialViewDisabled.
     */
    private fun restorePartialButton() {
        itemView.findViewById<AppCompatTextView>(R.id.partialActivatedText).apply {
            clearPreviousAnimations(this, itemView.findViewById(R.id.partialText))

            itemView.findViewById<AppCompatTextView>(R.id.partialText).alpha = if (partialViewDisabled) ALPHA_DISABLED else ALPHA_ENABLED
            alpha = ALPHA_INVISIBLE
        }
    }

    /**
     * Used when the row shows the disconnected view and on unbind, so a reused or reconnected row
     * never keeps an "after" label.
     */
    private fun restoreAlarmButtonsText() {
        restoreActivatedButton()
        restoreDeactivatedButton()
        restorePartialButton()
    }

    /**
     * Disposes all ten subscriptions, so no callback updates the views after the holder is
     * unbound. The button states and alarmCentral are kept; the next setup builds a new popup
     * menu.
     */
    override fun unbind() {
        popupMenu?.menu?.close()
        popupMenu?.dismiss()
        popupMenu = null
        connectionDisposable?.dispose()
        connectionStatusDisposable?.dispose()
        refreshAlarmStatusDisposable?.dispose()
        checkAlarmStatusDisposable?.dispose()
        activatePanicDisposable?.dispose()
        activateSilentPanicDisposable?.dispose()
        alarmStatusDisposable?.dispose()
        activateAlarmDisposable?.dispose()
        deactivateAlarmDisposable?.dispose()
        partialAlarmDisposable?.dispose()
        restoreAlarmButtonsText()
    }

    /**
     * Unlike unbind, this keeps popupMenu, so the options button can still open it.
     */
    override fun dismissMenu() {
        popupMenu?.menu?.close()
        popupMenu?.dismiss()
    }

    override fun onDetach() {
        wasDetached = true
    }

    /**
     * Labels change only in an animation end callback, so after a detach each ACTIVE button has
     * its "after" label faded in again.
     */
    override fun onAttach() {
        if (wasDetached) {
            if (activateViewState == AlarmButtonState.ACTIVE) {
                doTextTransition(itemView.findViewById<AppCompatTextView>(R.id.activatedText), itemView.findViewById(R.id.activatingText))
            }
            if (deactivateViewState == AlarmButtonState.ACTIVE) {
                doTextTransition(itemView.findViewById<AppCompatTextView>(R.id.deactivatedText), itemView.findViewById(R.id.deactivatingText))
            }
            if (partialViewState == AlarmButtonState.ACTIVE) {
                doTextTransition(itemView.findViewById<AppCompatTextView>(R.id.partialActivatedText), itemView.findViewById(R.id.partialText))
            }
        }
    }
}
