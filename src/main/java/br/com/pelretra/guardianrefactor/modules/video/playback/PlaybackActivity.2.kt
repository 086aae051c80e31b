package br.com.pelretra.guardianrefactor.modules.video.playback

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.pgmControls.PgmControlsAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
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
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputType
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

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
    lateinit var binding: ActivityPlaybackBinding
    private var pgmControlsAdapter: PgmControlsAdapter? = null
    lateinit var viewModel: PlaybackViewModel
    /**
     * Starts from the scale saved in preferences when the activity is created.
     */
    private var timelineInterval: TimelineInterval = PreferencesHelper.lastSelectedTimelineScale

    /**
     * Order matters: an active recording blocks leaving, landscape first returns to portrait, and
     * only then is the result built and the screen closed.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (this.isRecording()) {
            showToast(getString(R.string.stop_record_video_tip))

            return
        }
        if (this.isLandscape()) {
            this.changeOrientation()

            return
        }

        this.viewModel.prepareToExitScreen()

        val intent: Intent =
            Intent().apply { this.putExtra(DataKeys.UPDATED_CHANNELS, this@PlaybackActivity.viewModel.getUpdatedPictures()) }

        // The bookmark id is returned only when the bookmark was edited, so the caller can tell an
        // edit apart from a plain exit.
        if (this.viewModel.hasEditedBookmark) {
            intent.putExtra(DataKeys.BOOKMARK_ID, this.viewModel.bookmarkId)
        }

        // An empty list is left out, so the caller sees no BOOKMARK_ID_LIST extra rather than an
        // empty one.
        if (this.viewModel.bookmarkIdList.isNotEmpty()) {
            intent.putExtra(DataKeys.BOOKMARK_ID_LIST, this.viewModel.bookmarkIdList)
        }

        // The result has to be set before super.onBackPressed(), which finishes the activity; a
        // result set afterwards would not reach the caller.
        setResult(Activity.RESULT_OK, intent)

        super.onBackPressed()
    }

    private fun hideSystemUi() {
        // Lets the content draw under the system bars; the bars then come back only briefly on a
        // swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        WindowInsetsControllerCompat(window, binding.root).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun showSystemUI() {
        // Makes the content fit inside the bars again, so nothing is left under them once they
        // show.
        WindowCompat.setDecorFitsSystemWindows(window, true)

        WindowInsetsControllerCompat(window, binding.root).show(WindowInsetsCompat.Type.systemBars())
    }

    private fun showBookmarkNameDialog() {
        val textInputArgs: TextInputArgs =
            TextInputArgs(
                textInputType = TextInputType.BOOKMARK_NAME,
                inputLabel = this.getString(R.string.name)
            )

        val dialog: EditTextDialog =
            EditTextDialog.newInstance(
                dialogTitle = R.string.bookmark_name_title,
                fileName = this.viewModel.bookmarkName.orEmpty(),
                args = textInputArgs
            )
        this.showDialogFragment(dialog = dialog, dialogTag = "EditTextDialog")
    }

    override fun onClickChannel(position: Int) {
        // In landscape, a tap while the options are hidden only brings the toolbar back
        val shouldShowToolbar: Boolean =
            if (this.isLandscape()) {
                // With the options visible, the tap goes to the view model like in portrait; only
                // hidden options make it restore the toolbar.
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
            // Selection by long press is available in portrait only.
            this.isLandscape() -> return
            else -> this.viewModel.updateSelected(position = position)
        }
    }

    override fun onPagesChanged(totalPages: Int) {
        // The view model is updated first so its page count matches the label drawn next.
        this.viewModel.totalPages = totalPages

        this.setupPageTextView(
            selectedPage = this.viewModel.selectedPage,
            size = totalPages
        )
    }

    override fun onAddChannelClicked(position: Int) {
        when {
            // Adding a channel is ignored while channels are being selected.
            this.viewModel.isSelecting() -> return
        }

        val allChannels: MutableList<Pair<Int, ChannelHelper?>> =
            this.viewModel.allChannelsList

        val channels: MutableList<ChannelPair> = mutableListOf<ChannelPair>()

        // Entries whose helper or channel pair is null are skipped, so the dialog list can be
        // shorter than allChannelsList.
        allChannels.forEach { pair -> pair.second?.channelPair?.let { channelPair: ChannelPair -> channels.add(channelPair) } }

        val dialog: SelectChannelsDialog =
            SelectChannelsDialog.newInstance(
                multiSelect = false,
                channels = channels,
                pageIndex = position
            )
        this.showDialogFragment(dialog = dialog, dialogTag = "SELECT_CHANNEL_DIALOG")
    }

    override fun onChannelBind(pair: Pair<Int, ChannelHelper>) {
        this.viewModel.updateChannel(channelToUpdate = pair)
    }

    override fun onClickRefresh(pair: Pair<Int, ChannelHelper>) {
        this.viewModel.onClickRefresh(channelToRefresh = pair)
    }

    //<editor-fold desc="AlarmControlsListener Methods">
    override fun onPgmPressed(mac: String, pgmId: Int, enabled: Boolean) {
        this.viewModel.onPgmPressed(
            mac = mac,
            pgmId = pgmId,
            enabled = enabled
        )
    }

    override fun onAlarmDevicePressed(position: Int, isOnline: Boolean, hasPgms: Boolean) {
        when {
            // Offline is checked first, so an offline device without PGMs shows only the offline
            // message.
            !isOnline ->
                showToast(
                    getText(R.string.alarm_offline).toString()
                )
            hasPgms.not() ->
                showToast(
                    getText(R.string.alarm_without_pgms).toString()
                )
            else -> {
                // These views are nullable in the binding, so layout variants without them are
                // skipped without a crash.
                this.pgmControlsAdapter?.setShowingPgmsIndex(
                    position = position
                )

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
                id_type = HomeItemType.BOOKMARK
            )

        this.showDialogFragment(dialog = dialog, dialogTag = "DeleteDialog")
    }

    private fun sendOverflowAnalyticsEvent(action: String) {
        // Every overflow action from this screen is reported under the screen name "bookmark".
        FirebaseAnalyticsHelper.sendOverflowActionEvent(
            screenName = "bookmark",
            action = action
        )
    }

    /**
     * viewModel must be assigned before this runs, because setAdvancedSearchButton reads it.
     */
    private fun setupView() {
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

        this.title = getString(R.string.cameras)

        this.setCloseButton()
    }

    private fun setupTimeline() {
        binding.timelineLayout
            .also { layout ->
                layout.setInterval(interval = this.timelineInterval)

                layout.setupListener(listener = this@PlaybackActivity)
            }
    }

    private fun setupPtz() {
        binding.ptzLayout?.let { layout: PtzContainer ->
            layout.setupListeners(listener = this@PlaybackActivity)
        }

        // The PTZ fragments are set up after the listeners are attached.
        binding.ptzLayout?.setupPtzFragments(activity = this)
    }

    private fun setAdvancedSearchButton() {
        binding.timelineLayout.setAdvancedSearchButtonVisibility(visibility = this.viewModel.isFromAdvancedSearch())
    }

    private fun setupAlarmContainer() {
        binding.alarmsContainer
            ?.visibility = View.VISIBLE

        binding.alarmsContainer
            ?.setupListeners(listener = this)

        // Both the PGM and the alarm output panels go back to the timeline in the bottom area.
        binding.pgms?.backButton
            ?.setOnClickListener {
                this.bottomLayoutStateMachine(layout = BottomLayout.TIMELINE)
            }

        binding.alarmsOutputs?.backButton
            ?.setOnClickListener {
                this.bottomLayoutStateMachine(layout = BottomLayout.TIMELINE)
            }
    }

    private companion object {
        /**
         * Keys of the extras in the back-press result; whatever reads that result must use the
         * same strings.
         */
        object DataKeys {
            const val UPDATED_CHANNELS = "UPDATED_CHANNELS"
            const val BOOKMARK_ID = "BOOKMARK_ID"
            const val BOOKMARK_ID_LIST = "BOOKMARK_ID_LIST"
        }
    }
}
