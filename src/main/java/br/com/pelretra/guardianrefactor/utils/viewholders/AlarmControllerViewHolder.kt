/*
 * Renders one alarm panel card in a RecyclerView: the header, the activate, deactivate and partial
 * Lottie buttons, the panic slider, the problem and triggered labels, a reconnection area and a
 * short PGM list. bind() first clears anything left from the previous item, stores the item's MAC,
 * id and in-flight operation, then subscribes to the device's connection state, and every emission
 * of that stream decides what is visible and enabled. The device is looked up again through
 * AlarmManager by MAC on each access. On CONNECTED the holder subscribes to the status and PGM
 * streams. activeState and loadingState record which button shows the activated frames and which
 * runs the loading loop, and setGeneralStatusToActivated and setupLoadingAnimation move between
 * them. User actions leave through cardListener, and unbind disposes every subscription and resets
 * the fields so a recycled holder starts empty.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmDevice.AlarmOperation
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.sdk.models.PanicState
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmCardBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.AlarmDeviceItem
import br.com.pelretra.guardianrefactor.modules.pgm.PgmListener
import br.com.pelretra.guardianrefactor.modules.pgm.PgmsListAdapter
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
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
 * Extends BaseDeviceViewHolder, which supplies the group label handling and its animators, and
 * implements PgmListener so the nested PGM adapter can call back here; those calls are forwarded
 * with this card's MAC.
 */
