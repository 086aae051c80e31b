/*
 * Runs the camera video screen, showing one channel or a 4, 9 or 16 mosaic in a ViewPager2, with a
 * bottom area that switches between timeline, PTZ, GPS, alerts, PGM controls and alarm outputs.
 * Startup reads extras from the saved bundle or the launching intent into PlaybackViewModel, then
 * builds the views and subscribes to its live data. From then on, the view model's emissions drive
 * most UI changes, and clicks and dialog results go back to it. bottomLayoutStateMachine toggles
 * the bottom panels and records viewModel.currentLayout, which the lifecycle callbacks read back.
 * In landscape an options overlay hides itself after five seconds, and while a recording runs most
 * controls refuse with a toast.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.databinding.ItemMultipleVideosOptionsBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSingleVideoOptionsBinding
import br.com.pelretra.guardianrefactor.databinding.PopupGridLayoutBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.gps.GpsActivity
import br.com.pelretra.guardianrefactor.modules.gps.enums.GpsOperations
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.alarmOutputs.AlarmOutputsPlaybackAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.pgmControls.PgmControlsAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.AudioViewState
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.modules.video.videoControls.SelectSpeedListener
import br.com.pelretra.guardianrefactor.modules.video.videoControls.VideoAdvanceDialog
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertsControllerContainer
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDeleteDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectEventTypeDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectIntervalDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectSpeedDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.TryAgainDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.WarnDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.SelectChannelsDialog
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputType
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.utils.models.PlaybackExtras
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isPlayback
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isLive
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import com.google.android.material.snackbar.Snackbar
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.EnumMap
import java.util.concurrent.TimeUnit
import kotlin.Pair

/**
 * Implements the listener interfaces of its containers, dialogs and adapters, so each of them
 * calls straight back into this activity; most overrides only forward to viewModel or open a
 * dialog.
 */
