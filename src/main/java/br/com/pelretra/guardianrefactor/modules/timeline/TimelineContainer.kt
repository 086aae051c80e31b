/*
 * Builds a vertical timeline panel from a scrolling TimelineView, a timestamp label, a row of
 * timeline buttons and a bottom row of video controls. The layout is picked in a posted callback
 * once sizes are known: landscape, full or compact. In compact mode the buttons sit in a motion
 * layout that slides over the timeline. A stored VideoControlsHelper state, videoMode,
 * isSingleView, isPlaying and isRecording together decide how controls are dimmed and whether a
 * click reaches the TimelineListener or shows a toast. An Rx interval updates the timestamp label
 * once per second while the view is attached.
 */
package br.com.pelretra.guardianrefactor.modules.timeline

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemTimelineBinding
import br.com.pelretra.guardianrefactor.databinding.ItemTimelineMotionlayoutBinding
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper.Companion.hasError
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper.Companion.isLoadingOrHasError
import br.com.pelretra.guardianrefactor.modules.timeline.utils.TimelineConstants
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineView
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.TimelineChannelRecords
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isLive
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isPlayback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class TimelineContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Selects the live button's tint, enabled flag and alpha in updateLiveButtonStatus; only
     * ENABLED_PLAYBACK leaves the button clickable.
     */
    enum class LiveButtonState {
        ENABLED_PLAYBACK, DISABLED_PLAYBACK, DISABLED_LIVE, LIVE
    }

    /**
     * While true, the advanced search and live buttons only show a stop-recording toast, and
     * disableVideoControls leaves the player button's alpha untouched.
     */
    var isRecording: Boolean = false
    private val binding: ItemTimelineBinding
    /**
     * Non-null only after setupView picks the compact layout; until then, and in the other
     * layouts, timelineButtons resolves to timelineButtonsView.
     */
    private var motionLayoutBinding: ItemTimelineMotionlayoutBinding? = null
    private val timelineLinearLayout: LinearLayoutCompat by lazy {
        LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.VERTICAL
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
        }
    }
    private val textTime: TextView by lazy {
        TextView(context).apply {
            textSize = 12f
            setTextColor(resources.getColor(R.color.timeline_text, null))
            setBackgroundColor(resources.getColor(R.color.timeline_text_background, null))
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            typeface = ResourcesCompat.getFont(context, R.font.nunito_sans_700)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }
    private val timelineButtonsView: TimelineButtonsItem by lazy {
        TimelineButtonsItem(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Only setIsPlayingState writes this; the setter also swaps the play or pause icon. Click
     * handlers read it to gate PTZ.
     */
    var isPlaying: Boolean = false
        private set(value) {
            field = value
            updatePlayerButtonIcon(value)
        }
    /**
     * Read on every access, so calls made before the posted layout step reach timelineButtonsView.
     * In landscape that view is never added, so button updates go to a view that is not shown.
     */
    private val timelineButtons: TimelineButtonsItem
        get() = motionLayoutBinding?.timelineButtonsItem ?: timelineButtonsView

    /**
     * Built eagerly, unlike the lazy views, because the delegating methods, isSingleView and the
     * timestamp ticker use it from construction on. Weight 1f lets it fill the space left in the
     * vertical layout.
     */
    private val timelineView: TimelineView = TimelineView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f)
    }

    private val currentTimestamp: Long
        get() = timelineView.currentTimestamp

    /**
     * Mirrored into timelineView; also read by the click handlers and the control-enabling rules.
     */
    var isSingleView: Boolean = false
        set(value) {
            field = value
            timelineView.isSingleView = value
        }

    private val isLandscape
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    private var timelineListener: TimelineListener? = null
    /**
     * Uses the device default locale. It is only used inside the ticker subscriber, which observes
     * on the main thread.
     */
    private val textTimeFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault())
    /**
     * Set true as the last step of the posted layout callback. It tells setupListener and
     * setInterval whether the button views exist yet.
     */
    private var viewReady: AtomicBoolean = AtomicBoolean(false)
    /**
     * The setter updates the speed icon before storing, so the icon always matches the value
     * written.
     */
    var currentSpeed: PlaybackSpeed = PlaybackSpeed.X1
        private set(value) {
            updateAdvanceSpeedIcon(value)
            field = value
        }

    /**
     * Replaced only by updateVideoControlsStatus. The click guards and enableVideoControls read it
     * to block actions while loading or on error.
     */
    private var currentTimelineState: VideoControlsHelper = VideoControlsHelper.LOADING_LIVE

    var videoMode: VideoMode = VideoMode.LIVE

    /**
     * With the default of 4, enableTimeline keeps the event-type button dimmed unless single view
     * is on.
     */
    var currentGridSize: Int = 4

    private var timestampDisposable: Disposable? = null

    /**
     * Order matters: orientation is set before inflating, binding must be assigned before
     * setupView uses it, and inflating with this as root attaches the layout directly to the
     * container. setupTimestampText starts the ticker here, so the first onAttachedToWindow finds
     * a live disposable and does not start a second one.
     */
    init {
        setupContainerParams()
        binding = ItemTimelineBinding.inflate(LayoutInflater.from(context), this)
        setupView()
        setupTimestampText()
    }

    val interval
        get() = timelineView.interval

    val showEventType
        get() = timelineView.showEventType

    /**
     * Example: enabled, not single view, grid size 4 gives enabled buttons but a dimmed type
     * button; grid size 9 would light it. The label fades through alpha only. The control change
     * then depends on videoMode and currentTimelineState.
     */
    @Synchronized
    fun enableTimeline(timelineEnabled: Boolean){
        timelineView.enableTimeline(timelineEnabled)
        timelineButtons.enableButtons(timelineEnabled)
        timelineButtons.enableTypeButtonAlpha(timelineEnabled && (isSingleView || currentGridSize != 4))
        textTime.alpha = if (timelineEnabled) TimelineConstants.ENABLED_ALPHA else TimelineConstants.DISABLED_ALPHA

        if (timelineEnabled) {
            enableVideoControls()
        } else {
            disableVideoControls()
        }
    }

    /**
     * Keeps the date shown in the buttons item in step with the new scroll position.
     */
    @Synchronized
    fun scrollTimelineTo(
        timeInMillis: Long,
        shouldResetTimelineParams: Boolean
    ) {
        timelineView.scrollTimelineTo(timeInMillis, shouldResetTimelineParams)
        updateDateButton(timeInMillis)
    }

    /**
     * The timeline always gets the interval. The buttons item gets it only once the layout is
     * ready, or when forceUpdate is true.
     */
    @Synchronized
    fun setInterval(interval: TimelineInterval, forceUpdate: Boolean = false) {
        timelineView.setIntervalValue(interval)
        if (viewReady.get() || forceUpdate) {
            timelineButtons.setIntervalValue(interval)
        }
    }

    @Synchronized
    fun setEventsList(events: Set<TimelineChannelRecords>) {
        timelineView.setEventsList(events)
    }

    @Synchronized
    fun clearEventsList() {
        timelineView.clearEventsList()
    }

    @Synchronized
    fun removeEventsByChannel(channelList: Set<ChannelPair>) {
        timelineView.removeEventsByChannel(channelList)
    }

    @Synchronized
    fun reloadTimeline() {
        timelineView.reloadTimeline()
    }

    @Synchronized
    fun setShowEventType(eventsType: Set<EventType>) {
        timelineView.setShowEventType(eventsType)
    }

    /**
     * Stores the listener and attaches it now if the layout is ready; otherwise the posted layout
     * callback attaches it. Calling this again after ready replaces every click listener.
     */
    @Synchronized
    fun setupListener(timelineListener: TimelineListener) {
        this.timelineListener = timelineListener
        if (viewReady.get()) {
            setTimelineListener(timelineListener)
        }
    }

    fun setAdvancedSearchButtonVisibility(isFromEvent: Boolean) =
        binding.advancedSearchButton.setVisibility(if (isFromEvent) View.GONE else View.VISIBLE)

    fun setSpeed(speed: PlaybackSpeed) {
        currentSpeed = speed
    }

    fun setIsPlayingState(isPlaying: Boolean) {
        this.isPlaying = isPlaying
    }

    /**
     * The helper is stored first, so enableVideoControls sees the new error state. All bottom
     * controls are then dimmed and relit per state. Inside this block isPlaying is the parameter,
     * not the property. PLAYBACK_ERROR and the loading states leave every control dimmed and only
     * set the live button. Unlisted states return with everything dimmed and the live button
     * unchanged.
     */
    fun updateVideoControlsStatus(helper: VideoControlsHelper, isPlaying: Boolean) {
        with(binding) {
            currentTimelineState = helper
            disableAllVideoControls()
            when (helper) {
                VideoControlsHelper.PLAYBACK_SINGLE_VIEW -> {
                    enableVideoControls()
                    updateLiveButtonStatus(LiveButtonState.ENABLED_PLAYBACK)
                }

                VideoControlsHelper.PLAYBACK_GRID -> {
                    enableVideoControls()
                    setSpeed(PlaybackSpeed.X1)
                    updateLiveButtonStatus(LiveButtonState.ENABLED_PLAYBACK)
                }

                VideoControlsHelper.LIVE_SINGLE_VIEW -> {
                    enableVideoControls()
                    if (isPlaying) {
                        // In live single view with video playing, PTZ is forced to full alpha
                        // after enableVideoControls.
                        updateButtonAlpha(ptzButton, true)
                        updateLiveButtonStatus(LiveButtonState.LIVE)
                    } else {
                        updateLiveButtonStatus(LiveButtonState.DISABLED_LIVE)
                    }
                }

                VideoControlsHelper.LIVE_GRID -> {
                    enableVideoControls()
                    if (isPlaying) {
                        updateLiveButtonStatus(LiveButtonState.LIVE)
                    } else {
                        updateLiveButtonStatus(LiveButtonState.ENABLED_PLAYBACK)
                    }
                }

                VideoControlsHelper.PLAYBACK_ERROR -> {
                    updateLiveButtonStatus(LiveButtonState.ENABLED_PLAYBACK)
                }

                VideoControlsHelper.LOADING_LIVE -> updateLiveButtonStatus(LiveButtonState.DISABLED_LIVE)
                VideoControlsHelper.LOADING_PLAYBACK -> updateLiveButtonStatus(LiveButtonState.ENABLED_PLAYBACK)

                else -> return
            }
        }
    }

    /**
     * Changes the real enabled flag, unlike the alpha changes elsewhere, which only dim a control
     * that still receives clicks.
     */
    fun enablePlayerButton(isEnabled: Boolean) {
        binding.playerButton.isEnabled = isEnabled
    }

    fun setGpsButtonVisibility(isVisible: Boolean) {
        binding.gpsButton.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    private fun updatePlayerButtonIcon(isPlaying: Boolean) {
        binding.playerButton.setImageResource(
            if (isPlaying) R.drawable.ic_pause_circle
            else R.drawable.ic_play_circle
        )
    }

    /**
     * LIVE and DISABLED_LIVE look the same: red, disabled and dimmed. DISABLED_PLAYBACK differs
     * only by a blue-grey tint.
     */
    private fun updateLiveButtonStatus(state: LiveButtonState) {
        with(binding.liveButton) {
            when (state) {
                LiveButtonState.LIVE -> {
                    setIconTintResource(R.color.red)
                    isEnabled = false
                    updateButtonAlpha(this, false)
                }

                LiveButtonState.ENABLED_PLAYBACK -> {
                    setIconTintResource(R.color.dark_grey)
                    isEnabled = true
                    updateButtonAlpha(this, true)
                }

                LiveButtonState.DISABLED_LIVE -> {
                    setIconTintResource(R.color.red)
                    isEnabled = false
                    updateButtonAlpha(this, false)
                }

                LiveButtonState.DISABLED_PLAYBACK -> {
                    setIconTintResource(R.color.blue_grey)
                    isEnabled = false
                    updateButtonAlpha(this, false)
                }
            }
        }
    }

    private fun updateAdvanceSpeedIcon(speed: PlaybackSpeed) {
        binding.advanceSpinner.setImageResource(speed.imgRes)
    }

    /**
     * Work is posted so timelineFrameLayout has a measured height. The threshold is 32.5% of
     * screen height; for example, on a 2000 px screen it is 650 px, so a 600 px frame falls to the
     * compact layout. Landscape always skips the buttons row and hides bottomOptions.
     */
    private fun setupView() {
        with(binding) {
            updateButtonAlpha(liveButton, false)
            post {
                val minimumHeight = (resources.displayMetrics.heightPixels * 0.325).toInt()

                timelineLinearLayout.run {
                    if (isLandscape) {
                        addView(textTime)
                        addView(timelineView)
                        FirebaseAnalyticsHelper.sendVideoTimelineViewMode("landscape_view")
                    } else if (timelineFrameLayout.getHeight() >= minimumHeight) {
                        addView(timelineButtonsView)
                        addView(textTime)
                        addView(timelineView)
                        FirebaseAnalyticsHelper.sendVideoTimelineViewMode("full_view")
                    } else {
                        // Not enough height: buttons go into a collapsible motion layout over the timeline
                        addView(textTime)
                        addView(timelineView)
                        // Inflated into timelineView with attach set to true, so the motion layout
                        // becomes a child drawn over the timeline.
                        motionLayoutBinding =
                            ItemTimelineMotionlayoutBinding.inflate(
                                LayoutInflater.from(context),
                                timelineView,
                                true
                            )
                        setupSideArrowListener()
                        // Copies the enabled state of the first child into the motion-layout
                        // buttons, and the trim button, the fourth child while it is enabled.
                        // first() throws if TimelineButtonsItem has no children.
                        val firstButtonIsEnabled =
                            timelineButtonsView.children.first().isEnabled
                        timelineButtons.enableButtons(firstButtonIsEnabled)
                        timelineButtons.enableTypeButtonAlpha(firstButtonIsEnabled && isSingleView)
                        timelineButtons.enableTrimButton(timelineButtonsView.childCount == 4)
                        FirebaseAnalyticsHelper.sendVideoTimelineViewMode("compact_view")
                    }
                }

                binding.bottomOptions.visibility = if (isLandscape) GONE else View.VISIBLE

                // The stored listener is attached before viewReady is set. A setupListener call
                // arriving earlier is then picked up here, and one arriving later attaches
                // directly.
                timelineFrameLayout.addView(timelineLinearLayout)
                timelineListener?.let { setTimelineListener(it) }
                viewReady.set(true)
            }
        }
    }

    private fun setupContainerParams() {
        orientation = VERTICAL
    }

    /**
     * isShowingButtons is a local captured by both listeners and flipped in the click handler
     * before the transition starts. Showing the buttons disables manual timeline scrolling, hiding
     * them enables it again, and the label's alpha follows 1 - progress: at progress 0.25 it is
     * 0.75.
     */
    private fun setupSideArrowListener() {
        var isShowingButtons = false
        motionLayoutBinding?.timelineMotion?.apply {
            setTransition(R.id.showTimelineButtons)
            transitionToStart()
            setTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(
                    motion: MotionLayout?,
                    startId: Int,
                    endId: Int
                ) {
                    timelineView.setCanScrollManually(!isShowingButtons)
                }

                override fun onTransitionChange(
                    motion: MotionLayout?,
                    startId: Int,
                    endId: Int,
                    progress: Float
                ) {
                    textTime.alpha = 1 - progress
                }

                override fun onTransitionCompleted(motion: MotionLayout?, currentId: Int) {
                    motionLayoutBinding?.sideArrow?.setImageResource(
                        when {
                            isShowingButtons -> R.drawable.ic_arrow_right
                            else -> R.drawable.ic_timeline_arrow_left
                        }
                    )
                }

                override fun onTransitionTrigger(
                    motion: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float
                ) {}
            })
        }
        motionLayoutBinding?.sideArrow?.setOnClickListener {
            if (isShowingButtons) {
                isShowingButtons = false
                motionLayoutBinding?.timelineMotion?.transitionToStart()
            } else {
                isShowingButtons = true
                motionLayoutBinding?.timelineMotion?.transitionToEnd()
            }
        }
    }

    /**
     * Dimmed controls still receive clicks, so each handler repeats its checks. Silent guards run
     * before the toast checks. GPS is the exception: it shows the live-only toast even while
     * loading, then silently ignores loading or error.
     */
    private fun setTimelineListener(listener: TimelineListener) {
        timelineView.setTimelineListener(listener)
        timelineButtons.setTimelineListener(listener)
        with(binding) {
            ptzButton.setOnClickListener {
                if (currentTimelineState.isLoadingOrHasError()) return@setOnClickListener
                when {
                    !isSingleView -> context.showToast(
                        context.getString(R.string.feature_available_in_single_view)
                    )

                    videoMode != VideoMode.LIVE -> context.showToast(
                        context.getString(R.string.feature_available_in_live_view)
                    )

                    !isPlaying -> context.showToast(
                        context.getString(R.string.video_required)
                    )

                    else -> listener.onPtzButtonClicked()
                }
            }
            gpsButton.setOnClickListener {
                when {
                    videoMode != VideoMode.LIVE -> context.showToast(
                        context.getString(R.string.feature_available_in_live_view)
                    )

                    else -> {
                        if (currentTimelineState.isLoadingOrHasError()) return@setOnClickListener
                        listener.onGpsButtonClicked()
                    }
                }
            }
            advancedSearchButton.setOnClickListener {
                if (isRecording) {
                    context.showToast(context.getString(R.string.stop_record_video_tip))
                } else {
                    listener.onAdvancedSearchClicked()
                }
            }
            playerButton.setOnClickListener {
                if (currentTimelineState.isLoadingOrHasError()) return@setOnClickListener
                listener.onPlayerButtonClicked()
            }

            liveButton.setOnClickListener {
                if (isRecording) {
                    context.showToast(context.getString(R.string.stop_record_video_tip))
                    return@setOnClickListener
                }
                // The speed is reset to X1, which also resets the speed icon, before the listener
                // is told to go live.
                setSpeed(PlaybackSpeed.X1)
                listener.onLiveButtonClicked()
            }
            frameAdvanceButton.setOnClickListener {
                if (currentTimelineState.isLoadingOrHasError()) return@setOnClickListener
                when {
                    !isSingleView -> context.showToast(
                        context.getString(R.string.feature_available_in_single_view)
                    )

                    videoMode != VideoMode.PLAYBACK -> context.showToast(
                        context.getString(R.string.feature_available_in_playback)
                    )

                    else -> listener.onFrameAdvanceClicked()
                }
            }
            // Passes the current speed; the shown icon changes only when setSpeed is later called.
            advanceSpinner.setOnClickListener {
                if (currentTimelineState.isLoadingOrHasError()) return@setOnClickListener
                when {
                    !isSingleView -> context.showToast(
                        context.getString(R.string.feature_available_in_single_view)
                    )

                    videoMode != VideoMode.PLAYBACK -> context.showToast(
                        context.getString(R.string.feature_available_in_playback)
                    )

                    else -> listener.onAdvanceSpinnerClicked(currentSpeed)
                }
            }
        }
    }

    fun disableOrEnableTrimButton(isToEnable: Boolean) { timelineButtons.enableTrimButton(isToEnable) }

    private fun updateDateButton(timeInMillis: Long) {
        timelineButtons.updateOnTickDate(timeInMillis)
    }

    private fun updateButtonAlpha(button: View, isEnabled: Boolean) {
        button.alpha = if (isEnabled) TimelineConstants.ENABLED_ALPHA else TimelineConstants.DISABLED_ALPHA
    }

    /**
     * Dims every child of bottomOptions, including any that are not video controls.
     */
    private fun disableAllVideoControls() {
        binding.bottomOptions.children.forEach {
            updateButtonAlpha(it, false)
        }
    }

    /**
     * PTZ keeps its alpha only for live, single-view, playing video. The spinner and frame-advance
     * buttons keep theirs only in playback mode. The player button keeps its alpha while
     * recording, and search, GPS and live are always dimmed.
     */
    private fun disableVideoControls() {
        with(binding) {
                if (videoMode != VideoMode.LIVE || !isSingleView || !isPlaying) updateButtonAlpha(
                    ptzButton,
                    false
                )
                if (!isRecording) updateButtonAlpha(playerButton, false)
                if (videoMode != VideoMode.PLAYBACK) {
                    updateButtonAlpha(advanceSpinner, false);updateButtonAlpha(
                    frameAdvanceButton,
                    false
                )
                }
                updateButtonAlpha(advancedSearchButton, false)
                updateButtonAlpha(gpsButton, false)
                updateButtonAlpha(liveButton, false)
        }
    }

    /**
     * Example: playback, single view, no error gives full alpha to player, search, spinner, frame
     * advance and live, while PTZ and GPS stay dimmed. The player button is lit even on error.
     * Children not matched by id are dimmed.
     */
    private fun enableVideoControls() {
        with(binding) {
            val enable = !currentTimelineState.hasError()
            bottomOptions.children.forEach {
                val isToEnable = when (it.id) {
                    playerButton.id -> true
                    advancedSearchButton.id -> enable
                    advanceSpinner.id, frameAdvanceButton.id -> videoMode.isPlayback && isSingleView && enable
                    ptzButton.id -> videoMode.isLive && isSingleView && enable
                    gpsButton.id -> videoMode.isLive && enable
                    liveButton.id -> videoMode.isPlayback
                    else -> false
                }

                updateButtonAlpha(it, isToEnable)
            }
        }
    }

    private fun setupTimestampText() {
        // The first tick fires one second after subscribing, so the label stays empty until then.
        // After that it shows the timeline's current timestamp once per second.
        timestampDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            // Each tick reads timelineView's timestamp on the main thread and shows it as
            // day/month/year and time.
            textTime.text = textTimeFormat.format(Date(this@TimelineContainer.currentTimestamp))
        }
    }

    /**
     * A null disposable makes the comparison null != false, which is true. So the ticker starts
     * when there is none or after a detach disposed it, and a running one is never duplicated.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (timestampDisposable?.isDisposed != false) setupTimestampText()
    }

    override fun onDetachedFromWindow() {
        timestampDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    /**
     * This class calls the PTZ, GPS, live, search, player, frame-advance and speed callbacks. The
     * rest are not called here; the same listener is handed to the timeline view and the buttons
     * item.
     */
    interface TimelineListener {
        fun onPtzButtonClicked()
        fun onGpsButtonClicked()
        fun onLiveButtonClicked()
        fun onAdvancedSearchClicked()
        fun onPlayerButtonClicked()
        fun onTrimVideoClicked()
        fun onFrameAdvanceClicked()
        fun onAdvanceSpinnerClicked(speed: PlaybackSpeed)
        fun onNewTimeSet(timestamp: Long)
        fun onTimelineDateClicked(dateInMillis: Long)
        fun onTimelineIntervalClicked(selectedInterval: TimelineInterval)
        fun onTimelineEventTypeClicked(selectedEvents: EnumMap<EventType, Boolean>)
        fun onTimelineClicked()
    }
}
