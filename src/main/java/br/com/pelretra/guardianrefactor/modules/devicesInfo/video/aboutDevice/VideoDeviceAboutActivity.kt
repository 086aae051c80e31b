/*
 * Shows an about screen for one video device, identified by the "VIDEO_DEVICE_ID" intent extra,
 * and fills it in whenever the view model reports connection state. onCreate creates the view
 * model, passes it the device id, wires the update button and the observers, and only then asks
 * the view model to connect. Each connection emission re-renders the info card, the copy icon, the
 * QR code and the update button. The view model's answers to update checks either open
 * FirmwareUpdateActivity or show a message dialog. The QR code subscription is kept in a field so
 * onDestroy can dispose of it.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spanned
import android.view.View

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityAboutVideoDeviceBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate.FirmwareUpdateActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.copyToClipboard
import br.com.pelretra.guardianrefactor.utils.extensions.isPelretraFirmware
import br.com.pelretra.guardianrefactor.utils.extensions.isUUID
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType

import io.reactivex.rxjava3.disposables.Disposable

import timber.log.Timber

class VideoDeviceAboutActivity : BaseActivity() {
    private lateinit var binding: ActivityAboutVideoDeviceBinding
    /**
     * Subscription for the QR bitmap job; null when no job has started or after onDestroy clears
     * it.
     */
    private var qrCodeDisposable: Disposable? = null
    private lateinit var viewModel: VideoDeviceAboutViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutVideoDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The view model must exist before getIntentExtras hands it the id. Observers are
        // registered before connect() so the screen observes the connection result.
        setupViewModel()
        getIntentExtras()
        setupView()
        registerObservers()
        viewModel.connect()
    }

    override fun onResume() {
        // Re-applied on every resume, for example when returning from FirmwareUpdateActivity, so
        // the button reflects the update info the view model holds at that moment.
        setupFirmwareUpdateButton()
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing stops a QR job that is still running from touching views after the activity is
        // gone.
        qrCodeDisposable?.dispose()
        qrCodeDisposable = null
    }

    private fun getIntentExtras() {
        val deviceId = intent.getStringExtra("VIDEO_DEVICE_ID")
        // A missing extra reaches the view model as an empty string rather than null.
        viewModel.setDeviceId(deviceId ?: "")
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[VideoDeviceAboutViewModel::class.java]
    }

    private fun setupView() {
        setupToolbar()
        setupListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarAboutDevice.toolbar)
        title = getString(R.string.about)

        setBackButton()
    }

    private fun setupListeners() {
        binding.updateButton.setOnClickListener {
            // The null-safe chain makes the comparison false when there is no device, no model or
            // no type yet, so those cases fall through to checkUpdate().
            if (viewModel.getVideoDevice()?.getVideoDeviceModel?.videoType == VideoType.DVR) {
                viewModel.checkIfIsUpdating()
            } else {
                viewModel.checkUpdate()
            }
        }
    }

    private fun registerObservers() {
        // true opens the update flow. false shows the "already updated" dialog, refreshes the
        // button and rewrites the firmware line with the build date, or the "unavailable" text
        // when there is none.
        viewModel.hasUpdateAvailableLiveData.observe(this) { hasUpdateAvailable ->
            if (hasUpdateAvailable) {
                startFirmwareUpdateActivity()
            } else {
                showUpdateResultDialog(R.string.device_already_updated)
                setupFirmwareUpdateButton()
                binding.textViewFirmwareVersion.text = formatCardText(
                    R.string.info_firmware_version,
                    viewModel.getVideoDevice()?.getFormattedBuildDate
                        ?: getString(R.string.unavailable_information)
                )
            }
        }

        // The message is a nullable string resource; showUpdateResultDialog replaces null with the
        // connection-failure text.
        viewModel.errorMessageLiveData.observe(this) { message ->
            showUpdateResultDialog(message)
        }

        viewModel.loadingLiveData.observe(this) { loading ->
            if (loading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        // Nothing is rendered while the view model has no device, whatever isOnline says.
        viewModel.connectionLiveData.observe(this) { isOnline ->
            viewModel.getVideoDevice()?.let { videoDevice ->
                setupFirmwareUpdateButton()
                fillDeviceInfo(isOnline, videoDevice)
                setupCopy(videoDevice.getDeviceId)
                setupQRCode(videoDevice)
            }
        }

        // The emitted value is ignored; any emission opens the update screen with
        // UPDATE_ALREADY_STARTED set to true.
        viewModel.isUpdatingLiveData.observe(this) {
            startFirmwareUpdateActivity(true)
        }
    }

    /**
     * The default false marks a fresh update; only the isUpdating observer passes true.
     */
    private fun startFirmwareUpdateActivity(updateAlreadyStarted: Boolean = false) {
        val intent = Intent(this@VideoDeviceAboutActivity, FirmwareUpdateActivity::class.java).apply {
            putExtra("VIDEO_DEVICE_ID", viewModel.getDeviceId())
            putExtra("UPDATE_ALREADY_STARTED", updateAlreadyStarted)
        }
        startActivity(intent)
    }

    private fun showUpdateResultDialog(message: Int?) {
        val dialog = MessageDialog.newInstance(
            title = R.string.attention,
            message = message ?: R.string.connection_failure,
            buttonTitle = R.string.understood
        )
        showDialogFragment(dialog, "MessageDialog")
    }

    /**
     * When the device, its model or firmwareUpdateInfo is null, the button keeps whatever look it
     * already has. Otherwise the label, stroke, text and ripple colours all switch on
     * hasUpdateAvailable.
     */
    private fun setupFirmwareUpdateButton() {
        viewModel.getVideoDevice()?.getVideoDeviceModel?.let { videoDeviceModel ->
            videoDeviceModel.firmwareUpdateInfo?.let { firmwareUpdateInfo ->
                binding.updateButton.apply {
                    text = getString(
                        if (firmwareUpdateInfo.hasUpdateAvailable) {
                            R.string.new_update_available
                        } else {
                            R.string.check_new_updates
                        }
                    )
                    strokeColor = ColorStateList.valueOf(
                        resources.getColor(
                            if (firmwareUpdateInfo.hasUpdateAvailable) {
                                R.color.update_available_button_color
                            } else {
                                R.color.new_pelretra_green
                            }
                        )
                    )
                    setTextColor(
                        resources.getColor(
                            if (firmwareUpdateInfo.hasUpdateAvailable) {
                                R.color.update_available_button_color
                            } else {
                                R.color.new_pelretra_green
                            }
                        )
                    )
                    rippleColor = ColorStateList.valueOf(
                        resources.getColor(
                            if (firmwareUpdateInfo.hasUpdateAvailable) {
                                R.color.update_available_button_ripple
                            } else {
                                R.color.chip_green
                            }
                        )
                    )
                }
            }
        }
    }

    private fun fillDeviceInfo(
        isOnline: Boolean,
        videoDevice: br.com.pelretra.guardianrefactor.video.VideoDevice
    ) {
        val unavailableInformation = getString(R.string.unavailable_information)
        val localChannelsCount = videoDevice.getVideoDeviceModel.localChannelsCount
        val remoteChannelsCount = videoDevice.getVideoDeviceModel.remoteChannelsCount
        // A device id in UUID form is shown as "unavailable" instead of the raw id; setupCopy
        // hides the copy icon in the same case.
        val deviceId = if (videoDevice.getDeviceId.isUUID()) {
            unavailableInformation
        } else {
            videoDevice.getDeviceId
        }

        binding.nestedScrollViewAboutDevice.visibility = View.VISIBLE
        binding.textViewAboutDeviceCardTitle.text = videoDevice.getName
        binding.textViewDeviceTypeContent.text = getString(R.string.video)
        binding.textViewStatusContent.apply {
            text = getString(if (isOnline) R.string.online else R.string.offline)
            setTextColor(resources.getColor(if (isOnline) R.color.new_pelretra_green else R.color.text_error))
        }
        binding.textViewModelContent.text =
            videoDevice.getVideoDeviceModel.model ?: unavailableInformation
        binding.textViewConnectedUserContent.text = videoDevice.getUser
        binding.textViewSerialContent.text = deviceId
        // The text is "unavailable" only when both counts are null. Otherwise a null count becomes
        // 0, and the singular word is used only for exactly 1. For example, local 1 and remote
        // null give 1, analog, 0 and the plural IP word.
        binding.textViewOperationModeContent.text =
            if (localChannelsCount == null && remoteChannelsCount == null) {
                unavailableInformation
            } else {
                getString(
                    R.string.operation_mode_content,
                    localChannelsCount ?: 0,
                    (localChannelsCount ?: 0).let { count ->
                        if (count == 1) getString(R.string.analog)
                        else getString(R.string.analog_plural)
                    },
                    remoteChannelsCount ?: 0,
                    (remoteChannelsCount ?: 0).let { count ->
                        if (count == 1) getString(R.string.ip) else getString(R.string.ip_plural)
                    }
                )
            }
        binding.textViewServicePortContent.text = videoDevice.getServicePort.toString()
        // The when is exhaustive over the three connection methods, so it needs no else branch.
        binding.textViewConnectionTypeContent.text = when (videoDevice.getConnectionMethod) {
            ConnectionMethod.P2P -> {
                getString(R.string.cloud)
            }

            ConnectionMethod.IP -> {
                getString(R.string.ip)
            }

            ConnectionMethod.DDNS -> {
                getString(R.string.domain)
            }
        }

        binding.textViewFirmwareVersionContent.text =
            videoDevice.getFormattedBuildDate ?: unavailableInformation
    }

    private fun formatCardText(
        @StringRes stringRes: Int,
        fieldContent: String?,
        color: Int? = null
    ): Spanned {
        // The resolved colour is masked to its low 24 bits, which drops alpha. For example,
        // 0xFF00AA55 becomes "#00AA55". Without a colour argument, card_text is used.
        val hex = color?.let {
            "#%06X".format(getColor(it) and 0xFFFFFF)
        } ?: "#%06X".format(getColor(R.color.card_text) and 0xFFFFFF)

        // The resource receives the content as its first argument and the hex colour as its
        // second, and the result is then parsed as HTML.
        return getString(
            stringRes,
            fieldContent.toString(),
            hex
        ).spannedHtml()
    }

    private fun setupQRCode(videoDevice: br.com.pelretra.guardianrefactor.video.VideoDevice) {
        val serial = videoDevice.getVideoDeviceModel.serial
        val isPelretraFirmware =
            videoDevice.getVideoDeviceModel.firmwareVersion?.isPelretraFirmware()

        binding.apply {
            // The QR card appears only for a non-blank, non-UUID serial on firmware confirmed as
            // Pelretra; an unknown firmware version hides it.
            if (serial.isNullOrBlank() || serial.isUUID() || isPelretraFirmware != true) {
                qrCodeCardView.visibility = View.GONE
            } else {
                // The callback receives either a bitmap or a throwable. The returned disposable is
                // stored so onDestroy can cancel the job.
                createQrCode(serial, 512, 512, 1).subscribe { qrCode, throwable ->
                    qrCodeDisposable?.dispose()

                    // On failure the error is logged and the whole card is hidden. On success the
                    // spinner gives way to the image.
                    throwable?.let {
                        Timber.e(it)

                        qrCodeCardView.visibility = View.GONE
                    } ?: run {
                        imageViewQrCode.setImageBitmap(qrCode)
                        qrCodeLoading.visibility = View.GONE
                        imageViewQrCode.visibility = View.VISIBLE
                    }
                }.also { disposable ->
                    qrCodeDisposable = disposable
                }
            }
        }
    }

    /**
     * Runs on every connection emission, and each call replaces the previous click listener.
     */
    private fun setupCopy(deviceId: String) {
        binding.iconCopyContent.apply {
            if (deviceId.isUUID()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE

                // Copies the raw device id, which is never in UUID form here because of the check
                // above.
                setOnClickListener { view ->
                    view.copyToClipboard(deviceId)
                }
            }
        }
    }
}
