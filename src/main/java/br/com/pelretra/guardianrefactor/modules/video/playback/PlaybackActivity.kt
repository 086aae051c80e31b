package br.com.pelretra.guardianrefactor.modules.video.playback

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.view.menu.MenuBuilder
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.databinding.ItemMultipleVideosOptionsBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSingleVideoOptionsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.alarmOutputs.AlarmOutputsPlaybackAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.pgmControls.PgmControlsAdapter
import br.com.pelretra.guardianrefactor.modules.video.videoControls.SelectSpeedListener
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertsControllerContainer
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDeleteDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectEventTypeDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectIntervalDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.TryAgainDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.WarnDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.SelectChannelsDialog
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.Disposable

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
        private const val TIMELINE_INTERVAL = "TIMELINE_INTERVAL"
    }

    private val rxPermissions by lazy { RxPermissions(this) }
    private var permissionsDisposable: Disposable? = null
    private lateinit var binding: ActivityPlaybackBinding
    private lateinit var viewModel: PlaybackViewModel
    private var orientationDisposable: Disposable? = null

    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null
    private var multipleVideoOptionsBinding: ItemMultipleVideosOptionsBinding? = null

    private var viewPagerCallback: ViewPager2.OnPageChangeCallback? = null
    private var contentObserver: ContentObserver? = null
    private var menu: Menu? = null
    private var shouldShowDialog: Boolean = false

    private var toolbarDisposable: Disposable? = null

    private var alarmOutputsPlaybackAdapter: AlarmOutputsPlaybackAdapter? = null
    private var pgmControlsAdapter: PgmControlsAdapter? = null

    /**
     * [TimelineInterval] is used to know if the timeline bar is zoomed in/out
     */
    private var timelineInterval: TimelineInterval = PreferencesHelper.lastSelectedTimelineScale

    private val toastQueue = mutableListOf<Toast>()

    /**
     * Read fresh on each access, so it always reflects the current configuration.
     */
    private val isLandscape get() = this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Adds the bookmark ids returned by the advanced search
     */
    private val advancedSearchActivityResultCb: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled search or missing extra gives an empty list, so nothing is added.
            val list = it.data?.getIntegerArrayListExtra("BOOKMARK_ID_LIST") ?: arrayListOf()
            // Ids of zero or below are dropped, and ids are appended, so the list can grow over
            // repeated searches and is never cleared here.
            viewModel.bookmarkIdList.addAll(list.filter { item -> item > 0 })
        }

    private val isPlayback
        get() = VideoMode.isPlayback(viewModel.currentVideoMode)
    private val isRecording get() = viewModel.isRecordingLiveData.value ?: false

    private val isOrientationChanging: Boolean get() {
        // True only when the pending configuration change includes orientation; other config
        // changes, such as locale, leave it false.
        return changingConfigurations and ActivityInfo.CONFIG_ORIENTATION == ActivityInfo.CONFIG_ORIENTATION
    }

    private val isAutoRotateEnabled: Boolean
        get() = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window flags are set before the content view, so the first layout already uses the
        // matching cutout mode.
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
        // Display cutout modes exist only from API 28.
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
        val isChangingConfigurations = isOrientationChanging
        // A rotation recreates the activity, so the view model is stopped only when the screen is
        // really leaving the foreground.
        if (!isChangingConfigurations) viewModel.onStop()
        singleVideoOptionsBinding?.pictureButton?.setImageResource(R.drawable.ic_picture_normal)
        // The timeline speed goes back to X1 whenever the screen stops.
        binding.timelineLayout.setSpeed(PlaybackSpeed.X1)
        toastQueue.clear()
        unregisterViewPagerCallback()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        viewModel.playChannelsOnScreen()
        // Registered here and removed in onStop, so page changes are observed only while the
        // activity is visible.
        registerViewPagerCallback()
    }

    override fun onResume() {
        super.onResume()

        if (shouldShowDialog && PreferencesHelper.showGrid16Warn) {
            showWarnDialog()
            // The flag was true here, so this sets it to false and the warning shows at most once
            // per request.
            shouldShowDialog = !shouldShowDialog
        }

        val currentLayout = viewModel.getCurrentLayout()

        if (currentLayout.isPtz()) {
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }

        if (currentLayout.isGps()) {
            viewModel.handleGpsSubscribe(shouldSubscribe = true)
        }

        if (currentLayout.isAlerts()) {
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
            setupAlertsButtonState()
        }
    }

    override fun onDestroy() {
        viewPagerCallback = null
        permissionsDisposable?.dispose()
        toolbarDisposable?.dispose()
        contentObserver?.let { contentResolver.unregisterContentObserver(it) }
        // Same rule as onStop: rotation keeps the view model's state, while a real exit prepares
        // it for leaving the screen.
        if (!isOrientationChanging) {
            viewModel.prepareToExitScreen()
        }
        toastQueue.clear()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Every open dialog fragment is dismissed on pause, so none survives backgrounding or
        // rotation.
        supportFragmentManager.fragments
            .filterIsInstance(AppCompatDialogFragment::class.java)
            .forEach { fragment ->
                fragment.dismiss()
            }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (isLandscape) {
            showToolbar()
            setupVideoAdvanceButtons()
            hideSystemUi()
        } else {
            // In portrait the toolbar timer is cancelled and the system bars come back.
            toolbarDisposable?.dispose()
            showSystemUI()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The timeline position is saved only in playback mode; in other modes the key is absent
        // from the bundle.
        if (isPlayback) outState.putLong("SELECTED_PLAYBACK_TIME", viewModel.getTimelineCurrentTime())
        // Entries whose second element is null become null pairs, so the saved list can hold
        // nulls.
        val channels = getCurrentChannelsList().map { it.second?.getChannelPair() }.toList()
        outState.putParcelableArrayList("SELECTED_CHANNELS", ArrayList(channels))
        // -1 stands for "no bookmark", since putInt cannot store null.
        outState.putInt("BOOKMARK_ID", viewModel.getBookmarkId() ?: -1)
        outState.putBoolean("IS_SINGLE_VIEW", viewModel.isSingleView())
        outState.putBoolean("FROM_EVENT", viewModel.isFromAdvancedSearch())
        outState.putParcelable(TIMELINE_INTERVAL, timelineInterval)
        outState.putInt("CURRENT_GRID_SIZE", viewModel.getCurrentGridSize())
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_playback_main, menu)

        (menu as MenuBuilder).apply {
            // Lets overflow items show their icons next to the text.
            setOptionalIconsVisible(true)
        }

        this.menu = menu

        if (viewModel.isInBookmarkContext()) showBookmarkItems(menu)

        val removeChannels = viewModel.showTrashCanLiveData.value

        // Visibility is changed only once the LiveData has a value; before that the menu resource
        // default applies.
        removeChannels?.let {
            menu.findItem(R.id.removeChannels).setVisible(it)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While recording, every menu action is blocked and the click is consumed.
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
                viewModel.getBookmarkId()?.let {
                    sendOverflowAnalyticsEvent("delete")
                    showConfirmDeleteDialog(it)
                }
            }
            else -> {
                // Any other item, including the toolbar home button, behaves like back and stops
                // further handling.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
