/*
 * Shows the details of one alarm event passed in the launching intent: a sector chip, date and
 * hour labels, up to two sensor pictures, an optional video channel, an emergency dial button and
 * a deactivate-alarm button. onCreate builds the view model from the intent's event, wires each
 * view's listeners to view-model calls, and then observes the view model's LiveData to redraw
 * those views. Most actions therefore make a round trip: view listener, then view model, then
 * LiveData, then a handler in this activity. Every use of viewModel is a safe call, so without the
 * event extra the event-specific views stay as laid out and their clicks do nothing. Back
 * navigation and playback results open the dashboard when this activity is the task root, and
 * otherwise return to the caller.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityEventDetailsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.enums.AlarmButtonState
import br.com.pelretra.guardianrefactor.utils.extensions.setVisibilityWithFade
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.view.SensorPictureView
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EventDetailsActivity : BaseActivity(), MessageDialog.MessageDialogListener {

    private lateinit var binding: ActivityEventDetailsBinding
    /**
     * Stays null when the intent has no "LOCAL_EVENT" extra; every later access is a safe call for
     * that reason.
     */
    var viewModel: EventDetailsViewModel? = null

    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    /**
     * Holds the latest runtime-permission subscription; each new request replaces it, and
     * onDestroy disposes whatever is still pending.
     */
    private var permissionsDisposable: Disposable? = null

    /**
     * Registered during field initialization, before the activity starts, as the result API
     * requires; only RESULT_OK results are passed on, so a cancelled playback leaves this screen
     * unchanged.
     */
    private val playbackActivityResultCb =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                handlePlaybackActivityResult(it)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Order matters: setupView and registerObservers read viewModel, so it must be created
        // first.
        setupViewModel()
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        // The channel view releases its playback resources before the activity is torn down.
        binding.channelView.releaseResources()
        permissionsDisposable?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == android.R.id.home) {
        onBackPressed()
        true
    } else {
        super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // When nothing sits below this activity in its task, back opens the dashboard instead of
        // simply closing the screen.
        if (isTaskRoot) {
            goToDashboard()
        } else {
            super.onBackPressed()
        }
    }

    private fun setupViewModel() {
        // The factory hands the event to the view model; ViewModelProvider keeps the same instance
        // across configuration changes, so the factory's event is only used the first time.
        intent.getParcelableExtra<LocalEvent?>("LOCAL_EVENT")?.let { localEvent ->
            viewModel = ViewModelProvider(
                this,
                EventDetailsViewModelFactory(localEvent)
            )[EventDetailsViewModel::class.java]
        }
    }

    private fun setupView() {
        setupToolbar()
        setupTextLabels()
        setupEventPictureListeners()
        setupEmergencyNumberListener()
        setupVideoChannel()
    }

    private fun registerObservers() {
        viewModel?.downloadImageLiveEvent?.observe(this) { setupSnackbar(it) }
        viewModel?.downloadLiveEvent?.observe(this) { setupSnackbar(it) }
        // The share payload is a file path plus a flag that is true for video; null payloads are
        // ignored.
        viewModel?.shareLiveEvent?.observe(this) { it?.let { startFileShareChooser(it.first, it.second) } }
        viewModel?.loadingLiveData?.observe(this) {
            if (it) showLoadingDialog()
            else dismissLoadingDialog()
        }

        // Index 0 targets the first sensor picture view, and index 1 targets the second.
        viewModel?.pictureOneStateLiveData?.observe(this) { setSensorPictureState(0, it) }
        viewModel?.pictureTwoStateLiveData?.observe(this) { setSensorPictureState(1, it) }
        viewModel?.deactivateAlarmStateLiveData?.observe(this) { setAlarmButtonState(it) }
        viewModel?.emergencyNumberLiveData?.observe(this) { handleEmergencyNumberReceived(it) }

        viewModel?.errorMessageLiveEvent?.observe(this) { showToast(getString(it)) }
    }

    /**
     * pair.first is a string resource shown as the message, and pair.second is the saved file's
     * URI, which the "open" action views.
     */
    private fun setupSnackbar(pair: Pair<Int, Uri>) {
        val message = pair.first
        val uri = pair.second
        Snackbar.make(binding.root, getText(message), Snackbar.LENGTH_LONG)
            .setActionTextColor(getColor(R.color.green))
            .setAction(getText(R.string.open)) {
                val intent = Intent(Intent.ACTION_VIEW)
                // The snackbar action opens the saved file in any app that views its type.
                intent.setDataAndType(uri, contentResolver.getType(uri) ?: "image/*")
                startActivity(intent)
            }.show()
    }

    private fun startFileShareChooser(filepath: String, isVideo: Boolean) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            // FileProvider turns the path into a content URI under the app's authority; it throws
            // IllegalArgumentException if the file lies outside the provider's configured paths.
            putExtra(
                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    baseContext,
                    "br.com.pelretra.guardianrefactor.fileprovider",
                    File(filepath)
                )
            )
            // The MIME type comes only from the flag, not from the file's extension.
            type = if (isVideo) "video/mp4" else "image/jpeg"
        }

        val chooser = Intent.createChooser(shareIntent, getString(R.string.share_file))
        // Lists the activities that can take the plain share intent, so the URI grant below
        // reaches them before the chooser opens.
        val resInfoList = packageManager
            .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        // Each package that resolves the share intent gets read and write access to the same content
        // URI built from the file path.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            grantUriPermission(
                packageName,
                FileProvider.getUriForFile(
                    baseContext,
                    "br.com.pelretra.guardianrefactor.fileprovider",
                    File(filepath)
                ), Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        startActivity(chooser)
    }

    private fun setSensorPictureState(index: Int, request: PictureRequest) {
        binding.sensorPictureLayout.also {
            // The picture container and the chosen view are shown on the first state they receive;
            // any index other than 0 selects the second view.
            if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
        }
        val sensorView = (if (index == 0) binding.sensorPictureOne else binding.sensorPictureTwo).also {
            if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
        }

        // Loading shows a spinner state, a loaded image is displayed, a first-load error offers
        // try-again with its message, and a reload error keeps the previous image.
        when (request) {
            PictureRequest.PictureLoading -> sensorView.showLoadingPictureState()
            is PictureRequest.PictureLoaded -> sensorView.showSensorPicture(request.image, index)
            is PictureRequest.PictureRequestError -> sensorView.showTryAgainState(request.errorMessage)
            is PictureRequest.PictureReloadError -> handleSensorPictureReloadError(sensorView, request, index)
        }
    }

    /**
     * On a failed reload the earlier image stays on screen and only a toast reports the error
     * resource.
     */
    private fun handleSensorPictureReloadError(sensorView: SensorPictureView, request: PictureRequest.PictureReloadError, index: Int) {
        sensorView.showSensorPicture(request.previousImage, index)
        showToast(getString(request.errorMessage))
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.alert)
        setCloseButton()
    }

    private fun setupTextLabels() {
        // Returns early when there is no view model or event, leaving the chip and date labels as
        // laid out.
        val localEvent = getLocalEvent() ?: return
        setupEventChipText(localEvent)
        setupDateLabels(localEvent.referenceTime)
    }

    private fun setupEventChipText(localEvent: LocalEvent) {
        val sectorWhereAlarmTriggered = localEvent.sector
        if (sectorWhereAlarmTriggered == null) {
            binding.eventChip.isGone = true
        } else {
            // Position is zero-based, so adding one and padding to two digits turns position 4
            // into "05".
            val positionAlarm = String.format("%02d", sectorWhereAlarmTriggered.position + 1)
            // A renamed sector shows both names, for example defaultName "Sector 3" with name
            // "Garage" becomes "Sector 3 (Garage)"; an unrenamed one shows only the default name.
            val sectorNameText =
                if (sectorWhereAlarmTriggered.name != sectorWhereAlarmTriggered.defaultName) {
                    "${sectorWhereAlarmTriggered.defaultName} (${sectorWhereAlarmTriggered.name})"
                } else {
                    sectorWhereAlarmTriggered.defaultName
                }
            binding.eventChip.text = getString(
                R.string.alarm_sector_item_description,
                positionAlarm,
                sectorNameText
            )
        }
    }

    private fun setupDateLabels(date: Date?) {
        if (date == null) {
            binding.eventDateLabel.isGone = true
            binding.eventHourLabel.isGone = true
        } else {
            // Always uses a 24-hour clock regardless of the device setting, for example 14:05.
            val hour = DateFormat.format("HH:mm", date).toString()
            var formatedDate =
                SimpleDateFormat("EEEE',' dd 'de' MMMM", Locale.getDefault()).format(date)
            // Only the first character is title-cased when it is lowercase, so "sexta-feira, 05 de
            // março" becomes "Sexta-feira, 05 de março"; the emptiness check guards the index
            // access.
            if (formatedDate.isNotEmpty())
                formatedDate = (formatedDate[0].let {
                    if (it.isLowerCase()) {
                        it.titlecase(Locale.getDefault())
                    } else {
                        it.toString()
                    }
                } + formatedDate.substring(1))
            binding.eventDateLabel.text = formatedDate
            binding.eventHourLabel.text = getString(R.string.trigger_hour_minute, hour)
        }
    }

    private fun setupEventPictureListeners() {
        // Both picture views get the same three listeners, differing only in index: share calls
        // downloadImage with false, download goes through the storage permission check and passes
        // true, and try-again reloads that picture.
        with(binding.sensorPictureOne) {
            setupListeners(
                onShare = { viewModel?.downloadImage(0, it, false) },
                onDownload = {
                    checkStoragePermission {
                        viewModel?.downloadImage(0, it, true)
                    }
                },
                onTryAgain = { viewModel?.loadSensorPicture(0, it) }
            )
        }
        with(binding.sensorPictureTwo) {
            setupListeners(
                onShare = { viewModel?.downloadImage(1, it, false) },
                onDownload = {
                    checkStoragePermission {
                        viewModel?.downloadImage(1, it, true)
                    }
                },
                onTryAgain = { viewModel?.loadSensorPicture(1, it) }
            )
        }
    }

    private fun setupEmergencyNumberListener() {
        binding.dialToEmergencyButton.setOnClickListener {
            // The view model answers through emergencyNumberLiveData, which
            // handleEmergencyNumberReceived consumes.
            viewModel?.onDialToEmergencyClicked()
        }
    }

    private fun handleEmergencyNumberReceived(number: String) {
        // A blank number opens a message dialog; its positive button comes back through
        // messageDialogListenerOnPositiveButtonClicked.
        if (number.isBlank()) {
            // No emergency number
            showDialogFragment(
                MessageDialog.newInstance(R.string.attention, R.string.setup_emergency_number),
                "MessageDialog"
            )
        } else {
            openDialIntent(number)
        }
    }

    override fun messageDialogListenerOnPositiveButtonClicked() {
        // Opens the dialer with nothing filled in, for the dialog's positive button.
        openDialIntent("")
    }

    private fun openDialIntent(number: String) {
        val intent = Intent(Intent.ACTION_DIAL).apply {
            // Uri.encode escapes characters such as '#' and '+' so they stay part of the number
            // instead of being read as URI syntax.
            data = Uri.parse("tel:" + Uri.encode(number))
        }
        // The analytics flag is true exactly when the dialer opens with an empty number.
        FirebaseAnalyticsHelper.sendEmergencyNumberDialEvent(number.isEmpty())
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        ContextCompat.startActivity(this, intent, null)
    }

    private fun setupVideoChannel() {
        // The channel view is only made visible and wired when the view model provides a channel
        // pair.
        viewModel?.channelPair?.let { channelPair ->
            with(binding.channelView) {
                isVisible = true
                setupListeners(
                    onSelected = { _, _ -> onChannelSelected(channelPair) },
                    onPlay = { viewModel?.onPlayChannel(it) },
                    onStop = { viewModel?.onStopChannel(it) },
                    onSurfaceDestroyed = { viewModel?.onStopChannel(it) },
                    onPause = { viewModel?.onChannelPaused(it) },
                    onReplay = { viewModel?.onPlayChannel(it, forceFromStart = true) },
                    onShare = { viewModel?.downloadOrShareVideo(false) },
                    onDownload = { checkStoragePermission { viewModel?.downloadOrShareVideo(true) } })
                setupView(
                    channelPair,
                    supportsReplay = true,
                    supportsShareAndDownload = true
                )
            }
        }
    }

    private fun onChannelSelected(channelPair: ChannelPair) {
        // Both the inline view and the view model's stream are stopped before the playback screen
        // opens.
        binding.channelView.forceStoppedState()
        viewModel?.forceStopChannel(channelPair)
        goToPlayback(channelPair)
    }

    private fun setAlarmButtonState(state: AlarmButtonState) {
        // LOADING shows the spinner with no click action, ACTIVATED renders the green "alarm
        // deactivated" look whose click only shows a toast, and any other state offers the
        // deactivate action.
        when (state) {
            AlarmButtonState.LOADING -> setAlarmButtonToLoading()
            AlarmButtonState.ACTIVATED -> setAlarmButtonToDeactivated()
            else -> setAlarmButtonToDeactivate()
        }
    }

    private fun setAlarmButtonToDeactivate() {
        binding.deactivateAlarmLoading.setVisibilityWithFade(false, 150L)
        setButtonContentAnimated(
            binding.deactivateAlarmButton,
            R.color.white,
            R.color.dark_text,
            R.string.deactivate_alarm_label,
            R.drawable.ic_deactivated
        )
        binding.deactivateAlarmButton.setOnClickListener {
            viewModel?.deactivateAlarm()
        }
    }

    private fun setAlarmButtonToLoading() {
        binding.deactivateAlarmLoading.setVisibilityWithFade(true, 150L)
        // Null text and icon clear the label and icon once the fade-out ends, leaving only the
        // spinner; removing the listener ignores taps while loading.
        setButtonContentAnimated(binding.deactivateAlarmButton, R.color.white, R.color.white, null, null)
        binding.deactivateAlarmButton.setOnClickListener(null)
    }

    private fun setAlarmButtonToDeactivated() {
        binding.deactivateAlarmLoading.setVisibilityWithFade(false, 150L)
        setButtonContentAnimated(
            binding.deactivateAlarmButton,
            R.color.kelly_green,
            R.color.white,
            R.string.alarm_deactivated_label,
            R.drawable.ic_deactivated
        )
        binding.deactivateAlarmButton.setOnClickListener {
            showToast(getString(R.string.alarm_already_deactivated))
        }
    }

    /**
     * Animates a button from its current look to new colors, text and icon: text and icon fade to
     * transparent while the background blends, the content is swapped while invisible, and the new
     * text color then fades in.
     */
    private fun setButtonContentAnimated(
        button: MaterialButton,
        @ColorRes backgroundColor: Int,
        @ColorRes textColor: Int,
        @StringRes text: Int?,
        @DrawableRes icon: Int?
    ) {
        val fromBackgroundColor =
            button.backgroundTintList?.defaultColor ?: getColor(R.color.white)
        val fromTextColor = button.currentTextColor
        val toInvisibleTextColor = getColor(R.color.transparent)
        val toBackgroundColor = getColor(backgroundColor)
        val toTextColor = getColor(textColor)

        val backgroundAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), fromBackgroundColor, toBackgroundColor).apply {
                duration = 150L
                addUpdateListener {
                    val color = it.animatedValue as Int
                    button.backgroundTintList = ColorStateList.valueOf(color)
                }
            }

        val textColorAnimatorToInvisible =
            ValueAnimator.ofObject(ArgbEvaluator(), fromTextColor, toInvisibleTextColor).apply {
                duration = 50L
                addUpdateListener {
                    val color = it.animatedValue as Int
                    button.iconTint = ColorStateList.valueOf(color)
                    button.setTextColor(color)
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) = Unit
                    override fun onAnimationCancel(animation: Animator) = Unit
                    override fun onAnimationStart(animation: Animator) = Unit
                    override fun onAnimationEnd(animation: Animator) {
                        // Text and icon are replaced at the end of the fade-out, while still
                        // transparent, so the swap is not seen.
                        button.text = text?.let { getString(it) }
                        button.icon = icon?.let { AppCompatResources.getDrawable(button.context, icon) }
                    }
                })
            }

        val textColorAnimatorToVisible =
            ValueAnimator.ofObject(ArgbEvaluator(), toInvisibleTextColor, toTextColor).apply {
                duration = 100L
                addUpdateListener {
                    val color = it.animatedValue as Int
                    button.setTextColor(color)
                    button.iconTint = ColorStateList.valueOf(color)
                }
            }

        AnimatorSet().apply {
            // The fade-in starts when the 50 ms fade-out ends, overlapping the 150 ms background
            // blend, so the whole change takes about 150 ms.
            play(textColorAnimatorToInvisible).with(backgroundAnimator)
                .before(textColorAnimatorToVisible)
            start()
        }
    }

    private fun getLocalEvent() = viewModel?.getLocalEvent()

    private fun goToPlayback(channelPair: ChannelPair) {
        val intent = Intent(this, PlaybackActivity::class.java)
        // When viewModel is null, the extra is still put, with a null value.
        intent.putExtra("SELECTED_PLAYBACK_TIME", viewModel?.eventStartTimeStampForPlaybackActivity)
        // A single-element list of channels, with IS_SINGLE_VIEW set to true.
        intent.putParcelableArrayListExtra("SELECTED_CHANNELS", arrayListOf(channelPair))
        intent.putExtra("IS_SINGLE_VIEW", true)
        playbackActivityResultCb.launch(intent)
    }

    private fun handlePlaybackActivityResult(result: ActivityResult) {
        // Falls back to -1 when the result has no data or no BOOKMARK_ID extra.
        val bookmarkIdResult = result.data?.getIntExtra("BOOKMARK_ID", -1) ?: -1

        // As task root, the bookmark goes to a new dashboard; otherwise it is returned to the
        // caller and this screen finishes.
        if (isTaskRoot) {
            goToDashboard(Intent(this, DashboardActivity::class.java).let {
                it.putExtra("BOOKMARK_ID", bookmarkIdResult)
            })
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("BOOKMARK_ID", bookmarkIdResult))
            finish()
        }
    }

    private fun goToDashboard(intent: Intent? = null) {
        // Finishing keeps this activity out of the back stack below the dashboard.
        startActivity(intent ?: Intent(this, DashboardActivity::class.java))
        finish()
    }

    private fun checkStoragePermission(callback: () -> Unit) {
        // From Android Q (API 29) the callback runs without asking for anything; below it,
        // WRITE_EXTERNAL_STORAGE must first be granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback()
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, callback)
        }
    }

    private fun requestPermission(permission: String, callback: () -> Unit) {
        // The subscription disposes itself on its result, so each request runs the callback at
        // most once; a denial shows a toast instead.
        permissionsDisposable = rxPermissions.request(permission)?.subscribe { granted ->
            permissionsDisposable?.dispose()
            if (granted) {
                callback()
            } else {
                showToast(getText(R.string.permission_required).toString())
            }
        }
    }

}