@Suppress("TooManyFunctions")
class AlarmControllerViewHolder(
    private val binding: ItemAlarmCardBinding,
    private val cardListener: HomeListener.AlarmCardListener,
    groupNameCallback: (itemPosition: Int) -> Unit,
) : BaseDeviceViewHolder(
    binding,
    binding.cardHeader,
    groupNameCallback
), PgmListener {

    /**
     * Rebuilt by setupPgmsRv and nulled by clearPgmsAdapter; the PGM observer submits to whatever
     * adapter is current at that moment, so emissions that arrive while it is null are dropped.
     */
    private var dashboardPgmsListAdapter: PgmsListAdapter? = null
    /**
     * A new menu is created on every bind and is dismissed and nulled in releaseResources.
     */
    private var popupMenu: PopupMenu? = null

    /**
     * Key for the id-based callbacks (groups, info, delete, PGM expansion); while it is null those
     * menu items and the expand click do nothing.
     */
    private var id: Int? = null
    /**
     * Key for the device lookup and for every MAC-based callback; while it is null, alarmDevice is
     * null and the derived flags fall back to their defaults.
     */
    private var macAddress: String? = null
    /**
     * Copied from item.showCardLoading and applied again on each connection event, so the header
     * spinner stays on while a sync is running even after the connecting state has passed.
     */
    private var isSynchronizing = false

    /**
     * The four stream subscriptions below are all disposed and nulled in releaseResources; the
     * status and PGM ones are also disposed just before they are resubscribed.
     */
    private var connectionDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    private var pgmsDisposable: Disposable? = null
    /**
     * Drives the reconnect countdown text; disposed when a reconnect attempt starts and on
     * release.
     */
    private var timerDisposable: Disposable? = null

    /**
     * State whose button currently shows the ACTIVATED frames, or null if none does;
     * setupGeneralStatus compares each incoming status with it so a repeated status does not
     * replay the animation.
     */
    private var activeState: AlarmState? = null
    /**
     * State whose button runs the looping LOADING animation; it is reset to idle and cleared once
     * a different general state is applied.
     */
    private var loadingState: AlarmState? = null

    /**
     * Non-null while a command is in flight; setupGeneralStatus ignores status updates during that
     * time, and setupButtonsState replays the loading loop instead of the status.
     */
    private var isProcessingActivation: AlarmOperation? = null
    /**
     * first tells whether the triggered label is clickable (only when sectors are violated),
     * second is its text; null hides the label.
     */
    private var alarmLabelState: Pair<Boolean, String>? = null
    /**
     * Set when the card enters connecting or reconnecting, so the first status applied after
     * CONNECTED animates rather than jumping to the last frame; setupButtonsState clears it.
     */
    private var animateWhenConnected = false

    /**
     * Resolved anew on each access rather than cached, so it always reflects the manager's current
     * device for this MAC.
     */
    private inline val alarmDevice
        get() = macAddress?.let { AlarmManager.getAlarmDeviceByMAC(it) }

    /**
     * false when no device is found.
     */
    private inline val inStayMode: Boolean
        get() = alarmDevice?.inStayMode ?: false

    /**
     * Defaults to true when no device is found, so the partial button is not disabled for a
     * missing device.
     */
    private inline val supportsPartialMode: Boolean
        get() = alarmDevice?.supportsPartialMode ?: true

    /**
     * With no device, null != 0 evaluates to true, so the sectors button counts as available; a
     * device reporting 0 user sectors gives false.
     */
    private inline val hasSectors: Boolean
        get() = alarmDevice?.getUserSectorsCount != 0

    /**
     * true only when partitions are enabled and the partition list is non-empty; a missing device
     * or a null list gives false.
     */
    private val hasPartitions
        get() = alarmDevice?.isPartitionEnabled == true && alarmDevice
            ?.getPartitions.orEmpty().isNotEmpty()

    /**
     * unbind runs first so subscriptions, menus and button state from the previously bound item do
     * not survive recycling. The fields are then stored before any setup call because those calls
     * read macAddress, id and isProcessingActivation.
     */
    fun bind(item: AlarmDeviceItem) {
        unbind()
        macAddress = item.macAddress
        id = item.id
        isProcessingActivation = item.isProcessingActivation
        isSynchronizing = item.showCardLoading

        // Puts all three buttons back on their first frame with no loop before any status is
        // applied to them.
        resetActivationButtons()
        setupPopupMenu()
        hideTriggeredLabels()
        setPgmExpandedVisibility(item.isPgmExpanded)
        // The connection subscription is what later enables buttons, applies the status and shows
        // PGMs; until it emits, the card keeps the reset state from the steps above.
        setupObservers()
        setupListeners()
        // The slider position and animation are restored from the item, so a panic already in
        // progress is shown after rebinding.
        setupPanic(item.panicState)
        setupAlarmCardHeader(item)
        setupContentDescription()
    }

    /**
     * Called when a command starts. Clearing alarmLabelState and setting isProcessingActivation
     * makes setupGeneralStatus ignore incoming status until stopActivationLoading runs.
     */
    fun runActivationLoading(operation: AlarmOperation) {
        alarmLabelState = null
        isProcessingActivation = operation

        setupLoadingAnimation(operation)
    }

    /**
     * Clears the in-flight flag and applies the device's current general status with animation;
     * setGeneralStatusToActivated returns the loading button to idle if its state differs from the
     * status that arrived. If the device has no general status yet, only the flag is cleared.
     */
    fun stopActivationLoading() {
        isProcessingActivation = null
        alarmDevice?.getGeneralStatus?.let {
            setGeneralStatusToActivated(
                generalState = it,
                withAnimation = true
            )
        }
    }

    /**
     * Animates the slider back to MIDDLE over 100 ms. When progress reaches MIDDLE,
     * onProgressChanged resets both panic animations and re-enables the slider, which was disabled
     * when the panic command was sent.
     */
    fun setPanicToIdle() {
        ObjectAnimator.ofInt(
            binding.alarmContent.panicSeekBar,
            "progress",
            PanicSeekBarProgress.MIDDLE.progress
        ).apply {
            setDuration(100L)
            start()
        }
    }

    /**
     * Public entry point for the same expand or collapse used during bind.
     */
    fun changePgmCardContentVisibility(isVisible: Boolean) {
        setPgmExpandedVisibility(isVisible)
    }

    override fun showCardLoading() {
        binding.cardHeader.loadingProgressBar.visibility = View.VISIBLE
    }

    override fun hideCardLoading() {
        binding.cardHeader.loadingProgressBar.visibility = View.GONE
    }

    /**
     * The spinner follows isSynchronizing here too, so a rebind during a sync keeps it visible.
     */
    private fun setupAlarmCardHeader(item: AlarmDeviceItem) {
        binding.cardHeader.apply {
            setupGroupLabel(
                item.group,
                item.isGroupNameVisible
            )
            deviceIcon.setImageResource(R.drawable.ic_alarm_small_gray)
            cardTitleText.text = item.name
            loadingProgressBar.visibility = when {
                isSynchronizing -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    /**
     * Every id is suffixed with the one-based adapter position read at bind time, so the same
     * control on different cards gets a distinct id, for example "2" for the second card.
     */
    private fun setupContentDescription() {
        binding.apply {
            cardHeader.apply {
                ContentDescriptionValues.setContentId(optionsButton, "POPUP_ALARM", "${absoluteAdapterPosition + 1}")
                ContentDescriptionValues.setContentId(cardHeader, "SHOW_GROUP_ALARM", "${absoluteAdapterPosition + 1}")
            }
            alarmContent.apply {
                ContentDescriptionValues.setContentId(
                    alarmProblemLabel,
                    "PROBLEMS_ALARM",
                    "${absoluteAdapterPosition + 1}"
                )
                ContentDescriptionValues.setContentId(
                    alarmTriggeredLabel,
                    "TRIGGERED_ALARM",
                    "${absoluteAdapterPosition + 1}"
                )
                ContentDescriptionValues.setContentId(
                    panicSeekBar,
                    "PANIC_ALARM",
                    "${absoluteAdapterPosition + 1}"
                )
                ContentDescriptionValues.setContentId(
                    sectorsButton,
                    "SECTORS_ALARM",
                    "${absoluteAdapterPosition + 1}"
                )
                ContentDescriptionValues.setContentId(
                    partitionsButton,
                    "PARTITIONS_ALARM",
                    "${absoluteAdapterPosition + 1}"
                )
                alarmButtons.apply {
                    ContentDescriptionValues.setContentId(
                        activateView,
                        "ACTIVATE_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setContentId(
                        deactivateView,
                        "DEACTIVATE_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setContentId(
                        partialView,
                        "PARTIAL_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                }
            }
            pgmsCard.apply {
                ContentDescriptionValues.setContentId(
                    pgmsHeader.icArrow,
                    "EXPAND_PGMS_ALARM",
                    "${absoluteAdapterPosition + 1}"
                )
                ContentDescriptionValues.setContentId(
                    morePgmsButton,
                    "SHOW_ALL_PGMS_ALARM",
                    "${absoluteAdapterPosition + 1}"
                )
            }
        }
    }

    /**
     * Runs on bind and on every non-connected state, so labels from an earlier status never stay
     * on screen while the device is offline.
     */
    private fun hideTriggeredLabels() {
        binding.alarmContent.apply {
            alarmTriggeredLabel.visibility = View.GONE
            alarmProblemLabel.visibility = View.GONE
        }
    }

    /**
     * Both clicks send their analytics event and callback only when a MAC is bound.
     */
    private fun setupListeners() {
        binding.alarmContent.apply {
            reconnectButton.setOnClickListener {
                macAddress?.let { macAddress ->
                    FirebaseAnalyticsHelper.sendRetryAlarmConnectionSelectedEvent()
                    cardListener.onReconnectionPressed(macAddress)
                }
            }
            alarmProblemLabel.setOnClickListener {
                macAddress?.let { macAddress ->
                    FirebaseAnalyticsHelper.sendOpenAlarmProblemsEvent("warning_label")
                    cardListener.onProblemsListPressed(macAddress)
                }
            }
        }
    }

    /**
     * Runs on each status emission. It needs both a device and a general status; otherwise the
     * buttons and labels keep what they show.
     */
    private fun onStatusReceived() {
        val alarm = alarmDevice ?: return
        alarm.getGeneralStatus?.let { generalStatus ->
            setupGeneralStatus(generalStatus)
            setupAlarmProblemLabel(alarm)
            setupAlarmTriggeredLabel(alarm)
        }
    }

    /**
     * The card counts as collapsed when both the list and the "more" button are hidden, and that
     * case is reported as expanding. This method only tells the listener and changes no visibility
     * itself.
     */
    private fun setupOnPgmExpanded() {
        val pgmCard = binding.pgmsCard
        val isExpanding = pgmCard.rvPgms.visibility != View.VISIBLE &&
                pgmCard.morePgmsButton.visibility != View.VISIBLE

        id?.let {
            cardListener.onPgmCardExpanded(it, isExpanding)
        }
    }

    /**
     * Expanded shows the list, the "more" button and an up arrow; collapsed hides both and shows a
     * down arrow.
     */
    private fun setPgmExpandedVisibility(isVisible: Boolean) {
        binding.pgmsCard.apply {
            val icon = if (isVisible) {
                R.drawable.ic_arrow_up
            } else {
                R.drawable.ic_arrow_down
            }

            rvPgms.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            morePgmsButton.visibility = if (!isVisible) {
                View.GONE
            } else {
                View.VISIBLE
            }
            pgmsHeader.icArrow.setImageResource(icon)
        }
    }

    /**
     * Runs only when the device exposes a PGM list; otherwise the PGM card keeps its current
     * visibility.
     */
    private fun setupAdditionals() {
        alarmDevice?.getPgms?.let { setupPgms(it) }
    }

    /**
     * An empty list hides the card and drops the adapter, but the observer is still subscribed;
     * its emissions are then dropped because the adapter is null.
     */
    private fun setupPgms(pgms: List<Pgm>) {
        when {
            pgms.isEmpty() -> hidePgmCard()
            else -> showPgmsCard()
        }
        setupPgmsObserver()
    }

    /**
     * Detaching the adapter here also makes setupPgmsObserver drop updates until showPgmsCard
     * builds a new one.
     */
    private fun hidePgmCard() {
        binding.pgmsCard.root.setVisibility(View.GONE)
        clearPgmsAdapter()
    }

    /**
     * Header, list and click are set again on each call, so this is repeated whenever the device
     * connects again.
     */
    private fun showPgmsCard() {
        binding.pgmsCard.apply {
            setupPgmsHeader()
            setupPgmsRv()
            root.setVisibility(View.VISIBLE)
            morePgmsButton.setOnClickListener {
                macAddress?.let { macAddress ->
                    cardListener.onMorePgmsButtonPressed(macAddress)
                }
            }
        }
    }

    private fun setupPgmsHeader() {
        binding.pgmsCard.pgmsHeader.apply {
            txtName.setText(R.string.controls)
            content.setOnClickListener { setupOnPgmExpanded() }
        }
    }

    /**
     * No adapter is created while the MAC is null. The adapter gets this holder as its PgmListener
     * together with the current adapter position.
     */
    private fun setupPgmsRv() {
        dashboardPgmsListAdapter =
            macAddress?.let { PgmsListAdapter(this, absoluteAdapterPosition) }
        binding.pgmsCard.rvPgms.apply {
            layoutManager = LinearLayoutManager(itemView.context)
            adapter = dashboardPgmsListAdapter
        }
    }

    /**
     * The cast to MenuBuilder is needed because only that class offers icon display and group
     * dividers in a popup.
     */
    private fun setupPopupMenu() {
        popupMenu = PopupMenu(itemView.context, binding.cardHeader.optionsButton)
        popupMenu?.apply {
            menuInflater.inflate(R.menu.menu_alarm_card, menu)
            (menu as MenuBuilder).apply {
                setOptionalIconsVisible(true)
                setGroupDividerEnabled(true)
            }

            // Menu item content ids are set only on API 26 and above; older versions skip them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                menu.apply {
                    ContentDescriptionValues.setMenuContentId(
                        findItem(R.id.menuEditPanel),
                        "EDIT_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setMenuContentId(
                        findItem(R.id.menuSyncNames),
                        "SYNC_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setMenuContentId(
                        findItem(R.id.problemsList),
                        "PROBLEMS_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setMenuContentId(
                        findItem(R.id.information),
                        "INFO_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setMenuContentId(
                        findItem(R.id.addGroup),
                        "ADD_TO_GROUP_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setMenuContentId(
                        findItem(R.id.changeGroup),
                        "CHANGE_GROUP_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setMenuContentId(
                        findItem(R.id.removeFromGroup),
                        "REMOVE_FROM_GROUP_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                    ContentDescriptionValues.setMenuContentId(
                        findItem(R.id.menuRemovePanel),
                        "REMOVE_ALARM",
                        "${absoluteAdapterPosition + 1}"
                    )
                }
            }

            // Must run after the menu is inflated, because it toggles groups of the menu that was
            // just created.
            setupMenuVisibility()

            // Returns true for every item, so the click is consumed even when the needed id or MAC
            // is null and nothing is sent.
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.addGroup -> id?.let(::sendAddGroupCallback)
                    R.id.changeGroup -> id?.let(::sendChangeGroupCallback)
                    R.id.information -> id?.let(::sendInformationCallback)
                    R.id.menuEditPanel -> macAddress?.let(::sendEditCallback)
                    R.id.menuRemovePanel -> id?.let(::sendDeleteCallback)
                    // Syncing names requires the current connection value to be CONNECTED; in any
                    // other state, or with no device, a toast is shown and nothing is sent.
                    R.id.menuSyncNames -> {
                        if (alarmDevice?.connectionState?.value == AlarmConnectionState.CONNECTED) {
                            macAddress?.let(::sendSyncCallback)
                        } else {
                            itemView.context.showToast(
                                itemView.context.getString(R.string.alarm_connection_res_not_connected)
                            )
                        }
                    }
                    R.id.problemsList -> macAddress?.let(::sendProblemsListCallback)
                    R.id.removeFromGroup -> id?.let(::sendRemoveGroupCallback)
                }
                return@setOnMenuItemClickListener true
            }
            binding.cardHeader.optionsButton.setOnClickListener { popupMenu?.show() }
        }
    }

    /**
     * Exactly one of the two groups is visible: "include" when the device has no group, "update"
     * when it has one. With no device, groupId reads as null, so "include" is shown.
     */
    fun setupMenuVisibility() {
        popupMenu?.menu?.let { menu ->
            menu.setGroupVisible(
                R.id.includeGroup,
                alarmDevice?.groupId == null
            )
            menu.setGroupVisible(
                R.id.updateGroup,
                alarmDevice?.groupId != null
            )
        }
    }

    /**
     * Every overflow action is reported under the same "alarm_device" category with a per-action
     * name.
     */
    private fun sendOverflowAnalyticsEvent(action: String) {
        FirebaseAnalyticsHelper
            .sendOverflowActionEvent(
                "alarm_device",
                action
            )
    }

    private fun sendAddGroupCallback(id: Int) {
        sendOverflowAnalyticsEvent("include_to_group")
        cardListener.onAddGroupToAlarmPressed(id)
    }

    /**
     * Goes through the same listener call as adding to a group; only the analytics action name
     * differs.
     */
    private fun sendChangeGroupCallback(id: Int) {
        sendOverflowAnalyticsEvent("change_group")
        cardListener.onAddGroupToAlarmPressed(id)
    }

    private fun sendInformationCallback(id: Int) {
        sendOverflowAnalyticsEvent("info")
        cardListener.onClickAlarmDeviceInformation(id)
    }

    private fun sendEditCallback(macAddress: String) {
        sendOverflowAnalyticsEvent("update")
        cardListener.onEditAlarmPressed(macAddress)
    }

    private fun sendDeleteCallback(id: Int) {
        sendOverflowAnalyticsEvent("delete")
        cardListener.onDeleteAlarmPressed(id, HomeItemType.ALARM_DEVICE)
    }

    private fun sendSyncCallback(macAddress: String) {
        sendOverflowAnalyticsEvent("sync_data")
        cardListener.onSyncNamesPressed(macAddress)
    }

    private fun sendProblemsListCallback(macAddress: String) {
        sendOverflowAnalyticsEvent("alarm_problems")
        cardListener.onProblemsListPressed(macAddress)
    }

    private fun sendRemoveGroupCallback(id: Int) {
        sendOverflowAnalyticsEvent("remove_from_group")
        cardListener.onDetachGroupFromAlarmPressed(id)
    }

    /**
     * The connection stream is subscribed on the IO scheduler and observed on the main thread,
     * because each emission changes views. No subscription is made when the device cannot be
     * found.
     */
    private fun setupObservers() {
        connectionDisposable = alarmDevice?.connectionState
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { connectionState -> setupViewVisibility(connectionState) }
    }

    /**
     * Disposes the earlier subscription first because setupPgms runs on every CONNECTED emission,
     * and without this each reconnect would stack another observer.
     */
    private fun setupPgmsObserver() {
        pgmsDisposable?.dispose()
        pgmsDisposable = alarmDevice?.getPgmStatusObservable
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { list ->
                // The card shows at most three PGMs
                val pgmList = if (list.size > 3) {
                    // Lists longer than three are cut to their first three items, so a list of 5
                    // PGMs shows items 0, 1 and 2.
                    list.subList(0, 3)
                } else {
                    list
                }
                this@AlarmControllerViewHolder.dashboardPgmsListAdapter?.submitList(pgmList)
            }
    }

    /**
     * Order matters. Reconnecting and waiting hide the connected controls, while any other state
     * shows them again and hides the reconnection box. Any non-connected state then clears the
     * warning, labels and PGM card. Finally the per-state setup runs.
     */
    private fun setupViewVisibility(connectionState: AlarmConnectionState) {
        binding.apply {
            if (connectionState == AlarmConnectionState.RECONNECTING ||
                connectionState == AlarmConnectionState.WAITING_RECONNECTION
            ) {
                setupConnectedVisibility(false)
                setupBottomButtons(false)
            } else hideReconnectionLayout()

            if (connectionState != AlarmConnectionState.CONNECTED) {
                alarmContent.warningContainer.visibility = View.GONE
                hideTriggeredLabels()
                hidePgmCard()
            }

            // Applied again on every event, because connecting forces the spinner on and a later
            // state needs it back in line with the sync flag.
            cardHeader.loadingProgressBar.visibility = when {
                isSynchronizing -> View.VISIBLE
                else -> View.GONE
            }

            // Enum values not listed here leave the card as the visibility steps above set it.
            when (connectionState) {
                AlarmConnectionState.NOT_INITIALIZED,
                AlarmConnectionState.CONNECTING -> {
                    setupConnectingStatus()
                }
                AlarmConnectionState.CONNECTED -> {
                    setupConnectedStatus()
                }
                AlarmConnectionState.RECONNECTING -> {
                    setupReconnectingStatus()
                }
                AlarmConnectionState.WAITING_RECONNECTION -> {
                    setupReconnectionStatus()
                }
                AlarmConnectionState.DISCONNECTED -> {
                    disableButtons()
                }
                else -> Unit
            }
        }
    }

    /**
     * Setting animateWhenConnected here means the status applied right after the device connects
     * animates into place.
     */
    private fun setupConnectingStatus() {
        disableButtons()
        binding.cardHeader.loadingProgressBar.visibility = View.VISIBLE
        animateWhenConnected = true
    }

    /**
     * Requires both a MAC and a resolved device. Buttons are enabled before their state is
     * restored so the click actions set by setupButtonsState are not wiped. Status updates after
     * this point arrive through the new statusDisposable.
     */
    private fun setupConnectedStatus() {
        macAddress?.let { macAddress ->
            alarmDevice?.let { alarmDevice ->
                alarmDevice.apply {
                    enableButtons()
                    setupButtonsState()
                    setupSectorsClickListener(macAddress)
                    setupAdditionals()
                    setupAlarmProblemLabel(this)
                    setupAlarmTriggeredLabel(this)
                    setupWarningLabel()
                    statusDisposable?.dispose()
                    statusDisposable = alarmDeviceStatus
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { onStatusReceived() }
                }
            }
        }
    }

    /**
     * The four controls are shown or hidden together, and the warning container is hidden in both
     * cases.
     */
    private fun setupConnectedVisibility(isVisible: Boolean) {
        binding.alarmContent.apply {
            warningContainer.visibility = View.GONE
            alarmButtons.root.visibility = when {
                isVisible -> View.VISIBLE
                else -> View.GONE
            }
            panicSeekBar.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            panicSilence.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            panicSound.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Shows the activation buttons and the bottom buttons while keeping the warning container
     * hidden.
     */
    private fun setupWarningLabel() {
        binding.alarmContent.apply {
            warningContainer.visibility = View.GONE
            alarmButtons.root.visibility = View.VISIBLE
            setupBottomButtons(isVisible = true)
        }
    }

    /**
     * Only visibility changes here; whether these buttons are enabled is decided by enableButtons
     * and disableButtons.
     */
    private fun setupBottomButtons(isVisible: Boolean) {
        binding.alarmContent.apply {
            sectorsButton.visibility = when {
                isVisible -> View.VISIBLE
                else -> View.GONE
            }
            partitionsButton.visibility = when {
                isVisible -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    /**
     * Styles the text from the first occurrence of the keyword up to the string's last index,
     * which is the exclusive end. The keyword must occur in the text, because a -1 start index is
     * rejected by setSpan.
     */
    private fun setupWarningText(): SpannableStringBuilder {
        val context = GuardianApplication.applicationContext()
        val warningText = context.getString(R.string.permission_warning_text)
        val keyword = context.getString(R.string.admin)
        val spannable = SpannableStringBuilder(warningText)
        spannable.setSpan(
            TextAppearanceSpan(context, R.style.AdminTextStyle),
            warningText.indexOf(keyword),
            warningText.lastIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Exactly one problem uses the singular text, and two or more use the multiple-problems text.
     * With no problems the label is hidden and its text is left as it was.
     */
    private fun setupAlarmProblemLabel(device: AlarmDevice) {
        val hasProblems = device.getAlarmProblems.isNotEmpty()
        val problemsCount = device.getAlarmProblems.size

        binding.alarmContent.alarmProblemLabel.visibility = when {
            hasProblems -> View.VISIBLE
            else -> View.GONE
        }

        if (hasProblems) {
            binding.alarmContent.alarmProblemText.text =
                if (problemsCount == 1) itemView
                    .context.getString(R.string.problem_detected)
                else itemView
                    .context.getString(R.string.multiple_problems_detected)
        }
    }

    /**
     * The checks run in order. A siren with no violated sectors gives a non-clickable siren
     * message; one violated sector gives a plural string with that sector's name; several give the
     * count-only plural; anything else hides the label. A siren together with violated sectors
     * therefore shows the sector text.
     */
    private fun setupAlarmTriggeredLabel(device: AlarmDevice) {
        val isSirenActivated = device.getSirenState
        val violatedSectors = device.getSectors.filterViolatedSectors()

        alarmLabelState = when {
            violatedSectors.isEmpty() && isSirenActivated -> {
                Pair(false, itemView.resources.getString(R.string.siren_ringing))
            }
            violatedSectors.size == 1 -> {
                val label = itemView.resources.getQuantityString(
                    R.plurals.alarm_triggered,
                    violatedSectors.size,
                    violatedSectors.first().name
                )
                Pair(true, label)
            }
            violatedSectors.size > 1 -> {
                val label = itemView.resources.getQuantityString(
                    R.plurals.alarm_triggered,
                    violatedSectors.size
                )
                Pair(true, label)
            }
            else -> null
        }

        // The old click listener is removed first, so a siren-only label does not keep a click
        // from an earlier sector alarm.
        binding.alarmContent.alarmTriggeredLabel.setOnClickListener(null)
        when (alarmLabelState) {
            null -> binding.alarmContent.alarmTriggeredLabel.visibility = View.GONE
            else -> {
                binding.alarmContent.alarmTriggeredLabel.visibility = View.VISIBLE
                binding.alarmContent.alarmLabelTxt.text = alarmLabelState!!.second
                // Only labels for triggered sectors are clickable
                if (alarmLabelState!!.first) setupAlarmLabelClickListener()
            }
        }
    }

    /**
     * Keeps only user sectors whose status reports being in alarm; sectors with a null status are
     * left out.
     */
    private fun List<Sector>.filterViolatedSectors(): List<Sector> =
        filter { sector -> sector.isUserSector && sector.status?.isInAlarm == true }

    private fun setupAlarmLabelClickListener() {
        binding.alarmContent.alarmTriggeredLabel.setOnClickListener {
            macAddress?.let { macAddress ->
                cardListener.onAlarmLabelPressed(macAddress)
            }
        }
    }

    /**
     * Ignored when the status is null, when it equals the state already shown, or while a command
     * is in flight, so the loading loop is not interrupted by an intermediate status.
     */
    private fun setupGeneralStatus(generalState: AlarmState?) {
        if (generalState != null &&
            activeState != generalState &&
            isProcessingActivation == null
        ) setGeneralStatusToActivated(generalState, withAnimation = true)
    }

    /**
     * Stops the countdown, status and PGM streams while a reconnect is in progress. The reconnect
     * button is hidden because an attempt is already running, and animateWhenConnected makes the
     * status animate once the connection returns.
     */
    private fun setupReconnectingStatus() {
        timerDisposable?.dispose()
        statusDisposable?.dispose()
        pgmsDisposable?.dispose()
        animateWhenConnected = true

        binding.alarmContent.apply {
            reconnectionContainer.visibility = View.VISIBLE
            reconnectButton.visibility = View.GONE
            reconnectText.text = itemView
                .context.getString(R.string.alarm_reconnecting)
            setLastStatusLabel()
        }
    }

    /**
     * Brings back the bottom buttons and connected controls that the reconnect states hid.
     */
    private fun hideReconnectionLayout() {
        binding.alarmContent.apply {
            setupBottomButtons(isVisible = true)
            setupConnectedVisibility(isVisible = true)
            reconnectionContainer.visibility = View.GONE
        }
    }

    /**
     * Shows the manual reconnect button and a countdown; each value from retryTimer is converted
     * to Int and written into the text on the main thread.
     */
    private fun setupReconnectionStatus() {
        binding.alarmContent.apply {
            reconnectionContainer.visibility = View.VISIBLE
            reconnectButton.visibility = View.VISIBLE
            setLastStatusLabel()

            timerDisposable = alarmDevice?.retryTimer
                ?.map { seconds -> seconds.toInt() }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { seconds ->
                    reconnectText.text =
                        itemView.context.getString(R.string.alarm_reconnect_countdown, seconds)
                }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space when there is no status to show.
     */
    private fun setLastStatusLabel() {
        val lastStatus = alarmDevice?.getGeneralStatus

        binding.alarmContent.apply {
            if (lastStatus != null) {
                lastStatusLabel.text = getLastStatusText(lastStatus)
                warningIcon.visibility = View.VISIBLE
                lastStatusLabel.visibility = View.VISIBLE
            } else {
                warningIcon.visibility = View.INVISIBLE
                lastStatusLabel.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Any state other than ACTIVATED or DEACTIVATED, STAY included, is shown with the partial
     * text.
     */
    private fun getLastStatusText(lastStatus: AlarmState): String {
        val stateText = when (lastStatus) {
            AlarmState.ACTIVATED -> R.string.alarm_activated
            AlarmState.DEACTIVATED -> R.string.alarm_deactivated
            else -> R.string.alarm_partial
        }
        val context = itemView.context
        return context.getString(R.string.alarm_last_status, context.getString(stateText))
    }

    /**
     * The MAC is captured when the listener is set, so these clicks keep using the value that was
     * present at connection time.
     */
    private fun setupSectorsClickListener(macAddress: String) {
        binding.alarmContent.apply {
            sectorsButton.setOnClickListener {
                cardListener.onSectorsButtonPressed(macAddress)
            }
            partitionsButton.setOnClickListener {
                cardListener.onPartitionsButtonPressed(macAddress)
            }
        }
    }

    /**
     * Activate and deactivate are always made opaque. Partial is made opaque when supported, and
     * in stay mode it also jumps to the last IDLE frame of the extended range; when unsupported it
     * is dimmed and loses its click. Sectors and partitions are enabled only when the device has
     * them.
     */
    private fun enableButtons() {
        binding.alarmContent.apply {

            alarmButtons.apply {
                activateView.alpha = ALPHA_ENABLED
                deactivateView.alpha = ALPHA_ENABLED
                if (supportsPartialMode) {
                    partialView.alpha = ALPHA_ENABLED
                    if (inStayMode) partialView.let {
                        setButtonFrame(
                            button = it,
                            state = AlarmButtonState.IDLE,
                            extraFrames = true
                        )
                    }
                } else {
                    disableLottieButton(button = partialView)
                }
            }
            enableView(panicSeekBar, true)
            enableView(panicSilence, true)
            enableView(panicSound, true)
            enableView(sectorsButton, hasSectors)
            enableView(partitionsButton, hasPartitions)
        }
    }

    /**
     * All three Lottie buttons lose their clicks and are dimmed, and the panic and bottom controls
     * are both disabled and dimmed.
     */
    private fun disableButtons() {
        binding.alarmContent.apply {
            alarmButtons.apply {
                disableLottieButton(button = activateView)
                disableLottieButton(button = deactivateView)
                disableLottieButton(button = partialView)
            }
            enableView(panicSeekBar, false)
            enableView(panicSilence, false)
            enableView(panicSound, false)
            enableView(sectorsButton, false)
            enableView(partitionsButton, false)
        }
    }

    /**
     * Only the click and alpha change; isEnabled is left alone, so the view itself stays enabled.
     */
    private fun disableLottieButton(button: LottieAnimationView) {
        button.apply {
            setOnClickListener(null)
            alpha = ALPHA_DISABLED
        }
    }

    /**
     * Stops any loop, cancels what is playing, limits the view to the range AlarmButtonState
     * returns and moves to its first frame.
     */
    private fun resetAnimation(button: LottieAnimationView, isItPartial: Boolean = false) {
        val (firstFrame, lastFrame) = AlarmButtonState.getFramesRange(isItPartial)

        button.apply {
            repeatCount = 0

            cancelCurrentAnimation()

            setMinAndMaxFrame(firstFrame, lastFrame)

            frame = firstFrame
        }
    }

    /**
     * Couples enabled state and alpha: 1 when enabled, 0.5 when disabled.
     */
    private fun enableView(view: View, enable: Boolean) {
        view.apply {
            isEnabled = enable
            alpha = when {
                enable -> ALPHA_ENABLED
                else -> ALPHA_DISABLED
            }
        }
    }

    private fun resetActivationButtons() {
        binding.alarmContent.alarmButtons.apply {
            resetAnimation(button = activateView)
            resetAnimation(button = deactivateView)
            resetAnimation(button = partialView)
        }
    }

    /**
     * While a command is in flight the loading loop is replayed. Otherwise the device's status is
     * applied, animated only if the card came from connecting or reconnecting. The flag is cleared
     * only when a status exists, so a later status can still animate.
     */
    private fun setupButtonsState() {
        if (isProcessingActivation != null) setupLoadingAnimation(isProcessingActivation!!)
        else {
            alarmDevice?.getGeneralStatus?.let {
                setGeneralStatusToActivated(
                    generalState = it,
                    withAnimation = animateWhenConnected
                )
                animateWhenConnected = false
            }
        }
    }

    /**
     * Maps the operation to its target state and button. Any other operation, such as a panic,
     * returns without changes.
     */
    private fun setupLoadingAnimation(operation: AlarmOperation) {
        val (alarmStatus, button) = binding.alarmContent.alarmButtons.let {
            when (operation) {
                AlarmOperation.ACTIVATE -> Pair(AlarmState.ACTIVATED, it.activateView)
                AlarmOperation.DEACTIVATE -> Pair(AlarmState.DEACTIVATED, it.deactivateView)
                AlarmOperation.PARTIAL -> Pair(AlarmState.PARTIAL, it.partialView)
                else -> Pair(null, null)
            }
        }

        if (alarmStatus == null || button == null) return

        // Reset the previous loading button and start deactivating the active one
        loadingState?.let { resetAnimation(getViewByStatus(it), checkIfItsPartial(it)) }

        setupDeactivatingAnimation(activeState)

        loadingState = alarmStatus
        runButtonAnimation(
            button = button,
            state = AlarmButtonState.LOADING,
            loop = true,
            isItPartial = checkIfItsPartial(alarmStatus)
        )

        // Removing every activation click while loading prevents a second command; on devices
        // without partial mode the partial button is also dimmed.
        disableAlarmButtonsAction()
    }

    /**
     * Only STAY uses the partial frame range here. The end callback is added only for PARTIAL in
     * stay mode and returns the partial button to idle after it deactivates. Clearing activeState
     * means the next status is applied even if it equals the state that was just deactivated.
     */
    private fun setupDeactivatingAnimation(alarmState: AlarmState?) {
        val activeButton = alarmState?.let { getViewByStatus(it) }

        activeButton?.let {
            val isPartial = alarmState == AlarmState.STAY

            // In stay mode the partial button goes back to its idle frame once the animation ends
            val callback = when {
                alarmState != AlarmState.PARTIAL || !inStayMode -> null
                else -> {
                    { setButtonFrame(it, AlarmButtonState.IDLE, true) }
                }
            }

            runButtonAnimation(
                button = activeButton,
                state = AlarmButtonState.DEACTIVATING,
                isItPartial = isPartial,
                onEndCallback = callback
            )

            activeState = null
        }
    }

    /**
     * true for PARTIAL or STAY, and only while the device is in stay mode; everything else uses
     * the normal frame range.
     */
    private fun checkIfItsPartial(state: AlarmState) =
        ((state == AlarmState.PARTIAL || state == AlarmState.STAY) && inStayMode)

    /**
     * Pauses playback and lowers the minimum frame back to 0 so the slider can again drive frames
     * from 0.
     */
    private fun resetPanicAnimation(animation: LottieAnimationView) {
        animation.pauseAnimation()
        animation.setMinFrame(0)
        animation.frame = 0
    }

    /**
     * Raises the minimum frame to 16 before playing, so playback starts at that frame.
     */
    private fun playPanicAnimation(animation: LottieAnimationView) {
        animation.setMinFrame(16)
        animation.playAnimation()
    }

    /**
     * The initial position comes from panicState, and the sound or silence animation plays when a
     * panic is already active. The listener is set after the position so that this first progress
     * change is not handled as a drag.
     */
    private fun setupPanic(panicState: PanicState) {
        val currentProgress = getProgress(panicState)

        binding.alarmContent.apply {
            panicSeekBar.progress = currentProgress

            if (currentProgress == PanicSeekBarProgress.MUTE.progress) {
                playPanicAnimation(panicSilence)
            } else if (currentProgress == PanicSeekBarProgress.SOUND.progress) {
                playPanicAnimation(panicSound)
            }
        }
        binding.alarmContent.panicSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Dragging away from MIDDLE shows a frame equal to the distance divided by 10 using
            // integer division; a position 35 above MIDDLE shows frame 3 of the sound animation,
            // and 35 below shows frame 3 of the silence animation.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBar?.run {
                    binding.alarmContent.apply {
                        when {
                            progress > PanicSeekBarProgress.MIDDLE.progress -> {
                                panicSound.frame =
                                    ((progress - PanicSeekBarProgress.MIDDLE.progress) / 10)
                            }
                            progress < PanicSeekBarProgress.MIDDLE.progress -> {
                                panicSilence.frame =
                                    ((PanicSeekBarProgress.MIDDLE.progress - progress) / 10)
                            }
                            else -> {
                                resetPanicAnimation(panicSilence)
                                resetPanicAnimation(panicSound)
                                // Back at MIDDLE, both animations are reset and the slider, which
                                // is the receiver of run here, is enabled again.
                                isEnabled = true
                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                binding.alarmContent.apply {
                    resetPanicAnimation(panicSound)
                    resetPanicAnimation(panicSilence)
                }
            }

            // On release, progress beyond ALMOST_SOUND snaps to SOUND and sends a panic with
            // siren. Progress below ALMOST_MUTE snaps to MUTE and sends a silent panic. Anything
            // in between returns to MIDDLE. Both panic cases disable the slider until its progress
            // comes back to MIDDLE, for example through setPanicToIdle.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.run {
                    binding.alarmContent.apply {
                        when {
                            this@run.progress > PanicSeekBarProgress.ALMOST_SOUND.progress -> {
                                ObjectAnimator.ofInt(
                                    this@run,
                                    "progress",
                                    PanicSeekBarProgress.SOUND.progress
                                ).setDuration(100L).start()
                                isEnabled = false
                                resetPanicAnimation(panicSilence)
                                playPanicAnimation(panicSound)
                                sendPanicCommand()
                            }
                            this@run.progress < PanicSeekBarProgress.ALMOST_MUTE.progress -> {
                                ObjectAnimator.ofInt(
                                    this@run,
                                    "progress",
                                    PanicSeekBarProgress.MUTE.progress
                                ).setDuration(100L).start()
                                isEnabled = false
                                resetPanicAnimation(panicSound)
                                playPanicAnimation(panicSilence)
                                sendSilentPanicCommand()
                            }
                            else -> {
                                ObjectAnimator.ofInt(
                                    this@run,
                                    "progress",
                                    PanicSeekBarProgress.MIDDLE.progress
                                ).setDuration(100L).start()
                            }
                        }
                    }
                }
            }

            // Both commands are sent only while a MAC is bound.
            private fun sendPanicCommand() {
                macAddress?.let { macAddress ->
                    cardListener.onPanicPressed(macAddress, AlarmOperation.PANIC)
                }
            }

            private fun sendSilentPanicCommand() {
                macAddress?.let { macAddress ->
                    cardListener.onPanicPressed(macAddress, AlarmOperation.SILENT_PANIC)
                }
            }
        })
    }

    /**
     * Every PanicState maps to one slider stop, so adding a state will fail here until it is
     * mapped.
     */
    private fun getProgress(panicState: PanicState): Int = when (panicState) {
        PanicState.IDLE -> PanicSeekBarProgress.MIDDLE.progress
        PanicState.PANIC_WITH_SIREN -> PanicSeekBarProgress.SOUND.progress
        PanicState.SILENT_PANIC -> PanicSeekBarProgress.MUTE.progress
    }

    /**
     * The steps run in order. A different active button is deactivated, and a loading button for a
     * different state is set to its idle frames. The target button is then animated or jumps to
     * ACTIVATED, recorded as active, and the click actions are set. If the status equals
     * loadingState, that button keeps loadingState and its loop is replaced by the ACTIVATED run.
     */
    private fun setGeneralStatusToActivated(
        generalState: AlarmState,
        withAnimation: Boolean = false
    ) {
        getViewByStatus(generalState).also { button ->
            val isPartial = generalState == AlarmState.STAY
            activeState?.let {
                if (it != generalState) setupDeactivatingAnimation(activeState)
            }
            loadingState?.let {
                if (it != generalState) {
                    setButtonFrame(
                        button = getViewByStatus(it),
                        state = AlarmButtonState.IDLE,
                        extraFrames = checkIfItsPartial(it)
                    )
                    loadingState = null
                }
            }
            if (withAnimation) {
                runButtonAnimation(
                    button = button,
                    state = AlarmButtonState.ACTIVATED,
                    loop = false,
                    isItPartial = isPartial
                )
            } else setButtonFrame(
                button = button,
                state = AlarmButtonState.ACTIVATED,
                extraFrames = isPartial
            )

            activeState = generalState
            setAlarmButtonsAction(generalState)
        }
    }

    /**
     * Cancels whatever the button is playing, sets either an infinite restart loop or a single
     * run, registers the optional end callback, limits playback to the state's frame interval and
     * starts from its first frame.
     */
    private fun runButtonAnimation(
        button: LottieAnimationView,
        state: AlarmButtonState,
        loop: Boolean = false,
        isItPartial: Boolean = false,
        onEndCallback: (() -> Unit)? = null
    ) {
        val (firstFrame, lastFrame) = state.getFramesInterval(isItPartial)

        button.apply {
            cancelCurrentAnimation()
            if (loop) {
                repeatMode = LottieDrawable.RESTART
                repeatCount = LottieDrawable.INFINITE
            } else repeatCount = 0
            onEndCallback?.also { setCallbackOnAnimationEnd(button, it) }

            setMinAndMaxFrame(firstFrame, lastFrame)

            frame = firstFrame

            runAnimation()
        }
    }

    /**
     * The callback fires only when the animation ends; cancel, start and repeat are ignored. A
     * listener is added on every call.
     */
    private fun setCallbackOnAnimationEnd(button: LottieAnimationView, onEndCallback: () -> Unit) {
        button.addAnimatorListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit

                override fun onAnimationEnd(animation: Animator) {
                    onEndCallback()
                }

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit
            }
        )
    }

    /**
     * The button for the current state loses its click, so it cannot send the state it already
     * shows. PARTIAL and STAY keep the partial button opaque even though its click is removed.
     */
    private fun setAlarmButtonsAction(state: AlarmState) {
        binding.alarmContent.alarmButtons.apply {
            when (state) {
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
                AlarmState.PARTIAL, AlarmState.STAY -> {
                    setActivateClick()
                    setDeactivateClick()
                    partialView.setOnClickListener(null)
                    partialView.alpha = ALPHA_ENABLED
                }
                else -> {
                    setActivateClick()
                    setDeactivateClick()
                    setPartialClick(state)
                }
            }
        }
    }

    /**
     * Not set when the MAC is null, so an earlier listener on this view stays in place.
     */
    private fun setActivateClick() {
        macAddress?.let { mac ->
            binding.alarmContent.alarmButtons.activateView.setOnClickListener {
                cardListener.onActivationPressed(
                    mac,
                    AlarmOperation.ACTIVATE
                )
            }
        }
    }

    private fun setDeactivateClick() {
        macAddress?.let { mac ->
            binding.alarmContent.alarmButtons.deactivateView
                .setOnClickListener {
                    cardListener.onActivationPressed(
                        mac,
                        AlarmOperation.DEACTIVATE
                    )
                }
        }
    }

    /**
     * Partial is clickable only when the device supports it and the alarm is deactivated; in any
     * other state, such as ACTIVATED, it is dimmed and has no click.
     */
    private fun setPartialClick(state: AlarmState) {
        macAddress?.let { mac ->
            binding.alarmContent.apply {
                alarmButtons.partialView.also { partialView ->
                    if (supportsPartialMode && state == AlarmState.DEACTIVATED) {
                        partialView.apply {
                            alpha = ALPHA_ENABLED
                            setOnClickListener {
                                cardListener.onActivationPressed(
                                    mac,
                                    AlarmOperation.PARTIAL
                                )
                            }
                        }
                    } else partialView.apply {
                        alpha = ALPHA_DISABLED
                        setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * Partial is dimmed only when the device does not support it; otherwise it just loses its
     * click and keeps its alpha.
     */
    private fun disableAlarmButtonsAction() {
        binding.alarmContent.alarmButtons.apply {
            activateView.setOnClickListener(null)
            deactivateView.setOnClickListener(null)
            if (!supportsPartialMode) disableLottieButton(button = partialView)
            else partialView.setOnClickListener(null)
        }
    }

    /**
     * Any state other than ACTIVATED or DEACTIVATED, such as PARTIAL or STAY, maps to the partial
     * button.
     */
    private fun getViewByStatus(status: AlarmState) = binding.alarmContent.alarmButtons.let {
        when (status) {
            AlarmState.ACTIVATED -> it.activateView
            AlarmState.DEACTIVATED -> it.deactivateView
            else -> it.partialView
        }
    }

    /**
     * Jumps straight to the last frame of the state's interval without playing, which shows the
     * final look of that state.
     */
    private fun setButtonFrame(
        button: LottieAnimationView,
        state: AlarmButtonState,
        extraFrames: Boolean = false
    ) {
        val (firstFrame, lastFrame) = state.getFramesInterval(extraFrames)

        button.apply {
            cancelCurrentAnimation()

            setMinAndMaxFrame(firstFrame, lastFrame)

            frame = lastFrame
        }
    }

    /**
     * Detaches the adapter from the RecyclerView as well, so no old list stays attached to a
     * reused holder.
     */
    private fun clearPgmsAdapter() {
        dashboardPgmsListAdapter = null
        binding.pgmsCard.rvPgms.adapter = null
    }

    /**
     * Forwards the PGM command from the nested adapter with this card's MAC; nothing is sent while
     * unbound.
     */
    override fun onSendCommand(index: Int, isActivated: Boolean) {
        macAddress?.let { cardListener.onPgmPressed(it, index, isActivated) }
    }

    override fun onClick(pgm: Pgm) {
        macAddress?.let { cardListener.onEditPgmPressed(pgm, it) }
    }

    /**
     * unbind just releases resources; it also runs at the start of every bind.
     */
    override fun unbind() {
        releaseResources()
    }

    /**
     * Disposes all four streams and nulls them, closes and dismisses the menu, and resets the
     * state fields, so nothing from the previous item can update this recycled view. The group
     * name animators from the base class are cleared as well.
     */
    private fun releaseResources() {
        connectionDisposable?.dispose()
        statusDisposable?.dispose()
        pgmsDisposable?.dispose()
        timerDisposable?.dispose()
        connectionDisposable = null
        statusDisposable = null
        pgmsDisposable = null
        timerDisposable = null
        popupMenu?.menu?.close()
        popupMenu?.dismiss()
        popupMenu = null
        activeState = null
        loadingState = null
        alarmLabelState = null
        id = null
        macAddress = null
        isProcessingActivation = null
        animateWhenConnected = false
        clearPgmsAdapter()
        clearGroupNameAnimators()
    }

    /**
     * Shared alpha values for enabled and disabled controls: full opacity and half opacity.
     */
    companion object {
        private const val ALPHA_ENABLED = 1F
        private const val ALPHA_DISABLED = 0.5F
    }
}
