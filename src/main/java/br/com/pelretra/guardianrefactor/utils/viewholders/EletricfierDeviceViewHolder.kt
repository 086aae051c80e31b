/*
 * Drives one dashboard card for a device combining an alarm panel and an eletricfier: it renders
 * connection state, activation buttons, the panic slider, status labels, the PGM list and an
 * overflow menu, and forwards user actions to an AlarmCardListener. bind stores the item's MAC, id
 * and in-flight operations, then subscribes to the device's connection state; each emission
 * chooses a layout, and on CONNECTED it also subscribes to status and PGM streams. The device
 * itself is never stored: every access looks it up in AlarmManager by MAC. Button visuals are
 * tracked through paired state fields, alarm and eletricfier, that record which button currently
 * shows as activated and which operation is pending. unbind disposes all subscriptions and clears
 * that state so a recycled holder starts empty.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmDevice.AlarmOperation
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.sdk.models.PanicState
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState
import br.com.pelretra.guardianrefactor.databinding.ItemEletricfierCardBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener.AlarmCardListener
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.EletricfierDeviceItem
import br.com.pelretra.guardianrefactor.modules.pgm.PgmListener
import br.com.pelretra.guardianrefactor.modules.pgm.PgmsListAdapter
import br.com.pelretra.guardianrefactor.utils.enums.AlarmButtonState
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.enums.PanicSeekBarProgress
import br.com.pelretra.guardianrefactor.utils.extensions.cancelCurrentAnimation
import br.com.pelretra.guardianrefactor.utils.extensions.runAnimation
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * ViewHolder for displaying an **Eletricfier device** and its controls.
 * This ViewHolder manages the layout and behavior for:
 * - General alarm activation/deactivation
 * - PGM switches
 * - Eletricfier activation/deactivation
 * - Panic functionality
 *
 * ## Functionality:
 * - Supports **dynamic UI updates** based on connection state and alarm status.
 * - Allows **sending commands** to the alarm device.
 * - Displays **connection, alarm state, warnings, and problems**.
 */
