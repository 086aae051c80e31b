/*
 * Binds one alarm partition row to the live state of its alarm device, which is looked up by MAC
 * address. bind stores the item, disposes earlier subscriptions, resets the three Lottie buttons
 * and subscribes to the device's connection state. On CONNECTED it enables the buttons, shows the
 * current partition state and follows status updates; any other state drops the status
 * subscription and dims the buttons. activeState and loadingState record which button shows the
 * activated or looping loading frames, and a pending operation from runActivationLoading keeps
 * status updates from repainting until stopActivationLoading clears it.
 */
package br.com.pelretra.guardianrefactor.modules.partitions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState
import br.com.pelretra.guardianrefactor.databinding.ItemPartitionBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.enums.AlarmButtonState
import br.com.pelretra.guardianrefactor.utils.extensions.cancelCurrentAnimation
import br.com.pelretra.guardianrefactor.utils.extensions.runAnimation
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class PartitionViewHolder(
    val binding: ItemPartitionBinding,
    val callback: (Int, AlarmDevice.AlarmOperation) -> Unit,
    val listener: PartitionListener
) : RecyclerView.ViewHolder(binding.root), Unbindable {
    private lateinit var partitionItem: PartitionItem
    private var connectionDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null

    /**
     * State whose button currently shows the ACTIVATED frames, or null when none does; incoming
     * statuses equal to it are ignored.
     */
    private var activeState: AlarmState? = null
    /**
     * State whose button is looping the LOADING animation; it is reset to the idle frame once a
     * different state becomes active.
     */
    private var loadingState: AlarmState? = null
    /**
     * Non-null while an operation is waiting for the device; it is copied from the item in bind so
     * a recycled row keeps showing its loading button.
     */
    private var isProcessingActivation: AlarmDevice.AlarmOperation? = null
    private var animateWhenConnected = false

    /**
     * Looked up again on every access and may be null, so each use is null-safe; reading it before
     * bind sets the lateinit item throws UninitializedPropertyAccessException.
     */
    private val alarmDevice get() = AlarmManager.getAlarmDeviceByMAC(partitionItem.macAddress)

    fun bind(item: PartitionItem) = with(binding) {
        partitionItem = item
        // Subscriptions left from the previous item are disposed first, so they cannot drive this
        // row's views.
        releaseResources()
        resetButtons()
        activeState = null
        loadingState = null
        isProcessingActivation = partitionItem.isProcessingActivation
        setupNames()
        setupObservers()

        // Content ids use the 1-based position, so adapter position 0 gives "1".
        ContentDescriptionValues.setContentId(activateView, "ACTIVATE_PARTITION", (absoluteAdapterPosition + 1).toString())
        ContentDescriptionValues.setContentId(deactivateView, "DEACTIVATE_PARTITION", (absoluteAdapterPosition + 1).toString())
        ContentDescriptionValues.setContentId(partialView, "PARTIAL_PARTITION", (absoluteAdapterPosition + 1).toString())
        ContentDescriptionValues.setContentId(icMenu, "POPUP_MENU", (absoluteAdapterPosition + 1).toString())
    }

    fun updateName() {
        setupNames()
    }

    fun runActivationLoading(operation: AlarmDevice.AlarmOperation) {
        isProcessingActivation = operation
        setupLoadingAnimation(operation)
    }

    fun stopActivationLoading() {
        isProcessingActivation = null
        val status = alarmDevice?.getPartitionStateByPosition(partitionItem.index)
        if (status != null) {
            setStatusToActivated(status, true)
        }
    }

    private fun setupNames() = with(binding) {
        val name = partitionItem.name
        val friendlyName = partitionItem.friendlyName

        // Example: name "P1" with friendly name "Garage" shows "Garage" and a visible "(P1)"; with
        // an empty friendly name the main text is "P1" and the parenthesised name is hidden.
        nameTextView.text = "($name)"
        nameTextView.visibility =
            if (friendlyName.isNotEmpty() && partitionItem.friendlyName != name) View.VISIBLE else View.GONE

        friendlyNameTextView.text = if (partitionItem.friendlyName.isNotEmpty()) partitionItem.friendlyName else name
    }

    private fun setupObservers() {
        // The connection stream is subscribed on the io scheduler but delivered on the main thread
        // because the handler changes views; with no device found, nothing is subscribed.
        connectionDisposable = alarmDevice?.connectionState?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe { state ->
            setupViewVisibility(state)
        }
    }

    private fun setupViewVisibility(connectionState: AlarmConnectionState) {
        if (connectionState == AlarmConnectionState.CONNECTED) {
            setupConnectedStatus()
        } else {
            setupDisconnectedStatus()
        }
    }

    private fun setupConnectedStatus() {
        enableButtons()
        setupButtonsState()
        setupClickListeners()
        // Each emission re-reads this partition's state by index instead of using the emitted
        // value.
        statusDisposable = alarmDevice?.alarmDeviceStatus?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            alarmDevice?.let { setupPartitionStatus(it.getPartitionStateByPosition(partitionItem.index)) }
        }
    }

    private fun setupPartitionStatus(partitionStatus: AlarmState?) {
        // Repeated states are skipped, and so is every update while an operation is pending, so
        // the loading animation is not overwritten.
        if (partitionStatus == null || activeState == partitionStatus) return
        if (isProcessingActivation != null) return
        setStatusToActivated(partitionStatus, true)
    }

    /**
     * Order matters: the old active button plays DEACTIVATING, a stale loading button is frozen on
     * its idle frame, and then the new button is shown. Example: from DEACTIVATED to ACTIVATED,
     * the deactivate button animates out, the activate button animates in, and the click rules for
     * ACTIVATED apply.
     */
    private fun setStatusToActivated(partitionState: AlarmState, withAnimation: Boolean = false) {
        val button = getViewByStatus(partitionState)

        if (activeState != null && activeState != partitionState) { setupDeactivatingAnimation(activeState) }
        if (loadingState != null && loadingState != partitionState) {
            setButtonFrame(getViewByStatus(loadingState!!), AlarmButtonState.IDLE)
            loadingState = null
        }

        if (withAnimation) {
            runButtonAnimation(button, AlarmButtonState.ACTIVATED)
        } else {
            setButtonFrame(button, AlarmButtonState.ACTIVATED)
        }

        activeState = partitionState
        setAlarmButtonsAction(partitionState)
    }

    private fun setupDeactivatingAnimation(status: AlarmState?) {
        if (status == null) return
        val button = getViewByStatus(status)
        runButtonAnimation(button, AlarmButtonState.DEACTIVATING)
        activeState = null
    }

    /**
     * Any state other than ACTIVATED or DEACTIVATED, such as STAY or PARTIAL, maps to the partial
     * button.
     */
    private fun getViewByStatus(status: AlarmState): LottieAnimationView {
        return when(status) {
            AlarmState.ACTIVATED -> binding.activateView
            AlarmState.DEACTIVATED -> binding.deactivateView
            else -> binding.partialView
        }
    }

    private fun setupClickListeners() = with(binding) {
        icMenu.setOnClickListener {
            listener.onEditNameClicked(partitionItem)
        }
    }

    /**
     * A pending operation takes priority; otherwise the current state is set directly on its last
     * frame, because this is the first paint after connecting.
     */
    private fun setupButtonsState() {
        if (isProcessingActivation != null) {
            setupLoadingAnimation(isProcessingActivation!!)
            return
        }
        val status = alarmDevice?.getPartitionStateByPosition(partitionItem.index) ?: return

        setStatusToActivated(status, false)
        animateWhenConnected = false
    }

    /**
     * Only the buttons are dimmed; activeState and the frames stay as they are, so reconnecting
     * repaints from them.
     */
    private fun setupDisconnectedStatus() {
        statusDisposable?.dispose()
        disableButtons()
    }

    private fun enableButtons() = with(binding) {
        activateView.alpha = ALPHA_ENABLED
        deactivateView.alpha = ALPHA_ENABLED
        // The partial button stays dimmed when the partition does not support stay mode.
        partialView.alpha = if(partitionItem.supportStayMode) ALPHA_ENABLED else ALPHA_DISABLED
        enableView(nameTextView, true)
        enableView(icMenu, true)
    }

    private fun disableButtons() = with(binding) {
        disableLottieButton(activateView)
        disableLottieButton(deactivateView)
        disableLottieButton(partialView)
        enableView(nameTextView, false)
        enableView(icMenu, false)
    }

    private fun enableView(view: View, enable: Boolean) {
        view.isEnabled = enable
        view.alpha = if (enable) ALPHA_ENABLED else ALPHA_DISABLED
    }

    /**
     * The button is disabled by removing its listener and dimming it; isEnabled is left unchanged.
     */
    private fun disableLottieButton(view: LottieAnimationView) {
        view.setOnClickListener(null)
        view.alpha = ALPHA_DISABLED
    }

    /**
     * Operations with no matching button return from the whole function without changing any
     * state.
     */
    private fun setupLoadingAnimation(operation: AlarmDevice.AlarmOperation): Unit = with(binding) {
        val (status, button) = when(operation) {
            AlarmDevice.AlarmOperation.ACTIVATE -> Pair(AlarmState.ACTIVATED, activateView)
            AlarmDevice.AlarmOperation.DEACTIVATE -> Pair(AlarmState.DEACTIVATED, deactivateView)
            AlarmDevice.AlarmOperation.PARTIAL -> Pair(AlarmState.PARTIAL, partialView)
            else -> return
        }

        if (status == null || button == null) return
        // An earlier loading button returns to its first frame and the active button animates out.
        // Then every click is removed so no second command can be sent while this one is pending.
        if (loadingState != null) resetAnimation(getViewByStatus(loadingState!!))
        setupDeactivatingAnimation(activeState)
        loadingState = status
        runButtonAnimation(button, AlarmButtonState.LOADING, true)
        disableAlarmButtonsAction()
    }

    /**
     * ACTIVATED allows only deactivate, with partial dimmed; DEACTIVATED allows activate,
     * deactivate and partial when stay mode is supported. STAY allows activate and deactivate, and
     * shows partial at full alpha but not clickable. Other states leave the listeners untouched.
     */
    private fun setAlarmButtonsAction(state: AlarmState) = with(binding) {
        when(state) {
            AlarmState.ACTIVATED -> {
                activateView.setOnClickListener(null)
                setDeactivateClick()
                setPartialClick(state)
            }
            AlarmState.DEACTIVATED -> {
                setActivateClick()
                setDeactivateClick()
                setPartialClick(state)
            }
            AlarmState.STAY -> {
                setActivateClick()
                setDeactivateClick()
                partialView.setOnClickListener(null)
                partialView.alpha = ALPHA_ENABLED
            }
            else -> Unit
        }
    }

    private fun setActivateClick() {
        binding.activateView.setOnClickListener {
            callback(partitionItem.index, AlarmDevice.AlarmOperation.ACTIVATE)
        }
    }

    private fun setDeactivateClick() {
        binding.deactivateView.setOnClickListener {
            callback(partitionItem.index, AlarmDevice.AlarmOperation.DEACTIVATE)
        }
    }

    /**
     * Partial can be tapped only when stay mode is supported and the partition is DEACTIVATED.
     */
    private fun setPartialClick(state: AlarmState) {
        binding.partialView.also { partialButton ->
            if (partitionItem.supportStayMode && state == AlarmState.DEACTIVATED) {
                partialButton.alpha = ALPHA_ENABLED
                partialButton.setOnClickListener {
                    callback(partitionItem.index, AlarmDevice.AlarmOperation.PARTIAL)
                }
            } else {
                partialButton.alpha = ALPHA_DISABLED
                partialButton.setOnClickListener(null)
            }
        }
    }

    private fun disableAlarmButtonsAction() = with(binding) {
        activateView.setOnClickListener(null)
        deactivateView.setOnClickListener(null)
        partialView.setOnClickListener(null)
    }

    private fun resetButtons() = with(binding) {
        resetAnimation(activateView)
        resetAnimation(deactivateView)
        resetAnimation(partialView)
    }

    /**
     * Jumps to the last frame of the state's interval without playing it.
     */
    private fun setButtonFrame(button: LottieAnimationView, state: AlarmButtonState) {
        val (min, max) = state.getFramesInterval()
        button.cancelCurrentAnimation()
        button.setMinAndMaxFrame(min, max)
        button.setFrame(max)
    }

    /**
     * Plays the state's frame interval from its first frame; loop restarts it endlessly, which is
     * used for LOADING.
     */
    private fun runButtonAnimation(
        button: LottieAnimationView,
        state: AlarmButtonState,
        loop: Boolean = false
    ) {
        val (min, max) = state.getFramesInterval()
        button.cancelCurrentAnimation()

        if (loop) {
            button.repeatMode = LottieDrawable.RESTART
            button.repeatCount = LottieDrawable.INFINITE
        } else {
            button.repeatCount = 0
        }

        button.setMinAndMaxFrame(min, max)
        button.setFrame(min)
        button.runAnimation()
    }

    /**
     * repeatCount is set to 0 so an endless loading loop stops; the full frame range is restored
     * and the first frame shown.
     */
    private fun resetAnimation(view: LottieAnimationView) {
        val (min, max) = AlarmButtonState.getFramesRange()
        view.repeatCount = 0
        view.cancelCurrentAnimation()
        view.setMinAndMaxFrame(min, max)
        view.setFrame(min)
    }

    override fun unbind() {
        releaseResources()
    }

    /**
     * The fields are nulled after disposing so the next bind starts without stale handles.
     */
    private fun releaseResources() {
        connectionDisposable?.dispose()
        statusDisposable?.dispose()
        connectionDisposable = null
        statusDisposable = null
    }

    companion object {
        /**
         * Alpha for enabled views; disabled views use half opacity.
         */
        private const val ALPHA_ENABLED = 1f
        private const val ALPHA_DISABLED = 0.5f
    }
}