class PlaybackActivity :
    BaseActivity(),
    PlaybackListener,
    AlarmOutputsListener,
    TimelineContainer.TimelineListener,
    PtzContainer.PtzListener,
    GpsPlaybackContainer.GpsListener,
    ChannelAlertsControllerContainer.AlertsListener,
    TrimVideoBottomSheet.BottomSheetTrimVideoListener,
    AlarmsContainer.AlarmControlsListener,
    SelectIntervalDialog.SelectIntervalListener,
    SelectEventTypeDialog.SelectEventTypeListener,
    SelectSpeedListener,
    MessageDialog.MessageDialogListener,
    WarnDialog.SubmitInputListener,
    EditTextDialog.SubmitInputListener,
    SelectChannelsDialog.SelectChannelListener,
    ConfirmDeleteDialog.DeleteListener,
    TryAgainDialog.TryAgainListener,
    GridSelectionDialog.GridSelectionDialogListener,
    CalendarDialog.CalendarDialogListener {
    companion object {
        /**
         * Bundle key for the timeline zoom; getExtras reads the same text "TIMELINE_INTERVAL" as a
         * literal, so both must stay equal.
         */
        private const val TIMELINE_INTERVAL = "TIMELINE_INTERVAL"

        /**
         * Keys of the result intent built in onBackPressed; the advanced search callback and the
         * dashboard intent use the same texts as literals.
         */
        object DataKeys {
            const val UPDATED_CHANNELS = "UPDATED_CHANNELS"
            const val BOOKMARK_ID = "BOOKMARK_ID"
            const val BOOKMARK_ID_LIST = "BOOKMARK_ID_LIST"
        }
    }

    /**
     * Created on first use, the first time requestPermission runs.
     */
    private val rxPermissions by lazy { RxPermissions(this) }
    /**
     * Holds the subscription of the latest permission request; each request overwrites it, the
     * subscriber disposes it after the first answer, and onDestroy disposes whatever is left.
     */
    private var permissionsDisposable: Disposable? = null
    internal lateinit var binding: ActivityPlaybackBinding
    internal lateinit var viewModel: PlaybackViewModel
    /**
     * Timer started by setOrientationUnspecified; changeOrientation disposes the previous one
     * first, so only the newest three-second timer can release the orientation lock.
     */
    private var orientationDisposable: Disposable? = null

    /**
     * At most one of these two option bindings is set at a time: setupSingleVideoOptions clears
     * the multiple binding and setupMultipleVideosOptions clears the single one, so the ?. calls
     * on the other binding do nothing.
     */
    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null
    private var multipleVideoOptionsBinding: ItemMultipleVideosOptionsBinding? = null

    /**
     * Rebuilt by setupVpPagination for each channel list, unregistered in onStop and registered
     * again in onStart.
     */
    private var viewPagerCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Watches the system auto-rotate setting; registered in setupContentObserver and unregistered
     * in onDestroy.
     */
    private var contentObserver: ContentObserver? = null
    /**
     * Null until onCreateOptionsMenu runs; observers that touch menu items use menu?., so
     * emissions before then change no item, and onCreateOptionsMenu reads the current trash-can
     * value itself.
     */
    private var menu: Menu? = null
    /**
     * Set by getExtras when the grid opens at 16; onResume shows the grid-16 warning once and
     * flips it back to false.
     */
    private var shouldShowDialog: Boolean = false

    /**
     * Five-second auto-hide timer of the landscape options overlay; showToolbar restarts it, and
     * opening the landscape timeline or starting a recording disposes it so the overlay stays.
     */
    internal var toolbarDisposable: Disposable? = null

    /**
     * Both adapters are created on demand: the alarm outputs one on the first alarm outputs press,
     * the PGM one on each controls press.
     */
    private var alarmOutputsPlaybackAdapter: AlarmOutputsPlaybackAdapter? = null
    private var pgmControlsAdapter: PgmControlsAdapter? = null

    /**
     * [TimelineInterval] is used to know if the timeline bar is zoomed in/out
     */
    private var timelineInterval: TimelineInterval = PreferencesHelper.lastSelectedTimelineScale

    /**
     * Used only on API 30 and above by setupErrorToast: the first element is the toast on screen,
     * the rest wait their turn.
     */
    private val toastQueue = mutableListOf<Toast>()

    /**
     * Read from the current configuration on each access, so it reflects the orientation the
     * activity was created with, not one that has been requested.
     */
    internal val isLandscape get() = this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Adds the bookmark ids returned by the advanced search
     */
    private val advancedSearchActivityResultCb: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A missing result yields an empty list; ids of zero or below are dropped, so a
            // returned [3, -1, 0, 7] adds 3 and 7.
            val list = it.data?.getIntegerArrayListExtra("BOOKMARK_ID_LIST") ?: arrayListOf()
            viewModel.bookmarkIdList.addAll(list.filter { item -> item > 0 })
        }

    private val isPlayback
        get() = viewModel.currentVideoMode.isPlayback
    /**
     * Reads false while the recording live data holds no value yet.
     */
    private val isRecording get() = viewModel.isRecordingLiveData.value ?: false

    /**
     * True when the configuration change in progress includes orientation; onStop and onDestroy
     * use it to skip view model teardown when the activity is only being rotated.
     */
    private val isOrientationChanging: Boolean get() {
        return changingConfigurations and ActivityInfo.CONFIG_ORIENTATION == ActivityInfo.CONFIG_ORIENTATION
    }

    /**
     * A missing setting reads as 0, which counts as auto-rotate off.
     */
    private val isAutoRotateEnabled: Boolean
        get() = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1

    /**
     * Order matters: the window flags are set before the content view, binding and viewModel must
     * exist before getExtras (it calls binding.timelineLayout.setInterval and fills the view
     * model), and setupView runs after getExtras so the timeline and advanced search button see
     * the restored interval and isFromAdvancedSearch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupNotchArea()

        binding = ActivityPlaybackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[PlaybackViewModel::class.java]
        getExtras(savedInstanceState)
        setupView()
        setupObservers()

        setShouldCheckInternetConnection(true)
    }

    // In landscape the layout extends into the display cutout area
    private fun setupNotchArea() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isLandscape) {
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }
        }
    }

    override fun onStop() {
        // During rotation the view model is not stopped, so the recreated activity finds its state
        // still in place.
        if (!isOrientationChanging) viewModel.onStop()
        // Resets the picture button from the flash icon and the timeline speed to X1, so the next
        // start begins from these defaults.
        singleVideoOptionsBinding?.pictureButton?.setImageResource(R.drawable.ic_picture_normal)
        binding.timelineLayout.setSpeed(PlaybackSpeed.X1)
        toastQueue.clear()
        unregisterViewPagerCallback()
        super.onStop()
    }

    override fun onStart() {
        // Playback restarts on every start, and the pager callback removed in onStop is put back.
        super.onStart()
        viewModel.playChannelsOnScreen()
        registerViewPagerCallback()
    }

    override fun onResume() {
        super.onResume()

        // The warning appears once per activity instance, and only while the grid-16 warning
        // preference is still on.
        if (shouldShowDialog && PreferencesHelper.getShowGrid16Warn()) {
            showWarnDialog()
            shouldShowDialog = !shouldShowDialog
        }

        val currentLayout = viewModel.currentLayout

        // The PTZ panel is not kept across a resume; the screen falls back to the timeline.
        if (currentLayout.isPtz()) {
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }

        // GPS updates are subscribed again, since leaving the GPS panel through
        // bottomLayoutStateMachine unsubscribes them.
        if (currentLayout.isGps()) {
            viewModel.handleGpsSubscribe(isToSubscribe = true)
        }

        // The alerts panel is not kept either: the timeline comes back and the alerts icon is
        // redrawn to the disabled state.
        if (currentLayout.isAlerts()) {
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
            setupAlertsButtonState()
        }
    }

    override fun onDestroy() {
        // Disposes the pending timers and permission subscription and drops the auto-rotate
        // observer; the view model's exit step is skipped on rotation, as in onStop.
        viewPagerCallback = null
        permissionsDisposable?.dispose()
        toolbarDisposable?.dispose()
        contentObserver?.let { contentResolver.unregisterContentObserver(it) }
        if (!isOrientationChanging) {
            viewModel.prepareToExitScreen()
        }
        toastQueue.clear()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Every dialog fragment is dismissed when the screen loses the foreground, so none is
        // restored later with stale state.
        supportFragmentManager.fragments
            .filterIsInstance(AppCompatDialogFragment::class.java)
            .forEach { fragment ->
                fragment.dismiss()
            }
    }

    /**
     * In landscape each focus change hides the system bars again and restarts the overlay timer;
     * in portrait the timer is dropped and the bars come back.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (isLandscape) {
            showToolbar()
            setupVideoAdvanceButtons()
            hideSystemUi()
        } else {
            toolbarDisposable?.dispose()
            showSystemUI()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The playback time is saved only in playback mode; otherwise getLong later returns 0 and
        // getExtras skips setSelectedPlaybackTime.
        if (isPlayback) outState.putLong("SELECTED_PLAYBACK_TIME", viewModel.getTimelineCurrentTime())
        // Built from getCurrentChannelsList, so gaps in the grid are saved as null entries and
        // each channel keeps its slot position.
        val channels = getCurrentChannelsList().map { it.second?.channelPair }.toList()
        outState.putParcelableArrayList("SELECTED_CHANNELS", ArrayList(channels))
        // A missing bookmark is saved as -1, the same value getExtras uses as its default.
        outState.putInt("BOOKMARK_ID", viewModel.bookmarkId ?: -1)
        outState.putBoolean("IS_SINGLE_VIEW", viewModel.isSingleView)
        outState.putBoolean("FROM_EVENT", viewModel.isFromAdvancedSearch)
        outState.putParcelable(TIMELINE_INTERVAL, timelineInterval)
        outState.putInt("CURRENT_GRID_SIZE", viewModel.currentGridSize)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The cast to MenuBuilder lets overflow items show their icons.
        menuInflater.inflate(R.menu.menu_playback_main, menu)

        (menu as MenuBuilder).apply {
            setOptionalIconsVisible(true)
        }

        this.menu = menu

        // In bookmark context the save item is replaced by the bookmark group; the trash-can item
        // follows the current live data value when it has one.
        if (viewModel.isInBookmarkContext()) showBookmarkItems(menu)

        val removeChannels = viewModel.showTrashCanLiveData.value

        removeChannels?.let {
            menu.findItem(R.id.removeChannels).setVisible(it)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While recording, every item, the home button included, is consumed with a toast.
        if (isRecording) {
            showToast(getString(R.string.stop_record_video_tip))
            return true
        }
        when (item.itemId) {
            R.id.saveBookmark -> {
                sendOverflowAnalyticsEvent("create")
                showBookmarkNameDialog()
            }
            R.id.renameBookmark -> {
                sendOverflowAnalyticsEvent("update")
                showBookmarkNameDialog()
            }
            R.id.removeChannels -> removeChannels()
            R.id.removeBookmark -> {
                viewModel.bookmarkId?.let {
                    sendOverflowAnalyticsEvent("delete")
                    showConfirmDeleteDialog(it)
                }
            }
            else -> {
                // Any item not listed above, such as the home/up button, acts as back.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back first refuses while recording, then turns landscape into portrait instead of leaving,
     * and only then prepares the exit and returns the updated pictures and bookmark ids as
     * RESULT_OK.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (this.isRecording) {
            showToast(getString(R.string.stop_record_video_tip))

            return
        }
        if (this.isLandscape) {
            this.changeOrientation()

            return
        }

        this.viewModel.prepareToExitScreen()

        val intent: Intent =
            Intent().apply { this.putExtra(DataKeys.UPDATED_CHANNELS, this@PlaybackActivity.viewModel.getUpdatedPictures()) }

        // The bookmark id is returned only when it was edited, and the id list only when the
        // advanced search added ids.
        if (this.viewModel.getHasEditedBookmark()) {
            intent.putExtra(DataKeys.BOOKMARK_ID, this.viewModel.bookmarkId)
        }

        if (this.viewModel.bookmarkIdList.isNotEmpty()) {
            intent.putExtra(DataKeys.BOOKMARK_ID_LIST, this.viewModel.bookmarkIdList)
        }

        setResult(Activity.RESULT_OK, intent)

        super.onBackPressed()
    }

    /**
     * The layout is drawn behind the system bars, which hide and reappear for a moment when the
     * user swipes from an edge.
     */
    private fun hideSystemUi() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        WindowInsetsControllerCompat(window, binding.root).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun showSystemUI() {
        WindowCompat.setDecorFitsSystemWindows(window, true)

        WindowInsetsControllerCompat(window, binding.root).show(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Serves both create and rename; the field is prefilled with the current bookmark name or left
     * empty, and the text returns through onInputSubmitted(text, id).
     */
    private fun showBookmarkNameDialog() {
        val textInputArgs: TextInputArgs =
            TextInputArgs(
                inputValidatorType = TextInputType.BOOKMARK_NAME,
                hint = this.getString(R.string.name)
            )

        val dialog: EditTextDialog =
            EditTextDialog.newInstance(
                title = R.string.bookmark_name_title,
                input = this.viewModel.getBookmarkName().orEmpty(),
                textInputArgs = textInputArgs
            )
        this.showDialogFragment(dialog = dialog, tag = "EditTextDialog")
    }

    override fun onClickChannel(position: Int) {
        // In landscape, a tap while the options are hidden only brings the toolbar back
        val shouldShowToolbar: Boolean =
            if (this.isLandscape) {
                // A tap while the options are visible, or any tap in portrait, goes to the view
                // model as a channel click.
                when (binding.optionsFrameLayout.visibility == View.VISIBLE) {
                    true -> false
                    else -> true
                }
            } else {
                false
            }

        when {
            shouldShowToolbar -> this.showToolbar()

            else -> this.viewModel.onClickChannel(position)
        }
    }

    override fun onLongClickChannel(position: Int) {
        when {
            // Long-press selection works only in portrait.
            this.isLandscape -> return
            else -> this.viewModel.updateSelected(position = position)
        }
    }

    override fun onPagesChanged(totalPages: Int) {
        // The page count is stored before the indicator is redrawn, since the slide animations
        // check viewModel.totalPages.
        this.viewModel.totalPages = totalPages

        this.setupPageTextView(
            selectedPage = this.viewModel.selectedPage,
            size = totalPages
        )
    }

    override fun onAddChannelClicked(position: Int) {
        when {
            // Adding is ignored while channels are being selected for removal.
            this.viewModel.isSelecting() -> return
        }

        val allChannels: List<Pair<Int, ChannelHelper?>> =
            this.viewModel.getAllChannelsList()

        val channels: MutableList<ChannelPair> = mutableListOf<ChannelPair>()

        // Entries whose helper or channel pair is null are skipped, so the dialog list can be
        // shorter than getAllChannelsList().
        allChannels.forEach { pair -> pair.second?.channelPair?.let { channelPair: ChannelPair -> channels.add(channelPair) } }

        // Single selection; the dialog hides the channels already on the grid, and the chosen one
        // comes back through onChannelsSelected with this position.
        val dialog: SelectChannelsDialog =
            SelectChannelsDialog.newInstance(
                isSingleSelection = true,
                channelsToHide = channels,
                position = position
            )
        this.showDialogFragment(dialog = dialog, tag = "SELECT_CHANNEL_DIALOG")
    }

    override fun onChannelBind(pair: Pair<Int, ChannelHelper>) {
        this.viewModel.updateChannel(pair = pair, isAddingChannel = false)
    }

    override fun onClickRefresh(pair: Pair<Int, ChannelHelper?>) {
        this.viewModel.onClickRefresh(pair = pair)
    }

    //<editor-fold desc="AlarmControlsListener Methods">
    override fun onPgmPressed(mac: String, pgmId: Int, enabled: Boolean) {
        // The PGM id is passed to the view model as its position.
        this.viewModel.onPgmPressed(
            macAddress = mac,
            position = pgmId,
            activate = enabled
        )
    }

    override fun onAlarmDevicePressed(position: Int, isOnline: Boolean, hasPgms: Boolean) {
        // Checks run in order: an offline device gets the offline toast even if it has no PGMs.
        when {
            !isOnline ->
                showToast(
                    getText(R.string.alarm_offline).toString()
                )
            hasPgms.not() ->
                showToast(
                    getText(R.string.alarm_without_pgms).toString()
                )
            else -> {
                // Setting the index tells the adapter which device's PGMs to show, and the list
                // scrolls to that device.
                this.pgmControlsAdapter?.showingPgmsIndex = position

                binding.pgms?.devicesList?.scrollToPosition(
                    position
                )
            }
        }
    }

    //</editor-fold>

    private fun showConfirmDeleteDialog(id: Int) {
        val dialog: ConfirmDeleteDialog =
            ConfirmDeleteDialog.newInstance(
                id = id,
                itemType = HomeItemType.BOOKMARK
            )

        this.showDialogFragment(dialog = dialog, tag = "DeleteDialog")
    }

    private fun sendOverflowAnalyticsEvent(action: String) {
        // Every bookmark menu action is reported with type "bookmark" and the given action name.
        FirebaseAnalyticsHelper.sendOverflowActionEvent(
            type = "bookmark",
            action = action
        )
    }

    private fun setupView() {
        // Order of setup: toolbar, timeline with its listener, advanced search button, PTZ, alarm
        // container and finally the auto-rotate observer.
        this.setupToolbar()

        this.setupTimeline()

        this.setAdvancedSearchButton()

        this.setupPtz()

        this.setupAlarmContainer()

        this.setupContentObserver()
    }

    private fun setupToolbar() {
        this.setSupportActionBar(
            binding.customToolbar
                ?.toolbar
        )

        // Default title until onUpdateTitleLiveEvent supplies a channel or bookmark name.
        this.title = getString(R.string.cameras)

        this.setCloseButton()
    }

    private fun setupTimeline() {
        // Uses the interval getExtras may have restored, since setupView runs after it.
        binding.timelineLayout
            .also { layout ->
                layout.setInterval(interval = this.timelineInterval)

                layout.setupListener(timelineListener = this@PlaybackActivity)
            }
    }

    private fun setupPtz() {
        binding.ptzLayout?.let { layout: PtzContainer ->
            layout.setupListeners(ptzListener = this@PlaybackActivity)
        }

        // Needs the activity to place the PTZ fragments, after the listener is set.
        binding.ptzLayout?.setupPtzFragments(activity = this)
    }

    private fun setAdvancedSearchButton() {
        // The button's visibility follows whether the screen was opened from an advanced search
        // event.
        binding.timelineLayout.setAdvancedSearchButtonVisibility(isFromEvent = this.viewModel.isFromAdvancedSearch)
    }

    private fun setupAlarmContainer() {
        // Both back buttons of the PGM and alarm outputs panels return to the timeline.
        binding.alarmsContainer
            ?.visibility = View.VISIBLE

        binding.alarmsContainer
            ?.setupListeners(listener = this)

        binding.pgms?.backButton
            ?.setOnClickListener {
                this.bottomLayoutStateMachine(layout = BottomLayout.TIMELINE)
            }

        binding.alarmsOutputs?.backButton
            ?.setOnClickListener {
                this.bottomLayoutStateMachine(layout = BottomLayout.TIMELINE)
            }
    }

    private fun setupGps(gpsPayload: Pair<GpsOperations, GpsData?>) {
        // setupGpsLayout runs for every payload, even one without data; the operation itself is
        // applied only when gpsData is non-null.
        val (operation, gpsData) = gpsPayload

        setupGpsLayout()

        if (gpsData != null) {
            when (operation) {
                GpsOperations.REMOVE -> {
                    // The map is reset when no vehicle devices remain before the device marker is
                    // removed.
                    if (viewModel.getVehicleDevices().isEmpty()) binding.gpsLayout?.resetMap()
                    binding.gpsLayout?.removeDevice(gpsData.deviceId)
                }
                GpsOperations.FOCUS -> {
                    // Focus goes to the vehicle only when it is one of the devices on screen;
                    // otherwise setupGpsLayout(false) hides the GPS button and leaves the GPS
                    // panel.
                    val isVehicleOnScreen = viewModel.getVehicleDevicesOnScreen().any { it.getDeviceId == gpsData.deviceId }
                    if (isVehicleOnScreen) {
                        binding.gpsLayout?.setFocus(gpsData.deviceId)
                    } else {
                        setupGpsLayout(false)
                    }
                }
                GpsOperations.REMOVE_FOCUS -> binding.gpsLayout?.removeFocus()
                GpsOperations.GPS_CALLBACK -> binding.gpsLayout?.handleDeviceCallback(
                    viewModel.getVehicleDevicesIds(),
                    gpsData
                )
                GpsOperations.ERROR -> {
                    // With exactly one vehicle, an error leaves the GPS panel, since no other
                    // vehicle can be shown.
                    if (viewModel.getVehicleDevices().size == 1) bottomLayoutStateMachine(BottomLayout.TIMELINE)
                    showToast(getString(R.string.gps_error, gpsData.deviceId))
                }
            }
        }
    }

    private fun setupGpsLayout(isVehicleFocused: Boolean? = true) = binding.run {
        // Both conditions must hold: with isVehicleFocused false, or no vehicle on screen, the GPS
        // button hides and an open GPS panel falls back to the timeline.
        val hasVehicleOnScreen = viewModel.getVehicleDevicesOnScreen().isNotEmpty() && isVehicleFocused == true
        gpsLayout?.setupListeners(this@PlaybackActivity)
        timelineLayout.setGpsButtonVisibility(hasVehicleOnScreen)
        if (!hasVehicleOnScreen && viewModel.currentLayout.isGps()) {
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }
    }

    private fun setupContentObserver() {
        // The no-argument Handler uses the current thread's looper, the main one here since this
        // runs from onCreate.
        val handler = Handler()

        // Re-applies the orientation lock whenever the system auto-rotate setting changes
        contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // With auto-rotate on, the lock is released; with it off, the screen stays in its
                // current orientation.
                requestedOrientation = when {
                    isAutoRotateEnabled -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    isLandscape -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                }
            }
        }

        val accelerometerRotationSettingUri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)

        // Registered with notifyForDescendants true on the auto-rotate setting URI.
        contentResolver.registerContentObserver(accelerometerRotationSettingUri,true, contentObserver!!)
    }

    private fun checkStoragePermission(callback: () -> Unit) {
        // From API 29 no storage permission is requested and the callback runs at once; below it
        // WRITE_EXTERNAL_STORAGE must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            callback()
        else
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, callback)
    }

    private fun checkRecordAudioPermission(callback: () -> Unit) =
        requestPermission(Manifest.permission.RECORD_AUDIO, callback)

    private fun requestPermission(permission: String, callback: () -> Unit) {
        // The subscriber disposes itself on the first answer; the callback runs only when the
        // permission is granted, and a denial shows a toast.
        permissionsDisposable = rxPermissions.request(permission)?.subscribe {
            permissionsDisposable?.dispose()
            if (it) callback()
            else showToast(getText(R.string.permission_required).toString())
        }
    }

    /**
     * Starts the picture operation on the single view and plays the flash animation on the picture
     * button; onStop resets the icon.
     */
    fun getPicture() {
        FirebaseAnalyticsHelper.sendVideoPictureEvent()

        viewModel.runSingleViewOperation(ChannelOperation.PICTURE)
        singleVideoOptionsBinding?.pictureButton?.let {
            it.setImageResource(R.drawable.ic_picture_flash)
            PictureFlashAnimator(it).start()
        }
    }

    private fun setupSnackbar(pair: Pair<Int, Uri>) {
        val (messageResId, uri) = pair
        Snackbar.make(binding.root, getText(messageResId), Snackbar.LENGTH_SHORT)
            .setActionTextColor(getColor(R.color.green))
            .setAction(getText(R.string.open)) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // Falls back to any image MIME type when the resolver cannot tell the type of
                    // the saved file.
                    setDataAndType(uri, contentResolver.getType(uri) ?: "image/*")
                }
                startActivity(intent)
            }
            .show()
    }

    /**
     * The content URI comes from FileProvider with this authority, so the path must lie in a
     * location the provider exposes.
     */
    private fun startFileShareChooser(filepath: String) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(baseContext, "br.com.pelretra.guardianrefactor.fileprovider", File(filepath))
            )
            type = "video/mp4"
        }
        val chooser = Intent.createChooser(intent, getString(R.string.share_file))

        // Every app that can receive the share needs read/write access to the file's content URI
        val resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (info in resolveInfos) {
            grantUriPermission(
                info.activityInfo.packageName,
                FileProvider.getUriForFile(baseContext, "br.com.pelretra.guardianrefactor.fileprovider", File(filepath)),
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        startActivity(chooser)
    }

    private fun getExtras(savedInstanceState: Bundle?) {
        // A saved bundle has priority over the launching intent; the bundle always holds every
        // key, because onSaveInstanceState writes them all.
        val extras = if (savedInstanceState != null) {
            PlaybackExtras(
                savedInstanceState.getLong("SELECTED_PLAYBACK_TIME"),
                savedInstanceState.getParcelableArrayList("SELECTED_CHANNELS"),
                savedInstanceState.getInt("BOOKMARK_ID", -1),
                savedInstanceState.getBoolean("IS_SINGLE_VIEW"),
                savedInstanceState.getBoolean("FROM_EVENT"),
                savedInstanceState.getParcelable("TIMELINE_INTERVAL"),
                savedInstanceState.getInt("CURRENT_GRID_SIZE")
            )
        } else {
            // Intent defaults: time 0, bookmark -1, grid -1, both flags false, channels and
            // interval null.
            intent.run {
                PlaybackExtras(
                    getLongExtra("SELECTED_PLAYBACK_TIME", 0L),
                    getParcelableArrayListExtra("SELECTED_CHANNELS"),
                    getIntExtra("BOOKMARK_ID", -1),
                    getBooleanExtra("IS_SINGLE_VIEW", false),
                    getBooleanExtra("FROM_EVENT", false),
                    getParcelableExtra("TIMELINE_INTERVAL"),
                    getIntExtra("CURRENT_GRID_SIZE", -1)
                )
            }
        }

        val (playbackTime, channels, bookmarkId, isSingleView, fromEvent, timelineInterval, gridSize) = extras

        // A saved interval replaces the preference default and is applied to the timeline at once.
        if (timelineInterval != null) {
            this.timelineInterval = timelineInterval
            binding.timelineLayout.setInterval(timelineInterval, true)
        }

        // Without a saved grid size, pick the smallest grid that fits the selected channels
        viewModel.currentGridSize = when {
            gridSize != -1 -> gridSize
            channels?.size in 1..4 -> 4
            channels?.size in 5..9 -> 9
            else -> 16
        }

        viewModel.isFromAdvancedSearch = fromEvent
        // Opening at 16 queues the grid-16 warning for onResume.
        shouldShowDialog = (viewModel.currentGridSize == 16)

        // A time of 0 means none was passed.
        if (playbackTime != 0L) viewModel.setSelectedPlaybackTime(playbackTime)

        // Channels are set only when some were passed; the bookmark is set in all cases, -1 when
        // there is none.
        if (channels != null) viewModel.setSelectedChannels(channels, isSingleView)

        viewModel.setSelectedBookmark(bookmarkId)
    }

    // Wires the view model's live data to the timeline, the toolbar, the dialogs and the alarm outputs list.
    private fun setupObservers() {
        // Download results and showSnackbarLiveEvent both use setupSnackbar to offer opening the
        // file.
        viewModel.downloadLiveEvent.observe(this, this::setupSnackbar)
        viewModel.shareLiveEvent.observe(this) {
            it?.let { uri ->
                startFileShareChooser(uri)
            }
        }
        viewModel.shareOrDownloadErrorliveEvent.observe(this) {
            showToast(getString(it))
        }
        // Shows or hides the loading dialog.
        viewModel.loadingLiveData.observe(this) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }

        // Keeps the timeline's view mode and grid size in step with the view model.
        viewModel.singleViewLiveData.observe(this) { show ->
            binding.timelineLayout.isSingleView = show
        }

        viewModel.currentGridSizeLiveData.observe(this) {
            binding.timelineLayout.currentGridSize = it
        }

        viewModel.errorMessageLiveEvent.observe(this) {
            // The first element of the pair is prefixed to the resolved string resource, and the
            // text goes through the toast queue.
            setupErrorToast("${it.first}${getString(it.second)}")
        }
        viewModel.errorDialogLiveEvent.observe(this) {
            showErrorDialog(errorRes = it)
        }
        // Each emission rebuilds the pager adapter; an open landscape timeline is closed first.
        viewModel.channelsLiveData.observe(this) {
            val (channels, lastVisibleChannels, singleView, gridSize, currentPosition) = it
            if (binding.timeLineContainer.visibility == View.VISIBLE) setLandscapeTimelineState()
            if (singleView) {
                setupSingleChannelView(
                    channels,
                    lastVisibleChannels.orEmpty(),
                    currentPosition
                )
            } else {
                setupMultipleChannelsView(
                    channels,
                    lastVisibleChannels.orEmpty(),
                    gridSize,
                    currentPosition
                )
            }
            // The trash-can item is shown in single view here; showTrashCanLiveData also sets it,
            // and the last emission wins.
            menu?.findItem(R.id.removeChannels)?.isVisible = singleView

        }
        viewModel.enableTimelineLiveData.observe(this) {
            binding.timelineLayout.enableTimeline(it)
        }

        viewModel.timelineScrollLiveData.observe(this) {
            val (time, animate) = it
            // Times of zero or below are ignored.
            if (time > 0) {
                binding.timelineLayout.scrollTimelineTo(time, animate)
            }
        }

        viewModel.updateTimelineEventsLiveData.observe(this) {
            // A null list clears the timeline's events.
            if (it != null) {
                binding.timelineLayout.setEventsList(it)
            } else {
                binding.timelineLayout.clearEventsList()
            }
        }

        viewModel.removeTimelineEventsLiveData.observe(this) {
            binding.timelineLayout.removeEventsByChannel(it)
        }
        viewModel.singleChannelOptionsLiveEvent.observe(this) {
            // Portrait only; landscape buttons are driven by updateLandscapeVideoOptions.
            if (!isLandscape) {
                setupSingleOptions(it, viewModel.currentVideoMode)
            }
        }
        viewModel.showSnackbarLiveEvent.observe(this, this::setupSnackbar)
        viewModel.isRecordingLiveData.observe(this) {
            // While recording, swiping between pages is off and the record button is redrawn with
            // its stop action.
            binding.timelineLayout.isRecording = it
            binding.playerViewPager.isUserInputEnabled = !it
            setupRecordButton()
        }
        viewModel.isStreamQualityHDLiveEvent.observe(this) {
            setupHDButton(it)
        }
        viewModel.channelAudioStateLiveData.observe(this) {
            setupAudioButtons(it)
        }
        viewModel.showGrid16WarnLiveEvent.observe(this) {
            showWarnDialog()
        }
        // The timeline's video mode is synced before its controls are updated, then the landscape
        // buttons follow the same state.
        viewModel.videoControlsLiveEvent.observe(this) { (state, showScrollButtons) ->
            binding.timelineLayout.videoMode = viewModel.currentVideoMode
            binding.timelineLayout.updateVideoControlsStatus(state, showScrollButtons)
            updateLandscapeVideoOptions(state)
        }
        viewModel.isPlayingLiveEvent.observe(this) {
            // Re-enables the player button that onPlayerButtonClicked disabled.
            binding.timelineLayout.setIsPlayingState(it)
            binding.timelineLayout.enablePlayerButton(true)
            if (isLandscape) {
                updatePlayerButtonIcon(it)
            }
        }
        // The landscape advance icon is updated before the timeline speed.
        viewModel.isSpeedChangedLiveEvent.observe(this) {
            if (isLandscape) {
                updatedVideoAdvanceButtonIcon(it)
            }
            binding.timelineLayout.setSpeed(it)
        }
        viewModel.showTrashCanLiveData.observe(this) {
            val isSingleView = viewModel.isSingleView
            // Swiping stays on in single view; in the grid it is off while the trash can is shown.
            binding.playerViewPager.isUserInputEnabled = isSingleView || !it
            menu?.let { m -> updateTrashCanVisibility(m, it) }
        }
        viewModel.messageLiveEvent.observe(this) {
            showToast(getString(it))
        }
        viewModel.onUpdateTitleLiveEvent.observe(this) { (name, isBookmarkContext) ->
            title = if (isBookmarkContext) {
                getString(R.string.bookmark_name, name)
            } else {
                name ?: getString(R.string.cameras)
            }
        }
        viewModel.onRemoveBookmarkLiveEvent.observe(this) { bookmarkId ->
            val intent = Intent(this, DashboardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("BOOKMARK_ID", bookmarkId)
            intent.putExtra("BOOKMARK_ID_LIST", viewModel.bookmarkIdList)
            startActivity(intent)
        }
        // Swaps the save item for the bookmark group once the menu exists.
        viewModel.isBookmarkContextLiveEvent.observe(this) {
            menu?.let { m -> showBookmarkItems(m) }
        }
        viewModel.bookmarkUpdateFailedLiveEvent.observe(this) {
            showFailedBookmarkUpdateDialog()
        }
        viewModel.closePtzLayout.observe(this) {
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }
        viewModel.ptzCommandResultLiveEvent.observe(this) {
            showToast(
                getString(
                    if (it) R.string.ptz_command_success
                    else R.string.ptz_command_error
                )
            )
        }
        viewModel.onSingleChannelClick.observe(this) {
            val (index, fromPtz) = it
            // In landscape with the overlay hidden, a tap only brings the overlay back.
            if (isLandscape && binding.optionsFrameLayout.visibility != View.VISIBLE) {
                showToolbar()
                return@observe
            }
            // Taps that don't come from PTZ go to the view model; PTZ taps only restart the
            // overlay timer.
            if (!fromPtz) {
                viewModel.onClickChannel(index)
                return@observe
            }
            showToolbar()
        }
        viewModel.gpsDataLiveData.observe(this, this::setupGps)
        // Shows the error and closes the alarm outputs panel.
        viewModel.alarmOutputsErrorLiveData.observe(this) { error ->
            showErrorDialog(
                errorRes = error,
                buttonTitle = R.string.understood
            )
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }
        // Replaces the adapter's outputs with a mutable copy; nothing happens before the adapter
        // exists.
        viewModel.alarmOutputsListLiveData.observe(this) { outputsList ->
            alarmOutputsPlaybackAdapter?.updateOutputsList(outputsList.toMutableList())
        }
        viewModel.updateAlarmOutputsToggleButtonLiveData.observe(this) {
            alarmOutputsPlaybackAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateTrashCanVisibility(menu: Menu, isVisible: Boolean) {
        menu.findItem(R.id.removeChannels)?.isVisible = isVisible
    }

    /**
     * Hides the save item and shows the bookmark group.
     */
    private fun showBookmarkItems(menu: Menu) {
        menu.findItem(R.id.saveBookmark).isVisible = false
        menu.setGroupVisible(R.id.bookmarkGroup, true)
    }

    private fun showFailedBookmarkUpdateDialog() {
        // A positive answer retries through tryAgainListenerOnPositiveButtonClicked.
        val dialog = TryAgainDialog.newInstance(
            titleRes = R.string.default_error_title,
            messageRes = R.string.cant_update_bookmark_channels
        )
        showDialogFragment(dialog, "TryAgainDialog")
    }

    private fun showWarnDialog() {
        // The dialog's answer arrives in onInputSubmitted(dontShowMessageAgain).
        val dialog = WarnDialog.newInstance(false, R.string.grid_16_warning)
        showDialogFragment(dialog, "WarnDialog")
    }

    private fun showErrorDialog(
        titleRes: Int = R.string.default_error_title,
        errorRes: Int,
        buttonTitle: Int = R.string.understood
    ) {
        val dialog = MessageDialog.newInstance(
            title = titleRes,
            message = errorRes,
            buttonTitle = buttonTitle,
            formatArgs = arrayOf()
        )
        showDialogFragment(dialog, "MessageDialog", true)
    }

    private fun setupAudioButtons(state: AudioViewState) {
        // PROCESSING only dims both buttons and keeps their listeners; the other states redraw the
        // buttons with new click actions.
        when (state) {
            AudioViewState.IDLE -> {
                setupSpeakerButton(false)
                setupTwoWayAudioButton(false)
            }

            AudioViewState.PROCESSING -> {
                singleVideoOptionsBinding?.apply {
                    updateButtonStatus(speakerButton, false)
                    updateButtonStatus(microphoneButton, false)
                }
            }

            AudioViewState.CHANNEL_ENABLED -> {
                setupSpeakerButton(true)
                setupTwoWayAudioButton(false)
            }

            AudioViewState.TWO_WAY_ENABLED -> {
                setupSpeakerButton(false)
                setupTwoWayAudioButton(true)
            }
        }
    }

    private fun updatePlayerButtonIcon(isPlaying: Boolean) {
        // Both option bindings are updated; the one that is null is skipped.
        val playPauseDrawable =
            if (isPlaying) R.drawable.ic_pause_landscape else R.drawable.ic_play_landscape
        singleVideoOptionsBinding?.playPauseButton?.apply { setImageResource(playPauseDrawable) }
        multipleVideoOptionsBinding?.playPauseButton?.apply { setImageResource(playPauseDrawable) }
    }

    /**
     * The click action is chosen when the button is drawn, so each audio state change rebinds it:
     * enabled audio offers DISABLE_AUDIO, disabled audio offers ENABLE_AUDIO.
     */
    private fun setupSpeakerButton(isAudioEnabled: Boolean) {
        singleVideoOptionsBinding?.speakerButton?.apply {
            // Dimmed while recording, but still clickable so the listener can show the recording
            // toast.
            updateButtonStatus(this, !isRecording)
            val audioOperation: ChannelOperation
            if (isAudioEnabled) {
                setImageResource(R.drawable.ic_guardian_audio_on)
                audioOperation = ChannelOperation.DISABLE_AUDIO
            } else {
                setImageResource(R.drawable.ic_guardian_audio_off)
                audioOperation = ChannelOperation.ENABLE_AUDIO
            }
            setOnClickListener {
                if (isRecording) {
                    this@PlaybackActivity.showToast(getString(R.string.stop_record_video_tip))
                } else if (!viewModel.isPlayingSingleView()) {
                    this@PlaybackActivity.showToast(getString(R.string.video_required))
                } else {

                    // Analytics reports only turning audio on.
                    if(!isAudioEnabled) {
                        FirebaseAnalyticsHelper.sendVideoAudioEvent()
                    }

                    viewModel.runSingleViewOperation(audioOperation)
                    this@PlaybackActivity.showToolbar()
                }
            }
        }
    }

    /**
     * Same rebinding scheme as the speaker button; the checks run in order: recording, playback
     * mode (two-way audio is live only), then a playing video.
     */
    private fun setupTwoWayAudioButton(isTwoWayAudioEnabled: Boolean) {
        singleVideoOptionsBinding?.microphoneButton?.apply {
            updateButtonStatus(this, !isRecording)
            val audioOperation: ChannelOperation
            if (isTwoWayAudioEnabled) {
                setImageResource(R.drawable.ic_guardian_microphone)
                audioOperation = ChannelOperation.DISABLE_TWO_WAY_AUDIO
            } else {
                setImageResource(R.drawable.ic_guardian_microphone_off)
                audioOperation = ChannelOperation.ENABLE_TWO_WAY_AUDIO
            }
            setOnClickListener {
                if (isRecording) {
                    this@PlaybackActivity.showToast(getString(R.string.stop_record_video_tip))
                } else if (isPlayback) {
                    this@PlaybackActivity.showToast(
                        getString(R.string.feature_available_in_live_view)
                    )
                } else if (!viewModel.isPlayingSingleView()) {
                    this@PlaybackActivity.showToast(getString(R.string.video_required))
                } else {

                    // Only enabling two-way audio needs RECORD_AUDIO; disabling runs directly.
                    if (audioOperation == ChannelOperation.ENABLE_TWO_WAY_AUDIO) {
                        checkRecordAudioPermission {
                            viewModel.runSingleViewOperation(audioOperation)
                        }
                    } else {
                        viewModel.runSingleViewOperation(audioOperation)
                    }

                    this@PlaybackActivity.showToolbar()
                }
            }
        }
    }

    /**
     * Enables buttons by their position among the options root's children, and only dims them
     * (onlyAlpha). For example, with 8 children in playback while PLAYING, positions 0, 1 and 3 to
     * 7 are bright and 2 is dimmed; in live mode all 8 are bright.
     */
    private fun setupSingleOptions(state: ChannelStateEnum, videoMode: VideoMode) {
        singleVideoOptionsBinding?.run {
            val isLiveMode = videoMode.isLive
            when (state) {
                ChannelStateEnum.PLAYING -> {
                    root.children.forEachIndexed { index, button ->
                        updateButtonStatus(
                            button = button,
                            isEnabled = isLiveMode || index != 2
                        )
                    }
                }

                ChannelStateEnum.RECORDING -> {
                    // While recording only the child at position 1 stays bright.
                    root.children.forEachIndexed { index, button ->
                        updateButtonStatus(button = button, isEnabled = index == 1)
                    }
                }

                ChannelStateEnum.STOPPED -> {
                    root.children.forEachIndexed { index, button ->
                        updateButtonStatus(
                            button = button,
                            isEnabled = (isLiveMode && index > 3) || index > 3
                        )
                    }
                }

                else -> {
                    root.children.forEachIndexed { index, button ->
                        updateButtonStatus(
                            button = button,
                            isEnabled = index > 5
                        )
                    }
                }
            }
        }
    }

    private fun updateLandscapeVideoOptions(videoControlsHelper: VideoControlsHelper) {
        // Portrait, and landscape while recording, keep their own button states.
        if (!isLandscape || isRecording) return

        // Reset all button states to default enabled state
        singleVideoOptionsBinding?.root?.children?.forEach { btn ->
            updateButtonStatus(btn, true)
        }

        when (videoControlsHelper) {
            VideoControlsHelper.LIVE_SINGLE_VIEW -> {
                singleVideoOptionsBinding?.apply {
                    setupVideoAdvanceButtons()
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                    showToolbar()
                }
            }

            VideoControlsHelper.LIVE_GRID -> {
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                    updateLandscapeGridButtonsState()
                    showToolbar()
                }
            }

            VideoControlsHelper.PLAYBACK_SINGLE_VIEW -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                    updateButtonStatus(hdButton, false)
                    showToolbar()
                }
            }

            VideoControlsHelper.PLAYBACK_GRID -> {
                // A grid back in playback resets the timeline speed to X1.
                binding.timelineLayout.setSpeed(PlaybackSpeed.X1)
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                    updateLandscapeGridButtonsState()
                    showToolbar()
                }
            }

            // While loading, only the live button's icon and brightness change; the overlay timer
            // is not restarted.
            VideoControlsHelper.LOADING_LIVE -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                }
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                }
            }

            VideoControlsHelper.LOADING_PLAYBACK -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                }
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                }
            }

            VideoControlsHelper.PLAYBACK_ERROR -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                    showToolbar()
                }
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                    showToolbar()
                }
            }

            VideoControlsHelper.LIVE_ERROR -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                    showToolbar()
                }
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                    showToolbar()
                }
            }

            else -> {}
        }
    }

    /**
     * The button of the current grid size is really disabled, not just dimmed, so it can't be
     * picked again; sizes other than 4, 9 and 16 change nothing.
     */
    private fun updateLandscapeGridButtonsState() {
        multipleVideoOptionsBinding?.apply {
            when (viewModel.currentGridSize) {
                4 -> {
                    updateButtonStatus(grid4Button, false, false)
                    updateButtonStatus(grid9Button, true, false)
                    updateButtonStatus(grid16Button, true, false)
                }

                9 -> {
                    updateButtonStatus(grid4Button, true, false)
                    updateButtonStatus(grid9Button, false, false)
                    updateButtonStatus(grid16Button, true, false)
                }

                16 -> {
                    updateButtonStatus(grid4Button, true, false)
                    updateButtonStatus(grid9Button, true, false)
                    updateButtonStatus(grid16Button, false, false)
                }
            }
        }
    }

    private fun showToolbar() {
        // No effect in portrait, with the landscape timeline open, or while recording.
        if (!isLandscape) return
        if (binding.timeLineContainer.isVisible || isRecording) return

        // The overlay slides in and the page indicator slides out only when the overlay was
        // hidden.
        if (!binding.optionsFrameLayout.isVisible) {
            slideUpAndShowToolbar()
            slideDownAndHidePagesCountInfo()
        }

        // Hide the options again after a few seconds
        toolbarDisposable?.dispose()
        // Each call restarts the five-second timer; when it fires, it checks the orientation and
        // visibility again before hiding.
        toolbarDisposable = Observable.timer(5000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isLandscape && binding.optionsFrameLayout.isVisible) {
                    slideDownAndHideToolbar()
                    slideUpAndShowPagesCountInfo()
                }
            }
    }

    private fun slideUpAndShowToolbar() {
        binding.optionsFrameLayout.isVisible = true
        // Starts one overlay height below its place and moves up in 300 ms.
        val slideUp = TranslateAnimation(
            0f,
            0f,
            binding.optionsFrameLayout.height.toFloat(),
            0f
        )
        slideUp.duration = 300
        binding.optionsFrameLayout.startAnimation(slideUp)
    }

    private fun slideDownAndHideToolbar() {
        val hideAnimation = TranslateAnimation(
            0f,
            0f,
            0f,
            binding.optionsFrameLayout.height.toFloat()
        )
        hideAnimation.duration = 100
        binding.optionsFrameLayout.startAnimation(hideAnimation)
        // Visibility goes false right after the 100 ms slide-down starts.
        binding.optionsFrameLayout.isVisible = false
    }

    private fun slideUpAndShowPagesCountInfo() {
        // The page indicator is shown only when there is more than one page.
        if (viewModel.totalPages > 1) {
            binding.pageTextView.isVisible = true
            val slideUp = TranslateAnimation(
                0f,
                0f,
                binding.pageTextView.height.toFloat(),
                0f
            )
            slideUp.duration = 500
            binding.pageTextView.startAnimation(slideUp)
        }
    }

    private fun slideDownAndHidePagesCountInfo() = with(binding) {
        pageTextView.apply {
            if (viewModel.totalPages > 1) {
                val slideDown = TranslateAnimation(0f, 0f, 0f, height.toFloat()).apply {
                    duration = 500
                }
                startAnimation(slideDown)
            }
            // Ends hidden even with a single page, where no animation runs.
            visibility = View.GONE
        }
    }

    /**
     * Dimmed buttons get alpha 0.3 and stay clickable unless onlyAlpha is false, which also sets
     * isEnabled.
     */
    private fun updateButtonStatus(button: View, isEnabled: Boolean, onlyAlpha: Boolean = true) {
        if (!onlyAlpha) button.isEnabled = isEnabled
        button.alpha = if (isEnabled) 1.0f else 0.3f
    }

    private fun setupRecordButton(optionsBinding: ItemSingleVideoOptionsBinding? = null) {
        (optionsBinding ?: singleVideoOptionsBinding)?.apply {
            val cameraBT = recordButton
            val operation: ChannelOperation
            // The click action is fixed when the button is drawn; isRecordingLiveData calls this
            // again, so each recording change rebinds it.
            if (isRecording) {
                cameraBT.setImageResource(R.drawable.ic_recording_stop)
                operation = ChannelOperation.STOP_RECORD
            } else {
                cameraBT.setImageResource(R.drawable.ic_guardian_videocam)
                operation = ChannelOperation.START_RECORD
            }
            cameraBT.setOnClickListener {
                if (!viewModel.isPlayingSingleView()) {
                    showToast(getString(R.string.video_required))
                    return@setOnClickListener
                }
                with(binding) {
                    if (isLandscape) {
                        when (operation) {
                            // In landscape, starting a recording closes the timeline, keeps the
                            // overlay up and gives it a solid background.
                            ChannelOperation.START_RECORD -> {
                                if (timeLineContainer.isVisible) setLandscapeTimelineState()
                                toolbarDisposable?.dispose()
                                optionsFrameLayout.setBackgroundResource(0)
                                optionsFrameLayout.setBackgroundColor(
                                    cameraBT.resources.getColor(
                                        R.color.timeline_background,
                                        null
                                    )
                                )
                            }

                            // Stopping restores the gradient background and restarts the overlay
                            // timer.
                            ChannelOperation.STOP_RECORD -> {
                                optionsFrameLayout.setBackgroundResource(R.drawable.landscape_gradient_bg)
                                optionsFrameLayout.setBackgroundColor(0)
                                showToolbar()
                            }

                            else -> {}
                        }
                    }
                    // Recording runs only after the storage check; from API 29 it starts at once.
                    checkStoragePermission {
                        viewModel.runSingleViewOperation(operation)
                    }
                }
            }

            // On first setup this call and the two-way audio setup below act on the still-null
            // field and do nothing; setupSingleVideoOptions then calls
            // setupVideoAdvanceButtons(options) itself.
            setupVideoAdvanceButtons()

            // Starting a recording turns two-way audio off and resets the audio state of the first
            // visible device.
            if (isRecording) {
                updateButtonStatus(microphoneButton, false)
                viewModel.runSingleViewOperation(ChannelOperation.DISABLE_TWO_WAY_AUDIO)
                viewModel.getFirstVisibleDevice()?.let { device -> viewModel.setAudioChannelState(device) }
            } else {
                setupTwoWayAudioButton(false)
                updateButtonStatus(speakerButton, true)
            }

            // HD is bright only in live mode and not while recording; the other buttons only
            // depend on recording.
            updateButtonStatus(hdButton, !isRecording && !isPlayback)
            updateButtonStatus(pictureButton, !isRecording)
            landscapeTimelineButton?.let { updateButtonStatus(it, !isRecording) }
            updateButtonStatus(gridButton, !isRecording)
            liveButtonLand?.let { updateButtonStatus(it, !isRecording) }
            updateButtonStatus(fullscreenButton, !isRecording)
        }
    }

    /**
     * Looks up, in the first visible device's model, the channel whose index matches the first
     * visible channel; with no match, or when that channel has neither light nor siren control,
     * the button is hidden.
     */
    fun setupAlertsButton() {
        singleVideoOptionsBinding?.apply {
            val button = alertsButton
            val videoDeviceModel = viewModel.getFirstVisibleDevice()?.getVideoDeviceModel
            val channelIndex = viewModel.getFirstVisibleChannel()?.second?.channelPair?.channelIndex
            val alertChannel = videoDeviceModel?.channels?.find {
                channelIndex != null && it.index == channelIndex
            }
            alertChannel?.apply {
                button?.visibility =
                    if (!supportsLightControl && !supportsSirenControl) View.GONE else View.VISIBLE
                button?.setOnClickListener {
                    if (!viewModel.isPlayingSingleView()) {
                        showToast(getString(R.string.video_required))
                        return@setOnClickListener
                    }
                    // Alerts need a playing video and live mode, checked in that order, before the
                    // alerts panel opens.
                    if (isPlayback) {
                        showToast(getString(R.string.feature_available_in_live_view))
                        return@setOnClickListener
                    }
                    setupAlertsLayout(alertChannel)
                    bottomLayoutStateMachine(BottomLayout.ALERTS)
                    setupAlertsButtonState()
                }
            } ?: run {
                button?.visibility = View.GONE
            }
        }
    }

    private fun setupAlertsLayout(channel: ChannelModel) {
        with(binding) {
            alertsLayout?.setupView(this@PlaybackActivity, channel)
        }
    }

    /**
     * The icon shows whether the alerts panel is the current bottom layout.
     */
    fun setupAlertsButtonState() {
        singleVideoOptionsBinding?.apply {
            alertsButton?.setImageResource(
                if (viewModel.currentLayout.isAlerts()) R.drawable.ic_alert_enabled
                else R.drawable.ic_alert_disabled
            )
        }
    }

    private fun updatedVideoAdvanceButtonIcon(currentSpeed: PlaybackSpeed) {
        singleVideoOptionsBinding?.apply {
            videoAdvanceButton?.apply {
                // At 1X speed the plain fast-forward icon is shown
                val imgRes =
                    if (currentSpeed == PlaybackSpeed.X1) R.drawable.ic_fast_landscape
                    else PlaybackSpeed.fromName(currentSpeed.name)?.imgRes
                        ?: R.drawable.ic_fast_landscape
                setImageResource(imgRes)
            }
        }
    }

    private fun setupVideoAdvanceButtons(optionsBinding: ItemSingleVideoOptionsBinding? = null) {
        (optionsBinding ?: singleVideoOptionsBinding)?.apply {
            videoAdvanceButton?.apply {
                // At X1 the speed's drawable is tinted white.
                val currentSpeed = binding.timelineLayout.currentSpeed
                val drawable = AppCompatResources.getDrawable(this@PlaybackActivity, currentSpeed.imgRes)
                if (currentSpeed == PlaybackSpeed.X1) drawable?.setTint(
                    getColor(R.color.white)
                )
                setImageDrawable(drawable)
                // Dimmed outside playback, yet still clickable so the toast can explain why.
                updateButtonStatus(this, this@PlaybackActivity.isPlayback)
                setOnClickListener {
                    if (!isPlayback) {
                        showToast(getString(R.string.feature_available_in_playback))
                        return@setOnClickListener
                    }
                    if (!isRecording) showToolbar()
                    showVideoAdvanceDialog()
                }
            }
            frameAdvanceButton?.apply {
                // Frame advance is bright only in playback while not recording; the click checks
                // recording first, then mode.
                updateButtonStatus(this, this@PlaybackActivity.isPlayback && !isRecording)
                setOnClickListener {
                    when {
                        isRecording -> showToast(getString(R.string.stop_record_video_tip))
                        !isPlayback -> showToast(getString(R.string.feature_available_in_playback))
                        else -> {
                            showToolbar()
                            viewModel.runSingleViewOperation(ChannelOperation.FRAME_ADVANCE)
                        }
                    }
                }
            }
        }
    }

    private fun setupHDButton(isHD: Boolean) {
        singleVideoOptionsBinding?.hdButton?.run {
            // The click action reads the quality at draw time, so the analytics event reports the
            // target: HD now reports LOW, SD reports HIGH.
            setImageResource(if (isHD) R.drawable.ic_hd_guardian else R.drawable.ic_sd_guardian)

            setOnClickListener {
                if (isRecording) {
                    this@PlaybackActivity.showToast(getString(R.string.stop_record_video_tip))
                    return@setOnClickListener
                }
                val isOnePlayerViewEnabled = viewModel.getFirstVisibleChannel() != null
                if (isOnePlayerViewEnabled) {
                    // The button stops taking clicks for 500 ms, and is restored whether the timer
                    // succeeds or fails.
                    isClickable = false
                    // Start delay to enable as clickable again after 500 milliseconds
                    Single.timer(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ isClickable = true }, { isClickable = true })
                    showToolbar()
                    FirebaseAnalyticsHelper.sendUpdateStreamQualityEvent(
                        if (isHD) VideoQuality.LOW else VideoQuality.HIGH, isPlayback
                    )
                    // Playback and live use different quality operations.
                    viewModel.runSingleViewOperation(
                        if (isPlayback) ChannelOperation.UPDATE_PLAYBACK_STREAM_QUALITY
                        else ChannelOperation.UPDATE_LIVE_STREAM_QUALITY
                    )
                } else {
                    this@PlaybackActivity.showToast(getString(R.string.video_required))
                }
            }
        }
    }

    private fun changeOrientation() {
        orientationDisposable?.dispose()
        // Locks the opposite orientation, then lets setOrientationUnspecified lift the lock after
        // three seconds if auto-rotate is on.
        requestedOrientation = if (isLandscape) ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        setOrientationUnspecified()
        // isLandscape still reports the orientation before the change here.
        singleVideoOptionsBinding?.fullscreenButton?.setImageResource(
            if (isLandscape) R.drawable.ic_portrait_mode else R.drawable.ic_landscape_mode
        )
    }

    /**
     * The timer disposes its own subscription when it fires; with auto-rotate off, the requested
     * orientation stays locked.
     */
    fun setOrientationUnspecified() {
        orientationDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                orientationDisposable?.dispose()
                if (isAutoRotateEnabled) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }
    }

    private fun setupSingleChannelView(
        channels: List<Pair<Int, ChannelHelper?>>,
        currentVisibleChannels: List<Pair<Int, ChannelHelper?>>,
        selectedPosition: Int
    ) {
        // Each emission builds a new adapter; its observer leaves the PTZ, alarm or PGM panel when
        // the data changes.
        val playersAdapter = PlayersAdapter(channels, this, true)
        binding.playerViewPager.adapter = playersAdapter
        playersAdapter.registerAdapterDataObserver(
            getPlayerAdapterDataChangeObserver {
                if (viewModel.currentLayout.isPtz() || viewModel.currentLayout.isAlarm() || viewModel.currentLayout.isPgm())
                    bottomLayoutStateMachine(BottomLayout.TIMELINE)
            }
        )
        setupVpPagination(selectedPosition, currentVisibleChannels)
        //only setup options in case they haven't been setup before
        if (singleVideoOptionsBinding == null)
            setupSingleVideoOptions()
        // Enable the trim button only in single view
        binding.timelineLayout.disableOrEnableTrimButton(viewModel.isSingleView)
    }

    /**
     * Inflates the single options into the overlay and wires their buttons. The field is assigned
     * only at the end, so setupRecordButton and setupVideoAdvanceButtons get the new binding as a
     * parameter, and setupAlertsButton runs after the assignment because it reads the field.
     */
    private fun setupSingleVideoOptions() {
        multipleVideoOptionsBinding?.root?.visibility = View.GONE
        multipleVideoOptionsBinding = null
        val options =
            ItemSingleVideoOptionsBinding.inflate(layoutInflater, binding.optionsFrameLayout, true)
        showToolbar()
        setupRecordButton(options)
        setupVideoAdvanceButtons(options)
        options.playPauseButton?.setOnClickListener {
            if (!isRecording) {
                showToolbar()
            }
            viewModel.playOrPauseChannels()
        }
        // Picture checks run in order: recording, then a playing single video, then storage
        // permission.
        options.pictureButton.setOnClickListener {
            if (isRecording) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            if (viewModel.isPlayingSingleView()) {
                checkStoragePermission { viewModel.runSingleViewOperation(ChannelOperation.TAKE_PICTURE) }
                showToolbar()
            } else {
                showToast(getString(R.string.video_required))
            }
        }
        // Set landscape timeline button click listener
        options.landscapeTimelineButton?.setOnClickListener {
            if (isRecording) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            binding.timelineLayout.reloadTimeline()
            setLandscapeTimelineState()
        }
        options.gridButton.setOnClickListener {
            if (isRecording) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            showToolbar()
            // Landscape uses the grid dialog; portrait uses the popup anchored on the button.
            if (isLandscape)
                showGridDialog()
            else
                setupGridPopup(it)
        }
        options.fullscreenButton.setOnClickListener {
            if (isRecording) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            changeOrientation()
        }
        options.liveButtonLand?.setOnClickListener {
            if (isRecording) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            // Go-live works only from playback, and it resets the speed to X1 first.
            if (!isPlayback) {
                showToast(getString(R.string.feature_available_in_playback))
                return@setOnClickListener
            }
            showToolbar()
            binding.timelineLayout.setSpeed(PlaybackSpeed.X1)
            viewModel.goLiveMode()
        }
        singleVideoOptionsBinding = options
        setupAlertsButton()
    }

    private fun setupGridPopup(anchorView: View) {
        val popupWindow = PopupWindow(this)
        val popupView = PopupGridLayoutBinding.inflate(layoutInflater)
        // Each option closes the popup and changes the grid size through the view model.
        popupView.grid4Option.setOnClickListener {
            popupWindow.dismiss()
            viewModel.updateGridSize(4)
        }
        popupView.grid9Option.setOnClickListener {
            popupWindow.dismiss()
            viewModel.updateGridSize(9)
        }
        popupView.grid16Option.setOnClickListener {
            popupWindow.dismiss()
            viewModel.updateGridSize(16)
        }
        popupWindow.run {
            setBackgroundDrawable(null)
            contentView = popupView.root
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
        }
        val location = intArrayOf(0, 0)
        // Without single options there is no anchor, and the popup is not shown.
        val anchor = singleVideoOptionsBinding?.gridButton ?: return
        anchor.getLocationOnScreen(location)
        // Offsets from the grid button: with a width of 120 and a height of 100 in portrait,
        // extraX is 20 and extraY is 305, so the popup appears 20 px right of and 305 px above the
        // button; in landscape they are -12 and 210.
        val extraX = if (isLandscape) -12 else {
            (anchorView.width / 6)
        }
        val extraY = (anchorView.height * if (isLandscape) 2.1 else 3.05).toInt()
        popupWindow.showAtLocation(
            popupView.root, Gravity.NO_GRAVITY,
            location[0] + extraX, location[1] - extraY
        )
    }

    /**
     * Toggles the landscape timeline: closing it restores the gradient overlay and restarts the
     * timer, and opening it gives a solid background and stops the auto-hide. It acts only on a
     * binding that has a landscape timeline button.
     */
    internal fun setLandscapeTimelineState() {
        val singleOptionsTimelineButton =
            singleVideoOptionsBinding?.landscapeTimelineButton
        singleOptionsTimelineButton?.let {
            if (binding.timeLineContainer.visibility == View.VISIBLE) {
                binding.timeLineContainer.visibility = View.INVISIBLE
                binding.optionsFrameLayout.setBackgroundResource(R.drawable.landscape_gradient_bg)
                binding.optionsFrameLayout.setBackgroundColor(Color.TRANSPARENT)
                it.setImageResource(R.drawable.ic_timeline_landscape)
                showToolbar()
            } else {
                binding.timeLineContainer.visibility = View.VISIBLE
                binding.optionsFrameLayout.setBackgroundResource(0)
                binding.optionsFrameLayout.setBackgroundColor(
                    resources.getColor(
                        R.color.timeline_background,
                        null
                    )
                )
                it.setImageResource(R.drawable.ic_timeline_active_landscape)
                toolbarDisposable?.dispose()
            }
        }

        val multipleOptionsTimelineButton =
            multipleVideoOptionsBinding?.landscapeTimelineButton
        multipleOptionsTimelineButton?.let {
            if (binding.timeLineContainer.visibility == View.VISIBLE) {
                binding.timeLineContainer.visibility = View.INVISIBLE
                binding.optionsFrameLayout.setBackgroundResource(R.drawable.landscape_gradient_bg)
                binding.optionsFrameLayout.setBackgroundColor(Color.TRANSPARENT)
                it.setImageResource(R.drawable.ic_timeline_landscape)
                showToolbar()
            } else {
                binding.timeLineContainer.visibility = View.VISIBLE
                binding.optionsFrameLayout.setBackgroundResource(0)
                binding.optionsFrameLayout.setBackgroundColor(
                    resources.getColor(
                        R.color.timeline_background,
                        null
                    )
                )
                it.setImageResource(R.drawable.ic_timeline_active_landscape)
                toolbarDisposable?.dispose()
            }
        }
    }

    private fun showGridDialog() {
        val dialog = GridSelectionDialog.newInstance()
        showDialogFragment(dialog, "GridSelectionDialog")
    }

    private fun showVideoAdvanceDialog() {
        val dialog = VideoAdvanceDialog.newInstance(binding.timelineLayout.currentSpeed)
        showDialogFragment(dialog, "VideoAdvanceBottomSheet")
    }

    private fun setupVpPagination(
        selectedPage: Int,
        lastVisibleChannels: List<Pair<Int, ChannelHelper?>>
    ) {
        // The old callback is removed before it is replaced, so only one stays registered; the
        // page is set without a smooth scroll.
        unregisterViewPagerCallback()
        viewPagerCallback = getPageChangeCallback(lastVisibleChannels = lastVisibleChannels)
        registerViewPagerCallback()
        binding.playerViewPager.setCurrentItem(selectedPage, false)
    }

    // Runs the callback whenever the player adapter's data changes
    private fun getPlayerAdapterDataChangeObserver(callback: () -> Unit) =
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                callback()
            }
        }

    private fun getPageChangeCallback(
        lastVisibleChannels: List<Pair<Int, ChannelHelper?>>
    ) = PageChangeCallback(lastVisibleChannels, this)

    internal fun setupPageTextView(selectedPage: Int, size: Int) {
        binding.pageTextView.let { textView ->
            // In landscape the page indicator only shows while the options overlay is hidden
            textView.visibility =
                if (size > 1 && !this.isLandscape || size > 1 && isLandscape && !binding.optionsFrameLayout.isVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            textView.text = getString(
                R.string.pagination,
                selectedPage + 1,
                size
            )
        }
    }

    private fun registerViewPagerCallback() {
        viewPagerCallback?.let { binding.playerViewPager.registerOnPageChangeCallback(it) }
    }

    private fun unregisterViewPagerCallback() {
        viewPagerCallback?.let { binding.playerViewPager.unregisterOnPageChangeCallback(it) }
    }

    /**
     * Runs on the UI thread so callers on other threads can use it. It shows exactly one panel,
     * and shows the alarms container only with the timeline when alarm devices exist.
     */
    internal fun bottomLayoutStateMachine(layout: BottomLayout) {
        runOnUiThread {
            binding.timelineLayout.isVisible = layout.isTimeline()
            binding.gpsLayout?.isVisible = layout.isGps()
            binding.alertsLayout?.isVisible = layout.isAlerts()
            binding.alarmsContainer?.isVisible =
                layout.isTimeline() && viewModel.getAlarmDevices() != null
            binding.pgms?.pgmsLayout?.isVisible = layout.isPgm()
            binding.alarmsOutputs?.root?.isVisible = layout.isAlarm()
            viewModel.currentLayout = layout

            // Leaving the alarm panel empties the outputs list.
            if (!layout.isAlarm()) alarmOutputsPlaybackAdapter?.updateOutputsList(
                arrayListOf()
            )

            // PTZ and GPS side effects run on each call: switching to the timeline clears an
            // attached PTZ controller and unsubscribes GPS.
            handlePtzLayout(layout.isPtz())

            configGps(layout.isGps())
        }
    }

    private fun handlePtzLayout(shouldShow: Boolean) {
        binding.ptzLayout?.isVisible = shouldShow

        // Showing PTZ starts the controller on the single view; hiding clears it and the keyboard
        // only when the panel is attached.
        if (shouldShow) {
            binding.ptzLayout?.updatePresetFragmentDeleteButton(this)
            viewModel.runSingleViewOperation(ChannelOperation.PTZ_CONTROLLER)
        } else {
            if (binding.ptzLayout?.isAttachedToWindow == true) {
                hideKeyboard()
                viewModel.clearPtzController()
            }
        }
    }

    private fun configGps(isGps: Boolean) {
        // Subscribes or unsubscribes on each layout change; GPS also rebuilds its layout state.
        viewModel.handleGpsSubscribe(isGps)
        if (isGps) {
            setupGpsLayout()
        }
    }

    private fun removeChannels() {
        // Removes the selected channels, reports the removal, then pushes the new list to the
        // current adapter.
        val removedChannels = viewModel.onClickRemove()
        FirebaseAnalyticsHelper.sendRemovedChannelsToGridEvent(removedChannels)
        updateAdapter()
    }

    private fun setupMultipleChannelsView(
        currentChannelsList: List<Pair<Int, ChannelHelper?>>,
        oldChannelsList: List<Pair<Int, ChannelHelper?>>,
        layoutSize: Int,
        selectedChannelId: Int
    ) {
        // The PTZ panel is closed before the grid is built.
        if (viewModel.currentLayout.isPtz())
            bottomLayoutStateMachine(BottomLayout.TIMELINE)

        // The grid options are created once and kept while the grid stays.
        multipleVideoOptionsBinding ?: setupMultipleVideosOptions()
        updateGridButtonsStatus(layoutSize)

        MosaicAdapter(currentChannelsList, layoutSize, this).apply {
            binding.playerViewPager.adapter = this
            registerAdapterDataObserver(getPlayerAdapterDataChangeObserver {
                if (viewModel.currentLayout.isPtz() || viewModel.currentLayout.isAlarm() || viewModel.currentLayout.isPgm())
                    bottomLayoutStateMachine(BottomLayout.TIMELINE)
            })
            // Maps the selected channel to its page in the mosaic before pagination is set.
            val currentPage = selectedChannelId.getPage()
            setupVpPagination(currentPage, oldChannelsList)
        }
        binding.timelineLayout.disableOrEnableTrimButton(viewModel.isSingleView)
    }

    private fun setupMultipleVideosOptions() {
        // Hides and drops the single options so the grid options take the overlay.
        singleVideoOptionsBinding?.apply {
            root.isVisible = false
            singleVideoOptionsBinding = null
        }

        multipleVideoOptionsBinding = ItemMultipleVideosOptionsBinding.inflate(
            layoutInflater, binding.optionsFrameLayout, true
        ).apply {
            showToolbar()

            playPauseButton?.setOnClickListener {
                if (isRecording) {
                    showToast(getString(R.string.stop_record_video_tip))
                } else {
                    showToolbar()
                    viewModel.playOrPauseChannels()
                }
            }
            // Each grid button closes an open landscape timeline before changing the size.
            grid4Button.setOnClickListener {
                showToolbar()
                if (binding.timeLineContainer.isVisible) setLandscapeTimelineState()
                viewModel.updateGridSize(4)
            }
            grid9Button.setOnClickListener {
                showToolbar()
                if (binding.timeLineContainer.isVisible) setLandscapeTimelineState()
                viewModel.updateGridSize(9)
            }
            grid16Button.setOnClickListener {
                showToolbar()
                if (binding.timeLineContainer.isVisible) setLandscapeTimelineState()
                viewModel.updateGridSize(16)
            }
            landscapeTimelineButton?.setOnClickListener {
                if (isRecording) {
                    showToast(getString(R.string.stop_record_video_tip))
                } else {
                    binding.timelineLayout.reloadTimeline()
                    setLandscapeTimelineState()
                }
            }
            liveButtonLand?.setOnClickListener {
                if (isRecording) {
                    showToast(getString(R.string.stop_record_video_tip))
                } else {
                    if (!isPlayback) showToast(getString(R.string.feature_available_in_playback))
                    else {
                        showToolbar()
                        binding.timelineLayout.setSpeed(PlaybackSpeed.X1)
                        viewModel.goLiveMode()
                    }
                }
            }
            fullscreenButton.setOnClickListener {
                if (isRecording) {
                    showToast(getString(R.string.stop_record_video_tip))
                } else {
                    changeOrientation()
                }
            }
        }
    }

    private fun updateGridButtonsStatus(viewSize: Int) {
        multipleVideoOptionsBinding?.apply {
            // Grid 4 also shows the landscape timeline and live buttons, while 9 and 16 hide them;
            // any other size only resets brightness.
            when (viewSize) {
                4 -> {
                    updateButtonStatus(grid4Button, false, false)
                    updateButtonStatus(grid9Button, true, false)
                    updateButtonStatus(grid16Button, true, false)
                    landscapeTimelineButton?.isVisible = true
                    liveButtonLand?.isVisible = true
                }

                9 -> {
                    updateButtonStatus(grid4Button, true, false)
                    updateButtonStatus(grid9Button, false, false)
                    updateButtonStatus(grid16Button, true, false)
                    landscapeTimelineButton?.isVisible = false
                    liveButtonLand?.isVisible = false
                }

                16 -> {
                    updateButtonStatus(grid4Button, true, false)
                    updateButtonStatus(grid9Button, true, false)
                    updateButtonStatus(grid16Button, false, false)
                    landscapeTimelineButton?.isVisible = false
                    liveButtonLand?.isVisible = false
                }

                else -> root.children.forEach { updateButtonStatus(it, true) }
            }
            resetTimelineVisibility()
        }
    }

    /**
     * Landscape only: hides the timeline container and restores the gradient overlay.
     */
    private fun resetTimelineVisibility() {
        if (isLandscape) {
            binding.apply {
                timeLineContainer.isVisible = false
                optionsFrameLayout.setBackgroundColor(0)
                optionsFrameLayout.setBackgroundResource(R.drawable.landscape_gradient_bg)
            }
        }
    }

    /**
     * Fills gaps in channel ids with null placeholders. For ids [0, 2, 3], the last id is 3 and
     * the size 3 differs from 4, so at i = 1 the entry id 2 is above 1 and (1, null) is inserted,
     * giving [0, 1, 2, 3]. Contiguous or empty lists come back unchanged.
     */
    private fun getCurrentChannelsList(): List<Pair<Int, ChannelHelper?>> {
        val oldList = viewModel.getAllChannelsList()
        val newList: MutableList<Pair<Int, ChannelHelper?>> = oldList.toMutableList()
        val lastIdChannelList =
            oldList.lastOrNull()?.first ?: -1
        // Fill the gaps between channel ids with empty placeholders
        if (oldList.size != lastIdChannelList + 1 && lastIdChannelList >= 0) {
            for (i in 0..lastIdChannelList) {
                if (i < newList[i].first) {
                    newList.add(i, Pair<Int, ChannelHelper?>(i, null))
                }
            }
        }
        return newList
    }

    private fun updateAdapter() {
        // Pushes the view model's channel list into whichever adapter the pager holds.
        when (val adapter = binding.playerViewPager.adapter) {
            is MosaicAdapter -> adapter.updateChannels(viewModel.getAllChannelsList())
            is PlayersAdapter -> adapter.updateChannels(viewModel.getAllChannelsList())
            else -> {}
        }
    }

    private fun setupErrorToast(messageErrorToDisplay: String) {
        // From API 30, errors are shown one after another: A is shown at once with the queue at
        // [A, B]; when A hides it is removed and B shows. Below API 30 the toast shows directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(this, messageErrorToDisplay, Toast.LENGTH_SHORT).apply {
                // Shows queued toasts one after another
                addCallback(
                    object : Toast.Callback() {
                        override fun onToastHidden() {
                            toastQueue.remove(this@apply)
                            toastQueue.firstOrNull()?.show()
                            super.onToastHidden()
                        }
                    },
                )
                if (toastQueue.isEmpty()) {
                    show()
                }
                toastQueue.add(this)
            }
        } else {
            showToast(messageErrorToDisplay)
        }
    }

    override fun onNewTimeSet(timestamp: Long) {
        viewModel.onNewTimeSet(timestamp)
    }

    override fun onTimelineIntervalClicked(selectedInterval: TimelineInterval) {
        showDialogFragment(
            SelectIntervalDialog.newInstance(selectedInterval),
            "SelectIntervalDialog",
        )
    }

    override fun onTimelineDateClicked(dateInMillis: Long) {
        // The timeline date is converted to a local date-time in the system zone before the
        // calendar opens.
        val datetime =
            LocalDateTime.ofInstant(
                Instant.ofEpochMilli(dateInMillis),
                ZoneOffset.systemDefault(),
            )

        showDialogFragment(
            CalendarDialog
                .newInstance(
                    selectedDateTime = datetime,
                    shouldHighlightDates = viewModel.isSingleView,
                    shouldCallDateListener = viewModel.isSingleView,
                    highlightedDates = viewModel.getRecordedDays().first,
                ),
            "CalendarDialog",
        )
    }

    override fun onTimelineEventTypeClicked(selectedEvents: EnumMap<EventType, Boolean>) {
        if (!viewModel.isSingleView) {
            showToast(getString(R.string.feature_available_in_single_view))
        } else {
            // The dialog starts from the timeline's current event filter.
            showDialogFragment(
                SelectEventTypeDialog.newInstance(
                    binding.timelineLayout.showEventType,
                ),
                "SelectEventTypeDialog",
            )
        }
    }

    override fun onTrimVideoClicked() {
        showDialogFragment(
            TrimVideoBottomSheet(
                viewModel.getTimelineCurrentTime(),
                viewModel.getRecordedDays().first.toMutableSet(),
            ).apply {
                listener = this@PlaybackActivity
            },
            "TrimVideoBottomSheet",
        )
    }

    override fun onPtzButtonClicked() {
        FirebaseAnalyticsHelper.sendPtzControllerEvent()
        bottomLayoutStateMachine(BottomLayout.PTZ)
    }

    override fun onGpsButtonClicked() {
        bottomLayoutStateMachine(BottomLayout.GPS)
    }

    override fun onAdvancedSearchClicked() {
        val intent = Intent(this, AdvancedSearchActivity::class.java)

        // Only single view passes its one visible channel to the search.
        if (viewModel.isSingleView) {
            viewModel.getFirstVisibleChannel()?.second?.channelPair?.let {
                intent.putExtra("SELECTED_CHANNELS", it)
            }
        }

        advancedSearchActivityResultCb.launch(intent)
    }

    override fun onPlayerButtonClicked() {
        // Ignored when no channel is visible; the button stays disabled until isPlayingLiveEvent
        // re-enables it.
        if (viewModel.getFirstVisibleChannel()?.second == null) return

        // Reports the state about to be entered: true when playback is paused now.
        FirebaseAnalyticsHelper.sendVideoPlayPauseEvent(!binding.timelineLayout.isPlaying)
        binding.timelineLayout.enablePlayerButton(false)
        viewModel.playOrPauseChannels()
    }

    override fun onLiveButtonClicked() {
        FirebaseAnalyticsHelper.sendGoToLiveEvent()

        viewModel.goLiveMode()
    }

    override fun onFrameAdvanceClicked() {
        FirebaseAnalyticsHelper.sendVideoFrameAdvanceEvent()

        viewModel.runSingleViewOperation(ChannelOperation.FRAME_ADVANCE)
    }

    override fun onAdvanceSpinnerClicked(speed: PlaybackSpeed) {
        showDialogFragment(
            SelectSpeedDialog
                .newInstance(speed),
            "SelectSpeedDialog",
        )
    }

    override fun onTimelineClicked() {
        viewModel.onTimelineClicked()
    }

    override fun onIntervalSelected(interval: TimelineInterval) {
        // The scale is kept in preferences, so the field initializer picks it up on the next
        // start.
        timelineInterval = interval
        PreferencesHelper.lastSelectedTimelineScale = interval
        binding.timelineLayout.setInterval(interval)
        FirebaseAnalyticsHelper.sendVideoIntervalSelectedEvent(interval)
    }

    override fun onEventsSelected(eventsType: Set<EventType>) {
        binding.timelineLayout.setShowEventType(eventsType)
        FirebaseAnalyticsHelper.sendSelectedRecordTypesEvent()
    }

    override fun onTimelineButtonPressed() {
        bottomLayoutStateMachine(BottomLayout.TIMELINE)
        setupAlertsButtonState()
    }

    /**
     * Called from the map's web content, on a thread other than the main one; opens the full GPS
     * screen with the ids of the vehicles on screen.
     */
    @JavascriptInterface
    fun onFullScreenTapped() {
        val intent =
            Intent(this, GpsActivity::class.java).apply {
                // putStringArrayListExtra requires an ArrayList, hence the copy of
                // getVehicleDevicesIds().
                putStringArrayListExtra("DEVICES_ID", ArrayList(viewModel.getVehicleDevicesIds()))
            }
        startActivity(intent)
    }

    @JavascriptInterface
    fun onCopyrightTapped() {
        val lang = LanguageHelper.getPelretraAccountLocale()
        val url =
            Uri
                .parse("https://www.openstreetmap.org/")
                .buildUpon()
                .appendQueryParameter("lang", lang)
                .build()
        val intent = Intent(Intent.ACTION_VIEW, url)
        startActivity(intent)
    }

    /**
     * bottomLayoutStateMachine posts its work to the UI thread, so leaving the GPS panel works
     * from this callback.
     */
    @JavascriptInterface
    fun onDownloadMapError() {
        bottomLayoutStateMachine(BottomLayout.TIMELINE)
        showToast(this.getString(R.string.gps_download_map_error))
    }

    override fun onInputSubmitted(dontShowMessageAgain: Boolean) {
        // Passes on whether the user asked not to see the grid-16 warning again.
        viewModel.onWarnDialogSubmitted(dontShowMessageAgain)
    }

    override fun tryAgainListenerOnPositiveButtonClicked() {
        viewModel.onBookmarkUpdateRetry()
    }

    override fun onSpeedSelected(value: PlaybackSpeed) {
        FirebaseAnalyticsHelper.sendChangePlaybackSpeedEvent(value)
        // Sends both the current and the chosen speed; the timeline updates when
        // isSpeedChangedLiveEvent emits.
        viewModel.runSingleViewOperation(
            ChannelOperation.CHANGE_SPEED,
            binding.timelineLayout.currentSpeed,
            value,
        )
    }

    private fun setupAlarmPlaybackAdapter() {
        val adapter = AlarmOutputsPlaybackAdapter(
            listener = this
        )
        // The adapter starts from the view model's current outputs.
        adapter.alarmOutputItemList = viewModel.alarmOutputs
        alarmOutputsPlaybackAdapter = adapter
        binding.alarmsOutputs?.alarmOutputListRecyclerView?.adapter =
            alarmOutputsPlaybackAdapter
    }

    override fun onInputSubmitted(
        text: String,
        id: Int?
    ) {
        // The id is ignored; the name is saved for the current bookmark, whether it is being
        // created or renamed.
        viewModel.onSaveBookmarkName(text)
    }

    override fun onDeleteItemConfirmed(
        id: Int?,
        type: HomeItemType?
    ) {
        // The bookmark removed is the view model's current one, not the id passed by the dialog.
        viewModel.onRemoveBookmark()
    }

    override fun onGridSelected(
        size: Int
    ) {
        viewModel.updateGridSize(size)
    }

    override fun onShareButtonClicked(
        eventStartTime: Long?,
        eventEndTime: Long?
    ) {
        // Nothing happens unless both event times are set; sharing needs no storage check, while
        // downloading goes through checkStoragePermission.
        if (eventStartTime != null && eventEndTime != null) {
            viewModel.downloadOrShareVideo(
                eventStartTime = eventStartTime,
                eventEndTime = eventEndTime,
                needToSave = false
            )
        }
    }

    override fun onDownloadButtonClicked(
        eventStartTime: Long?,
        eventEndTime: Long?
    ) {
        if (eventStartTime != null && eventEndTime != null) {
            checkStoragePermission {
                viewModel.downloadOrShareVideo(
                    eventStartTime = eventStartTime,
                    eventEndTime = eventEndTime,
                    needToSave = true
                )
            }
        }
    }

    override fun onControlsPressed() {
        val tmpAlarmDevices = viewModel.getAlarmDevices()
        // Opens the PGM panel only when at least one alarm device has PGMs; a new adapter is built
        // on each press.
        if (tmpAlarmDevices != null && tmpAlarmDevices.any { it.getPgms.isNotEmpty() }) {
            pgmControlsAdapter = PgmControlsAdapter(tmpAlarmDevices, this)
            binding.pgms?.devicesList?.let { it ->
                it.adapter = pgmControlsAdapter
                it.setHasFixedSize(true)
            }
            bottomLayoutStateMachine(BottomLayout.PGM)
        } else {
            showErrorDialog(
                errorRes = R.string.no_devices_with_pgm,
                buttonTitle = R.string.understood
            )
        }
    }

    override fun onAlarmOutputsPressed() {
        // Checks run in order: a channel on screen with alarm outputs, then, in single view, a
        // connected first visible device.
        if (!viewModel.getHasChannelsOnScreenWithAlarmOutputs()) {
            showErrorDialog(
                errorRes = R.string.no_devices_with_alarm_outputs,
                buttonTitle = R.string.understood
            )
            return
        }

        if (viewModel.isSingleView) {
            val device = viewModel.getFirstVisibleDevice()

            if (device == null || !device.isConnected) {
                showToast(getString(R.string.connection_failure))
                return
            }
        }

        if (alarmOutputsPlaybackAdapter == null) setupAlarmPlaybackAdapter()

        alarmOutputsPlaybackAdapter?.updateOutputsList(viewModel.getAlarmOutputsList().toMutableList())
        viewModel.updateAlarmOutputsStates()
        bottomLayoutStateMachine(BottomLayout.ALARM)
    }

    override fun onAlarmOutputPressed(
        index: Int,
        isExpanded: Boolean,
        hasError: Boolean,
        hasPermission: Boolean
    ) {
        when {
            !hasPermission -> showToast(getString(R.string.you_not_authorized))
            hasError -> showToast(getString(R.string.operation_default_error))
            else -> {
                // Expanding records the device's position and collapsing clears it; permission is
                // checked before errors.
                alarmOutputsPlaybackAdapter?.expandedDevicePosition =
                    if (isExpanded) index else null
                binding.alarmsOutputs?.alarmOutputListRecyclerView?.scrollToPosition(index)
            }
        }
    }

    override fun onOutputStateChanged(
        deviceId: String,
        output: GenericOutputAlarm,
        selectedAlarmOutputIndex: Int,
        buttonCallback: () -> Unit
    ) {
        // The callback goes to the view model with the command, so the output's button can be
        // updated when the command ends.
        viewModel.sendAlarmOutputCommand(
            deviceId = deviceId,
            output = output,
            selectedOutputIndex = selectedAlarmOutputIndex,
            buttonCallback = buttonCallback
        )
    }

    override fun onTrimDateChanged(
        selectedMonth: YearMonth,
        callback: (List<HighlightDatesModel>) -> Unit
    ) {
        // A null result from the view model reaches the caller as an empty list.
        viewModel.onDateChange(
            selectedMonth = selectedMonth,
            callback = { callback(it.orEmpty()) }
        )
    }

    override fun onDateChange(
        selectedMonth: YearMonth,
        callback: (List<HighlightDatesModel>) -> Unit
    ) {
        viewModel.onDateChange(
            selectedMonth = selectedMonth,
            callback = { callback(it.orEmpty()) }
        )
    }

    override fun onPositiveButtonCLicked(selectedDate: LocalDateTime) {
        // The chosen local date-time is turned into epoch milliseconds in the system zone, the
        // same zone onTimelineDateClicked used.
        viewModel.onNewTimeSet(selectedDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
        FirebaseAnalyticsHelper.sendSelectedRecordDateEvent()
    }

    /**
     * No action is taken for these dialog outcomes.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {}

    override fun onNegativeButtonClicked() {}

    override fun onDismiss() {}

    override fun tryAgainListenerOnNegativeButtonClicked() {}

    override fun onChannelsSelected(channels: List<ChannelPair>, position: Int?) {
        val channelCount = channels.size

        // One channel replaces the slot at the given position, and nothing changes when the
        // position is null; several channels are added from that position.
        if (channelCount == 1) {
            position?.let {
                viewModel.updateChannel(Pair(it, ChannelHelper(channels.first())), true)
            }
        } else {
            viewModel.addChannels(channels, position)
        }

        FirebaseAnalyticsHelper.sendAddedChannelsToGridEvent(channelCount)
        updateAdapter()

        // With the GPS panel open, each distinct device is subscribed once: three channels from
        // two devices give two subscriptions.
        if (viewModel.currentLayout.isGps()) {
            channels.map { it.deviceId }.distinct().forEach { deviceId ->
                viewModel.handleGpsSubscribe(true, deviceId)
            }
        }

        // Redraws the alerts button for the channel now first on screen.
        setupAlertsButton()
    }
}