class EletricfierDeviceViewHolder(
    private val binding: ItemEletricfierCardBinding,
    private val cardListener: AlarmCardListener,
    groupNameCallback: (Int) -> Unit
) : PgmListener, BaseDeviceViewHolder(binding, binding.cardHeader, groupNameCallback) {
    
    /**
     * Present only while the PGM card is shown for a bound MAC. Cleared by clearPgmsAdapter, so
     * PGM emissions that arrive while it is null are dropped by the safe call.
     */
    private var dashboardPgmsListAdapter: PgmsListAdapter? = null
    /**
     * Alarm operation awaiting a result. While it is non-null, setupGeneralStatus ignores incoming
     * alarm status and setupButtonsState shows the loading animation instead.
     */
    private var alarmProcessingActivation: AlarmOperation? = null
    /**
     * Same role as alarmProcessingActivation, but for the eletricfier buttons only.
     */
    private var eletricfierProcessingActivation: AlarmOperation? = null
    /**
     * First value marks the triggered label as clickable and second is its text. Null means the
     * label is hidden.
     */
    private var alarmLabelState: Pair<Boolean, String>? = null
    /**
     * Set when the card passes through a connecting or reconnecting state, so the next CONNECTED
     * render animates the buttons instead of jumping to the final frame. Only releaseResources
     * resets it.
     */
    private var animateWhenConnected: Boolean = false
    /**
     * Key for every device lookup and listener callback. Most actions silently do nothing while it
     * is null.
     */
    private var macAddress: String? = null
    /**
     * Alarm state whose button currently shows activated. setGeneralStatusToActivated compares
     * against it to decide which button to animate off.
     */
    private var alarmState: AlarmState? = null
    /**
     * Eletricfier counterpart of alarmState.
     */
    private var eletricfierState: AlarmState? = null
    /**
     * Loading-state markers that are read here before animating. The code shown only ever assigns
     * null to them.
     */
    private var alarmLoadingState: AlarmState? = null
    private var eletricfierLoadingState: AlarmState? = null
    /**
     * Connection, status, PGM and retry-timer subscriptions. All four are disposed and nulled in
     * releaseResources.
     */
    private var connectionDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null
    private var pgmsDisposable: Disposable? = null
    /**
     * Copied from the item's showCardLoading. Each connection emission re-applies it to the header
     * spinner.
     */
    private var isSynchronizing = false
    private var popupMenu: PopupMenu? = null
    /**
     * Item id used by group, info, delete and PGM-expansion callbacks.
     */
    private var id: Int? = null
    
    /**
     * Resolved on every access rather than cached, so it is null when no MAC is bound or
     * AlarmManager has no device for that MAC.
     */
    private val eletricfierDevice: AlarmDevice?
        get() = macAddress?.let { AlarmManager.getAlarmDeviceByMAC(it) }
    
    /**
     * False while the device cannot be resolved.
     */
    private val inStayMode: Boolean
        get() =
            eletricfierDevice?.inStayMode ?: false
    
    /**
     * Defaults to true when the device cannot be resolved, so the partial button is not dimmed for
     * that reason alone.
     */
    private val supportsPartialMode: Boolean
        get() = eletricfierDevice?.supportsPartialMode ?: true
    
    /**
     * Binds the ViewHolder to an **EletricfierDeviceItem** and initializes UI components.
     *
     * @param item **EletricfierDeviceItem** containing device information.
     */
    fun bind(item: EletricfierDeviceItem) {
        // Drops the previous item's subscriptions and state first, so streams from an earlier
        // binding cannot update this recycled view.
        unbind()
        // These fields must be set before setupObservers and setupListeners, whose callbacks read
        // the MAC and the in-flight operations.
        this.macAddress = item.macAddress
        this.id = item.id
        this.eletricfierProcessingActivation = item.eletricfierProcessingActivation
        this.alarmProcessingActivation = item.isProcessingActivation
        this.isSynchronizing = item.showCardLoading
        // Puts every activation button back on the first frame of its range before any state is
        // applied.
        resetActivationButtons()
        setupPopupMenu()
        hideTriggeredLabels()
        setPgmExpandedVisibility(item.isPgmExpanded)
        // The connection callback is delivered on the main thread and drives most of the remaining
        // layout, including buttons, PGMs and labels.
        setupObservers()
        setupListeners()
        setupPanic(item.panicState)
        setupAlarmCardHeader(item)
    }
    
    /**
     * Starts the activation loading state for the **Eletricfier device**.
     *
     * @param operation **AlarmOperation** representing the activation type.
     */
    fun runActivationLoading(operation: AlarmOperation) {
        // Clears the triggered-label state before the loading animation starts.
        alarmLabelState = null
        // Runs before the in-flight operation is recorded. setupLoadingAnimation works from the
        // current state fields, not from the processing fields.
        setupLoadingAnimation(operation)
        when (operation) {
            // Eletricfier operations go to their own field. Every other operation, such as
            // ACTIVATE, DEACTIVATE or PARTIAL, is recorded as an alarm operation.
            AlarmOperation.ACTIVATE_ELETRICFIER,
            AlarmOperation.DEACTIVATE_ELETRICFIER -> {
                eletricfierProcessingActivation = operation
            }
            else -> alarmProcessingActivation = operation
        }
    }
    
    /**
     * Stops the activation loading state.
     */
    fun stopActivationLoading() {
        // The eletricfier branch returns early once its status is known, so a pending alarm
        // operation in the same call is left in place. If the eletricfier status is null, control
        // falls through to the alarm branch.
        if (eletricfierProcessingActivation != null) {
            eletricfierProcessingActivation = null
            eletricfierDevice
                ?.getEletricfierStatus
                ?.let {
                // Re-renders the device's current eletricfier status with animation. This replaces
                // the looping loading animation and restores click handlers.
                setGeneralStatusToActivated(it, true, true)
                return
            }
        }
        if (alarmProcessingActivation != null) {
            alarmProcessingActivation = null
            eletricfierDevice
                ?.getGeneralStatus
                ?.let {
                // The alarm group is restored the same way, using the general status.
                setGeneralStatusToActivated(it, true, false)
            }
        }
    }
    
    /**
     * Resets the **panic seek bar** to its default state.
     */
    fun setPanicToIdle() {
        // Animates the slider back to MIDDLE over 100 ms. Because onProgressChanged also fires for
        // these programmatic steps, reaching MIDDLE resets both panic animations and re-enables
        // the slider.
        ObjectAnimator.ofInt(
            binding.deviceContent.panicSeekBar,
            "progress",
            PanicSeekBarProgress.MIDDLE.progress
        )
            .setDuration(100)
            .start()
    }
    
    /**
     * Toggles the visibility of the **PGM control section**.
     *
     * @param isVisible ***true*** to show the section, ***false*** to hide it.
     */
    fun changePgmCardContentVisibility(isVisible: Boolean) =
        setPgmExpandedVisibility(isVisible)
    
    /**
     * Displays a loading indicator for the card.
     */
    override fun showCardLoading() {
        // Header spinner shared with isSynchronizing. Connection emissions overwrite it from that
        // flag.
        binding.cardHeader.loadingProgressBar.visibility = View.VISIBLE
    }
    
    /**
     * Hides the loading indicator for the card.
     */
    override fun hideCardLoading() {
        binding.cardHeader.loadingProgressBar.visibility = View.GONE
    }
    
    private fun setupAlarmCardHeader(item: EletricfierDeviceItem) = with(binding.cardHeader) {
        setupGroupLabel(item.group, item.isGroupNameVisible)
        deviceIcon.setImageResource(R.drawable.ic_eletricfier)
        cardTitleText.setText(item.name)
        // Reflects only the sync flag captured at bind time.
        loadingProgressBar.visibility = if (isSynchronizing) View.VISIBLE else View.GONE
    }
    
    /**
     * Hides all three status labels. They become visible again only through the setup*Label
     * methods once the card is connected.
     */
    private fun hideTriggeredLabels() = with(binding.deviceContent) {
        eletricfierTriggeredLabel.visibility = View.GONE
        alarmTriggeredLabel.visibility = View.GONE
        alarmProblemLabel.visibility = View.GONE
    }
    
    private fun setupListeners() = with(binding.deviceContent) {
        // Reconnect is ignored while no MAC is bound. Otherwise it logs an analytics event and
        // delegates to the listener.
        reconnectButton.setOnClickListener { _ ->
            macAddress?.let {
                FirebaseAnalyticsHelper.sendRetryAlarmConnectionSelectedEvent(true)
                cardListener.onReconnectionPressed(it)
            }
        }
        
        alarmProblemLabel.setOnClickListener {
            macAddress?.let {
                FirebaseAnalyticsHelper.sendOpenAlarmProblemsEvent(
                    "warning_label"
                )
                cardListener.onProblemsListPressed(it)
            }
        }
    }
    
    /**
     * Handles each status emission. It acts only when both the eletricfier and the general status
     * are known; if either is null, nothing on the card changes.
     */
    private fun onStatusReceived() = eletricfierDevice?.let { alarmDevice ->
        alarmDevice.getEletricfierStatus?.let { eletricfierStatus ->
            alarmDevice.getGeneralStatus?.let { alarmStatus ->
                setupGeneralStatus(eletricfierStatus, alarmStatus)
                setupEletricfierTriggeredLabel(alarmDevice)
                setupAlarmTriggeredLabel(alarmDevice)
                setupAlarmProblemLabel(alarmDevice)
                setupPermissions(alarmDevice)
            }
        }
    }
    
    /**
     * Computes the opposite of the current expansion: it reports expanded=true when both the list
     * and the more button are hidden. For example, a collapsed card reports true.
     */
    private fun setupOnPgmExpanded() = with(binding.pgmsCard) {
        val isExpanded = !(rvPgms.visibility == View.VISIBLE || morePgmsButton.visibility == View.VISIBLE)
        // The view is not changed here. The listener is told the requested state, and visibility
        // changes only through setPgmExpandedVisibility or changePgmCardContentVisibility.
        id?.let {
            cardListener.onPgmCardExpanded(it, isExpanded)
        }
    }
    
    /**
     * The list, the more button and the arrow icon always change together, so their visibility
     * stays consistent.
     */
    private fun setPgmExpandedVisibility(isVisible: Boolean) = with(binding.pgmsCard) {
        val arrow = if (isVisible) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
        rvPgms.visibility = if (isVisible) View.VISIBLE else View.GONE
        morePgmsButton.visibility = if (isVisible) View.VISIBLE else View.GONE
        pgmsHeader.icArrow.setImageResource(arrow)
    }
    
    private fun setupAdditionals(
        device: AlarmDevice,
    ) {
        // PGMs are the only additional section set up on connect.
        setupPgms(device.getPgms)
    }
    
    /**
     * Toggles only the button's content view. setupPermissions controls the button's root
     * separately.
     */
    private fun sectorsCardVisibility(isVisible: Boolean) = with(binding) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        sectorsButton.content.visibility = visibility
    }
    
    /**
     * Captures the device MAC at the moment of connection rather than reading the field later.
     */
    private fun setupSectorClickListener(macAddress: String) = with(binding) {
        sectorsButton.content.setOnClickListener {
            cardListener.onSectorsButtonPressed(macAddress)
        }
    }
    
    private fun setupPgms(pgms: List<Pgm>) {
        // An empty list hides the card and drops the adapter. The PGM status subscription below is
        // still renewed, and its emissions are ignored while no adapter exists.
        if (pgms.isEmpty()) {
            hidePgmCard()
        } else {
            showPgmsCard()
        }
        setupPgmsObserver()
    }

    
    private fun hidePgmCard() = with(binding.pgmsCard) {
        root.visibility = View.GONE
        clearPgmsAdapter()
    }
    
    /**
     * Header and RecyclerView are configured before the card is shown. The more button opens the
     * full PGM list for the bound MAC.
     */
    private fun showPgmsCard() = with(binding.pgmsCard) {
        setupPgmsHeader()
        setupPgmsRv()
        root.visibility = View.VISIBLE
        morePgmsButton.setOnClickListener {
            macAddress?.let(cardListener::onMorePgmsButtonPressed)
        }
    }
    
    private fun setupPgmsHeader() = with(binding.pgmsCard.pgmsHeader) {
        txtName.setText(R.string.controls)
        content.setOnClickListener {
            setupOnPgmExpanded()
        }
    }
    
    private fun setupPgmsRv() = with(binding.pgmsCard.rvPgms) {
        // No adapter is created without a MAC, because the adapter reports commands back to this
        // holder, which needs the MAC to forward them.
        dashboardPgmsListAdapter = if (macAddress != null) {
            PgmsListAdapter(this@EletricfierDeviceViewHolder)
        } else null
        layoutManager = LinearLayoutManager(itemView.context)
        adapter = dashboardPgmsListAdapter
    }
    
    /**
     * Builds a new popup on every bind and inflates the alarm-card menu with icons and group
     * dividers enabled.
     */
    private fun setupPopupMenu() = with(binding) {
        popupMenu =
            PopupMenu(itemView.context, cardHeader.optionsButton).also {
                it.menuInflater.inflate(R.menu.menu_alarm_card, it.menu)
                (it.menu as MenuBuilder).setOptionalIconsVisible(true)
                (it.menu as MenuBuilder).setGroupDividerEnabled(true)
            }
        // Shows either the include group or the update group, depending on whether the device
        // already belongs to a group.
        setupMenuVisibility()
        popupMenu?.setOnMenuItemClickListener {
            when (it.itemId) {
                // Both addGroup and changeGroup go through onAddGroupToAlarmPressed. Only the
                // analytics action name differs.
                R.id.addGroup -> {
                    id?.let {
                        sendOverflowAnalyticsEvent("include_to_group")
                        cardListener.onAddGroupToAlarmPressed(it)
                    }
                }
                
                R.id.changeGroup -> {
                    id?.let {
                        sendOverflowAnalyticsEvent("change_group")
                        cardListener.onAddGroupToAlarmPressed(it)
                    }
                }
                
                R.id.information -> {
                    id?.let {
                        sendOverflowAnalyticsEvent("info")
                        cardListener.onClickAlarmDeviceInformation(it)
                    }
                }
                
                R.id.menuEditPanel -> {
                    macAddress?.let {
                        sendOverflowAnalyticsEvent("update")
                        cardListener.onEditAlarmPressed(
                            it
                        )
                    }
                }
                
                R.id.menuRemovePanel -> {
                    id?.let {
                        sendOverflowAnalyticsEvent("delete")
                        cardListener.onDeleteAlarmPressed(
                            it,
                            HomeItemType.ELETRICFIER_DEVICE
                        )
                    }
                }
                
                R.id.problemsList -> {
                    macAddress?.let {
                        sendOverflowAnalyticsEvent("alarm_problems")
                        cardListener.onProblemsListPressed(
                            it
                        )
                    }
                }
                
                R.id.removeFromGroup -> {
                    id?.let {
                        sendOverflowAnalyticsEvent("remove_from_group")
                        cardListener.onDetachGroupFromAlarmPressed(it)
                    }
                }
                
                // Name sync is offered only on a live connection. Any other state, including an
                // unresolved device, shows a not-connected toast instead.
                R.id.menuSyncNames -> {
                    val connectionState =
                        eletricfierDevice?.connectionState?.value
                    if (connectionState == AlarmConnectionState.CONNECTED) {
                        macAddress?.let {
                            sendOverflowAnalyticsEvent("sync_data")
                            cardListener.onSyncNamesPressed(
                                it
                            )
                        }
                    } else {
                        itemView.context.showToast(itemView.context.getString(R.string.alarm_connection_res_not_connected))
                    }
                }
            }
            // Returning true marks every menu click as handled, including item ids not matched
            // above.
            true
        }
        cardHeader.optionsButton.setOnClickListener {
            popupMenu?.show()
        }
    }
    
    /**
     * With no resolved device, groupId reads as null, so the include group is shown and the update
     * group is hidden.
     */
    fun setupMenuVisibility() {
        popupMenu?.menu?.apply {
            setGroupVisible(R.id.includeGroup, eletricfierDevice?.groupId == null)
            setGroupVisible(R.id.updateGroup, eletricfierDevice?.groupId != null)
        }
    }
    
    /**
     * Every overflow action is logged under the same "eletricfier_device" screen key, with the
     * action name varying.
     */
    private fun sendOverflowAnalyticsEvent(action: String) =
        FirebaseAnalyticsHelper.sendOverflowActionEvent("eletricfier_device", action)
    
    private fun setupObservers() {
        // Subscribes on the io scheduler and delivers on the main thread, because
        // setupViewVisibility touches views. Null when the device cannot be resolved.
        connectionDisposable = eletricfierDevice?.connectionState?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                setupViewVisibility(it)
            }
    }
    
    private fun setupPgmsObserver() {
        // Disposes any earlier PGM subscription first. setupPgms runs on every CONNECTED render,
        // and without this the same list would be submitted repeatedly.
        pgmsDisposable?.dispose()
        pgmsDisposable = eletricfierDevice?.getPgmStatusObservable?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
                // Shows at most three PGMs on the card. For example, five PGMs are cut to indexes
                // 0..2, and the rest are reached through the more button.
                val truncatedPgms = if (it.size > 3) it.subList(0, 3) else it
                dashboardPgmsListAdapter?.submitList(truncatedPgms)
            }
    }
    
    private fun setupViewVisibility(
        connectionState: AlarmConnectionState,
    ) = with(binding.deviceContent) {
        // RECONNECTING and WAITING_RECONNECTION hide the controls. Every other state, including
        // DISCONNECTED, shows them again and hides the reconnection layout; DISCONNECTED then dims
        // them through disableButtons.
        if (connectionState == AlarmConnectionState.RECONNECTING || connectionState == AlarmConnectionState.WAITING_RECONNECTION) {
            setupConnectedVisibility(false)
        } else {
            hideReconnectionLayout()
        }
        // Any state other than CONNECTED clears the warning, labels, sectors button and PGM card.
        // Only setupConnectedStatus brings them back.
        if (connectionState != AlarmConnectionState.CONNECTED) {
            warningContainer.visibility = View.GONE
            hideTriggeredLabels()
            sectorsCardVisibility(false)
            hidePgmCard()
        }
        binding.cardHeader.loadingProgressBar.visibility =
            if (isSynchronizing) View.VISIBLE else View.GONE
        // States not listed here leave the buttons as they were after the visibility changes
        // above.
        when (connectionState) {
            AlarmConnectionState.NOT_INITIALIZED, AlarmConnectionState.CONNECTING -> setupConnectingStatus()
            AlarmConnectionState.CONNECTED -> setupConnectedStatus()
            AlarmConnectionState.DISCONNECTED -> {
                disableButtons()
            }
            AlarmConnectionState.RECONNECTING -> {
                setupReconnectingStatus()
            }
            AlarmConnectionState.WAITING_RECONNECTION ->
                setupReconnectionStatus()
            else -> Unit
        }
    }
    
    /**
     * Buttons are dimmed and the spinner forced on while connecting. The flag makes the next
     * CONNECTED render animate into the current state.
     */
    private fun setupConnectingStatus() {
        disableButtons()
        binding.cardHeader.loadingProgressBar.visibility = View.VISIBLE
        animateWhenConnected = true
    }
    
    private fun setupConnectedStatus() {
        // Needs both a MAC and a resolvable device. Otherwise a CONNECTED emission leaves the card
        // dimmed.
        macAddress?.let { eletricfierDevice?.let { alarmDevice ->
            enableButtons()
            // Restores either the loading animation for in-flight operations or the device's last
            // known states.
            setupButtonsState()
            setupAdditionals(
                alarmDevice,
            )
            // The sectors button is shown only if at least one sector belongs to the user.
            sectorsCardVisibility(userHasAlarmPermission())
            setupSectorClickListener(alarmDevice.getMacAddress)
            setupEletricfierTriggeredLabel(alarmDevice)
            setupAlarmTriggeredLabel(alarmDevice)
            setupAlarmProblemLabel(alarmDevice)
            setupPermissions(alarmDevice)
            // CONNECTED can be emitted more than once, so the previous status subscription is
            // dropped before a new one is made.
            statusDisposable?.dispose()
            statusDisposable =
                alarmDevice.alarmDeviceStatus
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        onStatusReceived()
                    }
        } }
    }
    
    /**
     * The warning is always cleared here, whatever isVisible is. setupPermissions is the place
     * that can show it again.
     */
    private fun setupConnectedVisibility(
        isVisible: Boolean
    ) = with(binding.deviceContent) {
        warningContainer.visibility = View.GONE
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        eletricfierButtons.root.visibility = visibility
        alarmButtons.root.visibility = visibility
        panicSeekBar.visibility = visibility
        panicSilence.visibility = visibility
        panicSound.visibility = visibility
    }
    
    private fun setupPermissions(alarmDevice: AlarmDevice): Unit = with(binding.deviceContent) {
        
        // Each control group appears only with its permission. The alarm buttons also appear with
        // panic permission alone.
        eletricfierButtons.root.visibility =
            if (alarmDevice.getEletricPermission) View.VISIBLE else View.GONE
        alarmButtons.root.visibility =
            if (userHasAlarmPermission() || alarmDevice.getPanicPermission) View.VISIBLE else View.GONE
        binding.sectorsButton.root.visibility =
            if (userHasAlarmPermission()) View.VISIBLE else View.GONE
        panicSilence.visibility = if (alarmDevice.getPanicPermission) View.VISIBLE else View.GONE
        panicSeekBar.visibility = if (alarmDevice.getPanicPermission) View.VISIBLE else View.GONE
        panicSound.visibility = if (alarmDevice.getPanicPermission) View.VISIBLE else View.GONE
        binding.pgmsCard.root.visibility =
            if (alarmDevice.getPgms.isNotEmpty()) View.VISIBLE else View.GONE
        // The warning appears only when the user has none of the three permissions. For example,
        // panic permission alone hides the warning.
        val hasPermission =
            (alarmDevice.getEletricPermission || userHasAlarmPermission() || alarmDevice.getPanicPermission)
        warningContainer.visibility =
            if (hasPermission) View.GONE else View.VISIBLE
    }
    
    /**
     * True if any sector is marked as a user sector. False when the device or its sectors cannot
     * be read.
     */
    private fun userHasAlarmPermission(): Boolean =
        eletricfierDevice?.getSectors?.filter { it.isUserSector }?.isNotEmpty() ?: false
    
    private fun setupEletricfierTriggeredLabel(device: AlarmDevice) {
        binding.deviceContent.eletricfierTriggeredLabel.visibility =
            if (device.getEletricfierTriggered) {
                View.VISIBLE
            } else View.GONE
    }
    
    private fun setupAlarmTriggeredLabel(device: AlarmDevice) {
        // Cases are checked in order. For example, siren on with no violated sectors shows a siren
        // label that cannot be clicked; one violated sector named "Garage" shows the singular
        // plural text with that name and is clickable; three violated sectors show the plural text
        // for 3 without a name.
        val sirenState = device.getSirenState
        val sectors = device.getSectors
        val violatedSectors = filterViolatedSectors(sectors)
        alarmLabelState = when {
            // With exactly one violated sector, the siren state is ignored and the case below
            // applies.
            violatedSectors.isEmpty() && sirenState -> {
                Pair(
                    false,
                    itemView.resources.getString(R.string.siren_ringing)
                )
            }
            violatedSectors.size == 1 -> {
                Pair(
                    true,
                    itemView.resources.getQuantityString(
                        R.plurals.alarm_triggered,
                        violatedSectors.size,
                        violatedSectors.first().name
                    )
                )
            }
            violatedSectors.size > 1 -> {
                Pair(
                    true,
                    itemView.resources.getQuantityString(
                        R.plurals.alarm_triggered,
                        violatedSectors.size
                    )
                )
            }
            else -> null
        }
        val deviceContent = binding.deviceContent
        // The old click handler is removed first, so a label that is not clickable never keeps a
        // handler from an earlier status.
        deviceContent.alarmTriggeredLabel.setOnClickListener(null)
        val label = alarmLabelState
        if (label == null) {
            deviceContent.alarmTriggeredLabel.visibility = View.GONE
            return
        }
        deviceContent.alarmTriggeredLabel.visibility = View.VISIBLE
        deviceContent.alarmLabelTxt.text = label.second
        // Only sector-based labels open the alarm details.
        if (label.first) {
            setupAlarmLabelClickListener()
        }
    }
    
    private fun setupAlarmProblemLabel(device: AlarmDevice) {
        // Exactly one problem uses the singular text. Any higher count shares a single
        // multiple-problems text, without the number.
        val hasProblems = device.getAlarmProblems.isNotEmpty()
        val problemsCount = device.getAlarmProblems.size
        binding.deviceContent.alarmProblemLabel.visibility =
            if (hasProblems) View.VISIBLE else View.GONE
        if (hasProblems) {
            binding.deviceContent.problemsText.text =
                if (problemsCount == 1) {
                    itemView.context.getString(R.string.problem_detected)
                } else {
                    itemView.context.getString(R.string.multiple_problems_detected)
                }
        }
    }
    
    /**
     * A sector counts only if it belongs to the user and its status reports alarm. A null status
     * is not counted.
     */
    private fun filterViolatedSectors(sectors: List<Sector>) =
        sectors.filter { sector -> sector.isUserSector && sector.status?.isInAlarm == true }
    
    private fun setupAlarmLabelClickListener() {
        binding.deviceContent.alarmTriggeredLabel.setOnClickListener {
            macAddress?.let { cardListener.onAlarmLabelPressed(it) }
        }
    }
    
    private fun setupGeneralStatus(
        eletricfierStatus: AlarmState,
        alarmStatus: AlarmState
    ) {
        // Each group is re-rendered only when its state has changed and no operation for that
        // group is pending. A pending operation keeps its loading animation until
        // stopActivationLoading runs.
        if (eletricfierState != eletricfierStatus && eletricfierProcessingActivation == null) {
            setGeneralStatusToActivated(eletricfierStatus, true, true)
        }
        if (alarmState != alarmStatus && alarmProcessingActivation == null) {
            // Alarm updates animate like eletricfier updates, but they target the alarm buttons.
            setGeneralStatusToActivated(alarmStatus, true)
        }
    }
    
    private fun setupReconnectingStatus() {
        // Drops the timer, status and PGM streams. They are recreated by setupReconnectionStatus
        // and setupConnectedStatus when those states arrive.
        timerDisposable?.dispose()
        statusDisposable?.dispose()
        pgmsDisposable?.dispose()
        animateWhenConnected = true
        with(binding.deviceContent) {
            reconnectionContainer.visibility = View.VISIBLE
            // No manual retry is offered while a reconnect attempt is already running.
            reconnectButton.visibility = View.GONE
            reconnectText.text = itemView.context.getString(R.string.alarm_reconnecting)
            setLastStatusLabel()
        }
    }
    
    private fun hideReconnectionLayout() = with(binding.deviceContent) {
        setupConnectedVisibility(true)
        reconnectionContainer.visibility = View.GONE
    }
    
    private fun setupReconnectionStatus() {
        with(binding.deviceContent) {
            reconnectionContainer.visibility = View.VISIBLE
            reconnectButton.visibility = View.VISIBLE
            setLastStatusLabel()
        }
        // Shows the retry countdown, converted to whole seconds, on every emission of the device's
        // retry timer.
        timerDisposable =
            eletricfierDevice?.retryTimer
                ?.map { it.toInt() }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { seconds ->
                    binding.deviceContent.reconnectText.text =
                        itemView.context.getString(R.string.alarm_reconnection_timer, seconds)
                }
    }
    
    private fun setLastStatusLabel() {
        // Uses the general alarm status only. The eletricfier status is not shown here.
        val lastStatus = eletricfierDevice?.getGeneralStatus
        with(binding.deviceContent) {
            warningIcon.visibility = if (lastStatus != null) View.VISIBLE else View.GONE
            lastStatusLabel.visibility = if (lastStatus == null) View.GONE else View.VISIBLE
            lastStatus?.let { lastStatusLabel.text = getLastStatusText(it) }
        }
    }
    
    /**
     * Only ACTIVATED and DEACTIVATED have their own wording. Every other state is described with
     * the partial text, which is then wrapped in the "last status" format string.
     */
    private fun getLastStatusText(lastStatus: AlarmState): String {
        val statusText =
            when (lastStatus) {
                AlarmState.ACTIVATED -> itemView.context.getString(R.string.alarm_activated)
                AlarmState.DEACTIVATED -> itemView.context.getString(R.string.alarm_deactivated)
                else -> itemView.context.getString(R.string.alarm_partial)
            }
        return itemView.context.getString(R.string.alarm_last_status, statusText)
    }
    
    /**
     * Only restores opacity. Click handlers come from setAlarmButtonsAction, which runs afterwards
     * via setupButtonsState.
     */
    private fun enableButtons() = with(binding.deviceContent) {
        eletricfierButtons.apply {
            activateView.setAlpha(ALPHA_ENABLED)
            deactivateView.setAlpha(ALPHA_ENABLED)
        }
        alarmButtons.apply {
            activateView.setAlpha(ALPHA_ENABLED)
            deactivateView.setAlpha(ALPHA_ENABLED)
            // Without partial support, the partial button stays dimmed and unclickable. In stay
            // mode it is moved to the end frame of the IDLE range, including extra frames.
            if (supportsPartialMode) {
                partialView.setAlpha(ALPHA_ENABLED)
                if (inStayMode)
                    setButtonFrame(partialView, AlarmButtonState.IDLE, true)
            } else {
                disableLottieButton(partialView)
            }
        }
        
        enableView(panicSeekBar, true)
        enableView(panicSilence, true)
        enableView(panicSound, true)
    }
    
    /**
     * Removes the Lottie buttons' click handlers and dims them. The panic views are also marked
     * disabled, not just dimmed.
     */
    private fun disableButtons() = with(binding.deviceContent) {
        eletricfierButtons.apply {
            disableLottieButton(activateView)
            disableLottieButton(deactivateView)
        }
        alarmButtons.apply {
            disableLottieButton(activateView)
            disableLottieButton(deactivateView)
            disableLottieButton(partialView)
        }
        enableView(panicSeekBar, false)
        enableView(panicSilence, false)
        enableView(panicSound, false)
    }
    
    /**
     * Only dims and detaches the handler. The view's enabled flag is left unchanged.
     */
    private fun disableLottieButton(button: LottieAnimationView) {
        button.apply {
            setOnClickListener(null)
            setAlpha(ALPHA_DISABLED)
        }
    }
    
    /**
     * Stops any running or looping animation, limits playback to the range returned by
     * getFramesRange, and moves to its first frame.
     */
    private fun resetAnimation(
        button: LottieAnimationView,
        withExtraFrames: Boolean = false
    ) =
        AlarmButtonState.getFramesRange(withExtraFrames).let { range ->
            button.repeatCount = 0
            button.cancelCurrentAnimation()
            button.setMinAndMaxFrame(range.first, range.second)
            button.frame = range.first
        }
    
    /**
     * Used for the panic views, where the enabled flag matters because the seek bar must stop
     * accepting touches.
     */
    private fun enableView(view: View, enable: Boolean) {
        view.isEnabled = enable
        view.alpha = if (enable) ALPHA_ENABLED else ALPHA_DISABLED
    }
    
    private fun resetActivationButtons() = with(binding.deviceContent) {
        eletricfierButtons.run {
            resetAnimation(activateView)
            resetAnimation(deactivateView)
        }
        alarmButtons.run {
            resetAnimation(activateView)
            resetAnimation(deactivateView)
            resetAnimation(partialView)
        }
    }
    
    /**
     * Each group independently shows either its pending operation's loading loop or its current
     * device status. Status is animated only after a connecting or reconnecting phase.
     */
    private fun setupButtonsState() {
        eletricfierProcessingActivation.let {
            if (it != null)
                setupLoadingAnimation(it)
            else {
                eletricfierDevice?.getEletricfierStatus
                    ?.let {
                        setGeneralStatusToActivated(
                            it,
                            animateWhenConnected,
                            true
                        )
                    }
            }
        }
        
        alarmProcessingActivation.let {
            if (it != null)
                setupLoadingAnimation(it)
            else {
                eletricfierDevice?.getGeneralStatus
                    ?.let {
                        setGeneralStatusToActivated(
                            it,
                            animateWhenConnected
                        )
                    }
            }
        }
    }
    
    /**
     * Maps an operation to its target state, its button and its group. Operations not listed yield
     * nulls, so no loading animation runs, though clicks for the alarm group are still removed.
     */
    private fun setupLoadingAnimation(
        operation: AlarmOperation,
    ) {
        val (status, buttonView, isEletricfier) =
            when (operation) {
                AlarmOperation.ACTIVATE_ELETRICFIER -> Triple(
                    AlarmState.ACTIVATED,
                    binding.deviceContent.eletricfierButtons.activateView,
                    true
                )
                AlarmOperation.DEACTIVATE_ELETRICFIER -> Triple(
                    AlarmState.DEACTIVATED,
                    binding.deviceContent.eletricfierButtons.deactivateView,
                    true
                )
                AlarmOperation.ACTIVATE -> Triple(
                    AlarmState.ACTIVATED,
                    binding.deviceContent.alarmButtons.activateView,
                    false
                )
                AlarmOperation.DEACTIVATE -> Triple(
                    AlarmState.DEACTIVATED,
                    binding.deviceContent.alarmButtons.deactivateView,
                    false
                )
                AlarmOperation.PARTIAL -> Triple(
                    AlarmState.PARTIAL,
                    binding.deviceContent.alarmButtons.partialView,
                    false
                )
                else -> Triple(null, null, false)
            }
        // Any marked loading button is reset first. The currently active button then plays its
        // deactivating animation, and the target state is recorded before the loop starts.
        if (isEletricfier) {
            eletricfierLoadingState?.let {
                resetAnimation(
                    getViewByStatus(
                        it,
                        isEletricfier
                    )
                )
            }
            setupDeactivatingAnimation(
                eletricfierState,
                true
            )
            eletricfierState = status
        } else {
            alarmLoadingState?.let {
                resetAnimation(
                    getViewByStatus(
                        it
                    )
                )
            }
            setupDeactivatingAnimation(
                alarmState
            )
            alarmState = status
        }
        // The loading animation loops until a later status render replaces it.
        if (status != null && buttonView != null)
            runButtonAnimation(buttonView, AlarmButtonState.LOADING,true)
        // Detaches clicks for exactly one group, the one being changed, so the other group stays
        // usable during the operation.
        disableAlarmButtonsAction(isEletricfier, !isEletricfier)
    }
    
    private fun setupDeactivatingAnimation(
        status: AlarmState?,
        isEletricfier: Boolean = false
    ) {
        // Returns at once when there is no current state to animate away from.
        val buttonView = getViewByStatus(status ?: return, isEletricfier)
        // STAY uses the extended frame range. For PARTIAL in stay mode, the callback moves the
        // partial button to the end of IDLE once the animation finishes.
        runButtonAnimation(
            buttonView,
            AlarmButtonState.DEACTIVATING,
            false,
            status == AlarmState.STAY,
            if (status == AlarmState.PARTIAL && inStayMode) {
                { setButtonFrame(buttonView, AlarmButtonState.IDLE, true) }
            } else null
        )
        // Clears only the state of the affected group.
        if (isEletricfier)
            eletricfierState = null
        else
            alarmState = null
    }
    
    /**
     * Decides whether the extended frame range applies. This is only true for PARTIAL or STAY
     * while the device is in stay mode.
     */
    private fun checkIfItsPartial(status: AlarmState): Boolean =
        (status == AlarmState.PARTIAL || status == AlarmState.STAY) && inStayMode
    
    /**
     * Pauses the animation and returns it to frame 0, removing the lower frame limit that
     * playPanicAnimation sets.
     */
    private fun resetPanicAnimation(animation: LottieAnimationView) {
        animation.pauseAnimation()
        animation.setMinFrame(0)
        animation.frame = 0
    }
    
    /**
     * Playback starts from frame 16 instead of frame 0.
     */
    private fun playPanicAnimation(animation: LottieAnimationView) {
        animation.setMinFrame(16)
        animation.playAnimation()
    }
    
    private fun setupPanic(panicState: PanicState) {
        // Sets the saved position directly, without animating. If a panic is already active, its
        // animation is played at once.
        val progress = getProgress(panicState)
        val deviceContent = binding.deviceContent
        deviceContent.panicSeekBar.progress = progress
        when (progress) {
            PanicSeekBarProgress.MUTE.progress -> {
                playPanicAnimation(deviceContent.panicSilence)
            }
            PanicSeekBarProgress.SOUND.progress -> {
                playPanicAnimation(deviceContent.panicSound)
            }
        }
        binding.deviceContent.panicSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Also fires for programmatic progress changes such as ObjectAnimator steps, since
            // fromUser is not checked. The distance from MIDDLE, divided by ten, chooses the
            // frame; for example, 35 above MIDDLE gives frame 3 of the sound animation.
            override fun onProgressChanged(
                panicSeekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if (panicSeekBar == null) return
                val deviceContent = binding.deviceContent
                when {
                    progress > PanicSeekBarProgress.MIDDLE.progress -> {
                        deviceContent.panicSound.setFrame((progress - PanicSeekBarProgress.MIDDLE.progress) / 10)
                    }
                    progress < PanicSeekBarProgress.MIDDLE.progress -> {
                        deviceContent.panicSilence.setFrame((PanicSeekBarProgress.MIDDLE.progress - progress) / 10)
                    }
                    else -> {
                        // Back at MIDDLE both animations are reset. This is the only place in the
                        // listener that re-enables the slider after a panic command.
                        resetPanicAnimation(deviceContent.panicSilence)
                        resetPanicAnimation(deviceContent.panicSound)
                        panicSeekBar.isEnabled = true
                    }
                }
            }
            
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                val deviceContent = binding.deviceContent
                resetPanicAnimation(deviceContent.panicSound)
                resetPanicAnimation(deviceContent.panicSilence)
            }
            
            // Releasing beyond ALMOST_SOUND or below ALMOST_MUTE snaps the slider to that end,
            // locks it, and sends the matching panic command. A release anywhere else just slides
            // back to MIDDLE.
            override fun onStopTrackingTouch(panicSeekBar: SeekBar?) {
                if (panicSeekBar == null) return
                val deviceContent = binding.deviceContent
                when {
                    panicSeekBar.progress > PanicSeekBarProgress.ALMOST_SOUND.progress -> {
                        ObjectAnimator.ofInt(
                            panicSeekBar,
                            "progress",
                            PanicSeekBarProgress.SOUND.progress
                        )
                            .setDuration(100)
                            .start()
                        // Stays disabled until progress returns to MIDDLE, for example through
                        // setPanicToIdle, or until enableButtons runs.
                        panicSeekBar.isEnabled = false
                        resetPanicAnimation(deviceContent.panicSilence)
                        playPanicAnimation(deviceContent.panicSound)
                        sendPanicCommand()
                    }
                    panicSeekBar.progress < PanicSeekBarProgress.ALMOST_MUTE.progress -> {
                        ObjectAnimator.ofInt(
                            panicSeekBar,
                            "progress",
                            PanicSeekBarProgress.MUTE.progress
                        )
                            .setDuration(100)
                            .start()
                        panicSeekBar.isEnabled = false
                        resetPanicAnimation(deviceContent.panicSound)
                        playPanicAnimation(deviceContent.panicSilence)
                        sendSilentPanicCommand()
                    }
                    else -> ObjectAnimator.ofInt(
                        panicSeekBar,
                        "progress",
                        PanicSeekBarProgress.MIDDLE.progress
                    )
                        .setDuration(100).start()
                }
            }
            
            // Does nothing while no MAC is bound.
            private fun sendPanicCommand() {
                macAddress?.let {
                    cardListener.onPanicPressed(
                        it,
                        AlarmOperation.PANIC
                    )
                }
            }
            
            private fun sendSilentPanicCommand() {
                macAddress?.let {
                    cardListener.onPanicPressed(
                        it,
                        AlarmOperation.SILENT_PANIC
                    )
                }
            }
        })
    }
    
    /**
     * The when has no else branch, so every PanicState has an explicit slider position.
     */
    private fun getProgress(panicState: PanicState): Int =
        when (panicState) {
            PanicState.IDLE -> PanicSeekBarProgress.MIDDLE.progress
            PanicState.PANIC_WITH_SIREN -> PanicSeekBarProgress.SOUND.progress
            PanicState.SILENT_PANIC -> PanicSeekBarProgress.MUTE.progress
        }
    
    /**
     * Makes status the shown state of one group. The previously shown button animates off, any
     * marked loading button is parked on IDLE, the new state is stored, the new button animates or
     * jumps to ACTIVATED, and click handlers are rebuilt for the new state.
     */
    private fun setGeneralStatusToActivated(
        status: AlarmState,
        needsAnimation: Boolean = false,
        isEletricfier: Boolean = false
    ) {
        val button = getViewByStatus(status, isEletricfier)
        // These locals hold the state pair of the chosen group, alarm or eletricfier.
        val currentState = if (isEletricfier) eletricfierState else alarmState
        val currentLoadingState = if (isEletricfier) eletricfierLoadingState else alarmLoadingState
        // No deactivation runs when the state is unchanged. This avoids replaying animations for a
        // repeated status.
        if (currentState != null && currentState != status)
            setupDeactivatingAnimation(
                currentState,
                isEletricfier
            )
        if (currentLoadingState != null && currentLoadingState != status)
            setButtonFrame(
                getViewByStatus(currentLoadingState),
                AlarmButtonState.IDLE,
                checkIfItsPartial(currentLoadingState)
            )
        if (isEletricfier) {
            this.eletricfierState = status
            this.eletricfierLoadingState = null
        } else {
            this.alarmState = status
            this.alarmLoadingState = null
        }
        // needsAnimation false jumps straight to the last ACTIVATED frame. This is how the first
        // render after bind avoids playing a transition.
        if (needsAnimation)
            runButtonAnimation(button, AlarmButtonState.ACTIVATED)
        else setButtonFrame(button, AlarmButtonState.ACTIVATED)
        setAlarmButtonsAction(status, isEletricfier)
    }
    
    /**
     * Cancels the current animation, then plays buttonState's frame interval. When loop is true it
     * repeats without end, which is how the loading state pulses until replaced; otherwise it
     * plays once.
     */
    private fun runButtonAnimation(
        button: LottieAnimationView,
        buttonState: AlarmButtonState,
        loop: Boolean = false,
        withExtraFrames: Boolean = false,
        onAnimationEnd: (() -> Unit)? = null
    ) = buttonState.getFramesInterval(withExtraFrames).let { frameInterval ->
        button.apply {
            cancelCurrentAnimation()
            if (loop) {
                repeatMode = LottieDrawable.RESTART
                repeatCount = ValueAnimator.INFINITE
            } else {
                repeatCount = 0
            }
            // The end callback is registered before playback starts, so even a short interval
            // reaches it.
            onAnimationEnd?.let { setCallbackOnAnimationEnd(this, it) }
            setMinAndMaxFrame(frameInterval.first, frameInterval.second)
            frame = frameInterval.first
            runAnimation()
        }
    }
    
    private fun setCallbackOnAnimationEnd(
        button: LottieAnimationView,
        callback: () -> Unit
    ) {
        // Only the end event triggers the callback. Start, cancel and repeat are ignored.
        button.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            
            override fun onAnimationEnd(animation: Animator) {
                callback()
            }
            
            override fun onAnimationCancel(animation: Animator) {}
            
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }
    
    private fun setAlarmButtonsAction(
        status: AlarmState,
        eletricfier: Boolean = false
    ) {
        // The eletricfier has only two buttons. When ACTIVATED, the activate button loses its
        // handler so the current state cannot be requested again; in every other state both
        // buttons stay clickable.
        if (eletricfier) {
            binding.deviceContent.eletricfierButtons.apply {
                when (status) {
                    AlarmState.ACTIVATED -> {
                        activateView.setOnClickListener(null)
                        setEletricfierDeactivateClick()
                    }
                    AlarmState.DEACTIVATED -> {
                        setEletricfierActivateClick()
                        setEletricfierDeactivateClick()
                    }
                    else -> {
                        setEletricfierActivateClick()
                        setEletricfierDeactivateClick()
                    }
                }
            }
        } else {
            binding.deviceContent.alarmButtons.apply {
                when (status) {
                    // For the alarm, the button matching the current state is left without a
                    // handler. Partial enablement is decided in setPartialClick.
                    AlarmState.ACTIVATED -> {
                        activateView.setOnClickListener(null)
                        setDeactivateClick()
                        setPartialClick(status)
                    }
                    AlarmState.DEACTIVATED -> {
                        setActivateClick()
                        setDeactivateClick()
                        setPartialClick(status)
                    }
                    // In PARTIAL or STAY the partial button keeps full opacity to show the active
                    // state, but it has no handler.
                    AlarmState.PARTIAL, AlarmState.STAY -> {
                        setActivateClick()
                        setDeactivateClick()
                        partialView.setOnClickListener(null)
                        partialView.alpha = ALPHA_ENABLED
                    }
                    else -> {
                        setActivateClick()
                        setDeactivateClick()
                        setPartialClick(status)
                    }
                }
            }
        }
    }
    
    /**
     * The MAC is captured once when the handler is installed. None of these handlers is installed
     * while no MAC is bound.
     */
    private fun setEletricfierActivateClick() {
        val macAddress =
            macAddress ?: return
        binding.deviceContent.eletricfierButtons.activateView.setOnClickListener {
            cardListener.onActivationPressed(
                macAddress,
                AlarmOperation.ACTIVATE_ELETRICFIER
            )
        }
    }
    
    private fun setEletricfierDeactivateClick() {
        val macAddress =
            macAddress ?: return
        binding.deviceContent.eletricfierButtons.deactivateView.setOnClickListener {
            cardListener.onActivationPressed(
                macAddress,
                AlarmOperation.DEACTIVATE_ELETRICFIER
            )
        }
    }
    
    private fun setActivateClick() {
        val macAddress =
            macAddress ?: return
        binding.deviceContent.alarmButtons.activateView.setOnClickListener {
            cardListener.onActivationPressed(
                macAddress,
                AlarmOperation.ACTIVATE
            )
        }
    }
    
    private fun setDeactivateClick() {
        val macAddress =
            macAddress ?: return
        binding.deviceContent.alarmButtons.deactivateView.setOnClickListener {
            cardListener.onActivationPressed(
                macAddress,
                AlarmOperation.DEACTIVATE
            )
        }
    }
    
    private fun setPartialClick(status: AlarmState) {
        val macAddress =
            macAddress ?: return
        binding.deviceContent.alarmButtons.partialView.apply {
            // Partial is offered only from DEACTIVATED and only when the device supports it.
            // Otherwise it is dimmed.
            if (supportsPartialMode && status == AlarmState.DEACTIVATED) {
                setAlpha(ALPHA_ENABLED)
                setOnClickListener {
                    cardListener.onActivationPressed(
                        macAddress,
                        AlarmOperation.PARTIAL
                    )
                }
            } else {
                setAlpha(ALPHA_DISABLED)
                setOnClickListener(null)
            }
        }
    }
    
    /**
     * Removes click handlers without changing opacity, except that a partial button without
     * partial support is also dimmed.
     */
    private fun disableAlarmButtonsAction(
        eletricfier: Boolean = false,
        alarm: Boolean = false
    ) {
        if (eletricfier) {
            binding.deviceContent.eletricfierButtons.apply {
                activateView.setOnClickListener(null)
                deactivateView.setOnClickListener(null)
            }
        }
        if (alarm) {
            binding.deviceContent.alarmButtons.apply {
                activateView.setOnClickListener(null)
                deactivateView.setOnClickListener(null)
                if (!supportsPartialMode) disableLottieButton(partialView)
                else partialView.setOnClickListener(null)
            }
        }
    }
    
    /**
     * Eletricfier: ACTIVATED maps to the activate button and anything else to the deactivate
     * button. Alarm: ACTIVATED and DEACTIVATED have their own buttons, and every other state, such
     * as PARTIAL or STAY, maps to the partial button.
     */
    private fun getViewByStatus(
        status: AlarmState,
        eletricfier: Boolean = false
    ): LottieAnimationView =
        if (eletricfier) {
            binding.deviceContent.eletricfierButtons.let {
                if (status == AlarmState.ACTIVATED) it.activateView else it.deactivateView
            }
        } else {
            binding.deviceContent.alarmButtons.let {
                when (status) {
                    AlarmState.ACTIVATED -> it.activateView
                    AlarmState.DEACTIVATED -> it.deactivateView
                    else -> it.partialView
                }
            }
        }
    
    /**
     * Shows the last frame of the state's interval without playing it. This gives a static end
     * pose.
     */
    private fun setButtonFrame(
        button: LottieAnimationView,
        buttonState: AlarmButtonState,
        withExtraFrames: Boolean = false
    ) = buttonState.getFramesInterval(withExtraFrames).let { framesInterval ->
        button.apply {
            cancelCurrentAnimation()
            setMinAndMaxFrame(framesInterval.first, framesInterval.second)
            frame = framesInterval.second
        }
    }
    
    /**
     * Detaches the adapter from the RecyclerView as well as dropping the reference.
     */
    private fun clearPgmsAdapter() {
        dashboardPgmsListAdapter = null
        binding.pgmsCard.rvPgms.adapter = null
    }
    
    override fun onClick(pgm: Pgm) {
        // Noop
    }
    
    /**
     * Forwards the PGM index and requested state with the bound MAC. Ignored while no MAC is
     * bound.
     */
    override fun onSendCommand(index: Int, isActivated: Boolean) {
        macAddress?.let {
            cardListener.onPgmPressed(
                it,
                index,
                isActivated
            )
        }
    }
    
    /**
     * Also called at the start of every bind, so releaseResources must tolerate fields that are
     * already null.
     */
    override fun unbind() {
        releaseResources()
    }
    
    private fun releaseResources() {
        // Each subscription is disposed and then nulled, so a later dispose call has nothing to
        // act on.
        with(connectionDisposable) {
            this?.dispose()
            connectionDisposable = null
        }
        with(statusDisposable) {
            this?.dispose()
            statusDisposable = null
        }
        with(pgmsDisposable) {
            this?.dispose()
            pgmsDisposable = null
        }
        with(timerDisposable) {
            this?.dispose()
            timerDisposable = null
        }
        // Closes the menu and dismisses any visible popup before dropping the reference.
        // setupPopupMenu builds a new one on the next bind.
        popupMenu?.apply {
            menu.close()
            dismiss()
        }
        popupMenu = null
        // Button and operation state are cleared, so the next bind renders from the device's
        // status alone.
        eletricfierState = null
        alarmState = null
        eletricfierLoadingState = null
        alarmLoadingState = null
        eletricfierProcessingActivation = null
        alarmProcessingActivation = null
        alarmLabelState = null
        id = null
        macAddress = null
        animateWhenConnected = false
        clearPgmsAdapter()
        clearGroupNameAnimators()
    }
    
    companion object {
        /**
         * Full opacity for usable controls.
         */
        private const val ALPHA_ENABLED = 1f
        /**
         * Half opacity marks controls that cannot be used.
         */
        private const val ALPHA_DISABLED = 0.5f
    }
    
}
