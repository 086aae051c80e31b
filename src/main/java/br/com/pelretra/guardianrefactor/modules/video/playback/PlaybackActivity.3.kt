package br.com.pelretra.guardianrefactor.modules.video.playback

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import androidx.core.content.FileProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSingleVideoOptionsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.gps.enums.GpsOperations
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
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
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.models.PlaybackExtras
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

class PlaybackActivity : BaseActivity(), PlaybackListener, AlarmOutputsListener,
    TimelineContainer.TimelineListener, PtzContainer.PtzListener, GpsPlaybackContainer.GpsListener,
    ChannelAlertsControllerContainer.AlertsListener, TrimVideoBottomSheet.BottomSheetTrimVideoListener,
    AlarmsContainer.AlarmControlsListener, SelectIntervalDialog.SelectIntervalListener,
    SelectEventTypeDialog.SelectEventTypeListener, SelectSpeedListener, MessageDialog.MessageDialogListener,
    WarnDialog.SubmitInputListener, EditTextDialog.SubmitInputListener, SelectChannelsDialog.SelectChannelListener,
    ConfirmDeleteDialog.DeleteListener, TryAgainDialog.TryAgainListener,
    GridSelectionDialog.GridSelectionDialogListener, CalendarDialog.CalendarDialogListener {

    lateinit var binding: ActivityPlaybackBinding
    lateinit var viewModel: PlaybackViewModel

    private var permissionsDisposable: Disposable? = null
    private var contentObserver: ContentObserver? = null

    private var timelineInterval = PreferencesHelper.lastSelectedTimelineScale

    private var shouldShowDialog = false

    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null

    /**
     * The pair is destructured as operation first, then data. When the data is null, only the
     * layout and GPS button state are refreshed and no map operation runs.
     */
    private fun setupGps(gpsPayload: Pair<GpsOperations, GpsData?>) {
        val (operation, gpsData) = gpsPayload

        setupGpsLayout()

        if (gpsData != null) {
            when (operation) {
                GpsOperations.REMOVE -> {
                    // The map is reset when the view model holds no vehicle devices, before the
                    // device itself is removed.
                    if (viewModel.vehicleDevices.isEmpty()) binding.gpsLayout?.resetMap()
                    binding.gpsLayout?.removeDevice(gpsData.deviceId)
                }
                GpsOperations.FOCUS -> {
                    // Focus only applies to a vehicle currently shown on screen. Otherwise the
                    // layout is rebuilt as unfocused, which disables the GPS button and falls back
                    // to the timeline.
                    val isVehicleOnScreen = viewModel.vehicleDevicesOnScreen.any { it.getDeviceId == gpsData.deviceId }
                    if (isVehicleOnScreen) {
                        binding.gpsLayout?.setFocus(gpsData.deviceId)
                    } else {
                        setupGpsLayout(false)
                    }
                }
                GpsOperations.REMOVE_FOCUS -> binding.gpsLayout?.removeFocus()
                GpsOperations.GPS_CALLBACK -> binding.gpsLayout?.handleDeviceCallback(
                    viewModel.vehicleDevicesIds,
                    gpsData
                )
                GpsOperations.ERROR -> {
                    // Falls back to the timeline only when the failing device is the single
                    // vehicle device. With more devices the GPS layout stays open and only the
                    // toast is shown.
                    if (viewModel.vehicleDevices.size == 1) bottomLayoutStateMachine(BottomLayout.TIMELINE)
                    showToast(getString(R.string.gps_error, gpsData.deviceId))
                }
            }
        }
    }

    /**
     * Passing false makes hasVehicleOnScreen false even when vehicles are on screen. The GPS
     * button is then disabled and an open GPS layout is replaced by the timeline.
     */
    private fun setupGpsLayout(isVehicleFocused: Boolean? = true) = binding.run {
        val hasVehicleOnScreen = viewModel.vehicleDevicesOnScreen.isNotEmpty() && isVehicleFocused == true
        gpsLayout?.setupListeners(this@PlaybackActivity)
        timelineLayout.enableGpsButton(hasVehicleOnScreen)
        if (!hasVehicleOnScreen && viewModel.currentLayout.isGps) {
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }
    }

    private fun setupContentObserver() {
        val handler = Handler()

        // Re-applies the orientation lock whenever the system auto-rotate setting changes
        contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // With auto-rotate on, the sensor decides. With it off, the screen is locked to
                // the orientation it currently has.
                requestedOrientation = when {
                    isAutoRotateEnabled -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    isLandscape -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                }
            }
        }

        val accelerometerRotationSettingUri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)

        // Passing true also reports changes to descendant URIs of the setting.
        contentResolver.registerContentObserver(accelerometerRotationSettingUri,true, contentObserver!!)
    }

    private fun checkStoragePermission(callback: () -> Unit) {
        // From API 29 the write permission is not requested, so the callback runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            callback()
        else
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, callback)
    }

    private fun checkRecordAudioPermission(callback: () -> Unit) =
        requestPermission(Manifest.permission.RECORD_AUDIO, callback)

    private fun requestPermission(permission: String, callback: () -> Unit) {
        // The subscription disposes itself on the first result. The callback runs only if the
        // permission was granted, and a denial shows a toast instead.
        permissionsDisposable = rxPermissions.request(permission)?.subscribe {
            permissionsDisposable?.dispose()
            if (it) callback()
            else showToast(getText(R.string.permission_required).toString())
        }
    }

    fun getPicture() {
        FirebaseAnalyticsHelper.sendVideoPictureEvent()

        viewModel.runSingleViewOperation(ChannelOperation.PICTURE)
        // The flash animation only runs when the single-view options binding exists. The picture
        // operation is requested either way.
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
                    setDataAndType(uri, "image/*")
                }
                startActivity(intent)
            }
            .show()
    }

    private fun startFileShareChooser(filepath: String) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(baseContext, "br.com.pelretra.guardianrefactor.fileprovider", File(filepath))
            )
            type = "video/mp4"
        }
        val chooser = Intent.createChooser(intent, getString(R.string.operation_default_error))

        // Every app that can receive the share needs read/write access to the file's content URI
        val resolveInfos = packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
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
        // Saved state takes priority over the launching intent, so a recreated activity restores
        // its own values.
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

        // The destructuring follows PlaybackExtras' component order. The local timelineInterval
        // shadows the field, hence this.timelineInterval below.
        val (playbackTime, channels, bookmarkId, isSingleView, fromEvent, timelineInterval, gridSize) = extras

        if (timelineInterval != null) {
            this.timelineInterval = timelineInterval
            binding.timelineLayout.setInterval(timelineInterval, true)
        }

        // Without a saved grid size, pick the smallest grid that fits the selected channels
        viewModel.currentGridSize = when {
            // For example, 3 channels give 4 and 7 give 9. Null, empty or more than 9 channels
            // give 16, because a null size is never in range.
            gridSize != -1 -> gridSize
            channels?.size in 1..4 -> 4
            channels?.size in 5..9 -> 9
            else -> 16
        }

        viewModel.fromAdvancedSearch = fromEvent
        // True for any 16 grid, whether chosen here or restored.
        shouldShowDialog = (viewModel.currentGridSize == 16)

        // A time of 0 means none was passed, so the view model keeps its current time.
        if (playbackTime != 0L) viewModel.selectedPlaybackTime = playbackTime

        // With no channels, the existing selection and single-view mode are left untouched.
        if (channels != null) viewModel.setSelectedChannels(channels, isSingleView)

        // -1 stands for no bookmark and is the default on both paths.
        viewModel.selectedBookmark = bookmarkId
    }
}
