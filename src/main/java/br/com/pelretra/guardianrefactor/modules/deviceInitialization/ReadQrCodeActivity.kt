/*
 * Captures a device serial number, either by scanning a QR code with the camera or by typing it
 * into a bottom sheet, and then opens DeviceInitializationActivity with that serial. Camera
 * permission is requested in onStart, the decoder callback is set and the preview resumed in
 * onResume, and the preview is paused in onPause. Scanned text and typed text both go through
 * handleSerialNumber, which validates them with isSerial. For an invalid scan it shows a toast
 * only when the value differs from the last invalid one, and that value is cleared by a 3-second
 * timer. Scan results are ignored while the bottom sheet tagged "BottomSheetSaveInput" is showing.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityReadQrCodeBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.BottomSheetSaveInput
import br.com.pelretra.guardianrefactor.utils.extensions.isSerial
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputFilter
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputFilterType
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputType

import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.tbruyelle.rxpermissions3.RxPermissions

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ReadQrCodeActivity: BaseActivity(), BottomSheetSaveInput.BottomSheetSaveInputListener {

    private lateinit var binding: ActivityReadQrCodeBinding
    /**
     * Checked once when the activity is constructed. If the device has no flash,
     * onFlashLightClicked does nothing.
     */
    private val hasFlashLight: Boolean = GuardianApplication.applicationContext().packageManager
        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    private var permissionsDisposable: Disposable? = null
    private var qrCodeCleanerDisposable: Disposable? = null
    private var isFlashLightEnabled = false
    /**
     * Continuous decoding reports the same code on many frames. Remembering the last invalid text
     * keeps the toast from repeating on every frame.
     */
    private var lastInvalidQrCodeRead: String? = null

    private val barcodeView: BarcodeView
        get() = binding.readQrCode.barcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReadQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupListeners()
        setupToolbar()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start. If permission is granted, the preview is resumed here as well as in
        // onResume.
        checkPermissions()
    }

    override fun onResume() {
        super.onResume()
        // Registered again on every resume because handleSerialNumber stops decoding after a valid
        // serial. Returning to this screen therefore scans again.
        configureBarcodeCallback()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    override fun onDestroy() {
        // Disposing here stops a pending timer or permission callback from running after the
        // activity is destroyed.
        permissionsDisposable?.dispose()
        qrCodeCleanerDisposable?.dispose()
        super.onDestroy()
    }

    private fun setupListeners() = with(binding.readQrCode) {
        addManuallyButton.setOnClickListener { showSerialNumberBottomSheet() }
        icFlashLight.setOnClickListener { onFlashLightClicked() }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        title = getString(R.string.qr_code_title)
        setBackButton()
    }

    /**
     * The tag must match the one looked up in barcodeResult and handleSerialNumber. Those lookups
     * find the sheet only by this tag.
     */
    private fun showSerialNumberBottomSheet() = showDialogFragment(
        BottomSheetSaveInput.newInstance(
            title = R.string.insert_data,
            message = R.string.init_device_fill_serial,
            positiveButton = R.string.continue_text,
            negativeButton = R.string.cancel,
            formatArgs = arrayOf(),
            textInputArgs = TextInputArgs(
                inputValidatorType = TextInputType.SERIAL,
                textInputType = InputType.TYPE_CLASS_TEXT,
                textInputFilters = listOf(TextInputFilter(filterType = TextInputFilterType.ALL_CAPS)),
                endIcon = R.drawable.ic_clear_text,
                endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT,
                hint = getString(R.string.serial_hint),
                helper = getString(R.string.serial_helper)
            ),
            listener = this
        ),
        "BottomSheetSaveInput"
    )

    private fun onFlashLightClicked() {
        if (hasFlashLight) {
            // The torch state is tracked only in this field, and the icon is switched to match it.
            isFlashLightEnabled = !isFlashLightEnabled
            barcodeView.setTorch(isFlashLightEnabled)
            binding.readQrCode.icFlashLight.setImageResource(
                if (isFlashLightEnabled) {
                    R.drawable.ic_flashlight_on
                } else {
                    R.drawable.ic_flashlight_off
                }
            )
        }
    }

    private fun configureBarcodeCallback() {

        barcodeView.decodeContinuous(object: BarcodeCallback{

            override fun barcodeResult(result: BarcodeResult?) {
                // While the user is typing a serial, camera results are dropped so a scan cannot
                // navigate away under the open sheet.
                val alreadyOpenedSerialNumber = supportFragmentManager.fragments
                    .any { fragment -> fragment?.tag == "BottomSheetSaveInput" }

                if (alreadyOpenedSerialNumber) {
                    return
                }

                result?.let {
                    handleSerialNumber(it.text)
                }
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
                // not usable in this context
            }

        })
    }

    private fun handleSerialNumber(serialNumber: String) {
        if (serialNumber.isSerial()) {
            // Stops decoding so that later frames of the same code do not start the next activity
            // more than once.
            barcodeView.stopDecoding()

            // This matters only on the typed path, since scans return early while the sheet is
            // open. The sheet is closed before navigating.
            supportFragmentManager.fragments
                .find { it.tag == "BottomSheetSaveInput" }
                .also { fragment -> (fragment as? BottomSheetSaveInput)?.dismiss() }

            onSerialFilled(serialNumber)

        } else {
            // For example, an invalid code "ABC" toasts once and frames repeating "ABC" stay
            // silent until the timer clears it. A different invalid code toasts at once and
            // restarts the 3-second window.
            if (serialNumber != lastInvalidQrCodeRead) {
                lastInvalidQrCodeRead = serialNumber
                showToast(getString(R.string.title_invalid_sn_warning))

                clearLastInvalidQrCode()
            }
        }
    }

    private fun clearLastInvalidQrCode() {
        // The older timer is dropped, so the 3 seconds count from the newest distinct invalid
        // read.
        qrCodeCleanerDisposable?.dispose()

        // The reset is observed on the main thread, where the activity's fields are otherwise
        // used.
        qrCodeCleanerDisposable = Single
            .timer(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                qrCodeCleanerDisposable?.dispose()
                lastInvalidQrCodeRead = null
            }, {
                qrCodeCleanerDisposable?.dispose()
                lastInvalidQrCodeRead = null
            })
    }

    private fun checkPermissions() {
        // The subscription is disposed inside its own callback once the single camera-permission
        // result arrives.
        permissionsDisposable  = RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            .subscribe { permissionsAllowed ->
                permissionsDisposable?.dispose()

                if (permissionsAllowed) {
                    barcodeView.resume()
                }
            }
    }

    /**
     * This activity is not finished, so going back lands here and onResume starts decoding again.
     */
    private fun onSerialFilled(serialNumber: String) {
        val intent = Intent(this, DeviceInitializationActivity::class.java)
        intent.putExtra(
            "VIDEO_DEVICE_ID",
            serialNumber
        )
        startActivity(intent)
    }

    /**
     * Typed input gets the same isSerial check and the same invalid-serial toast handling as a
     * scanned code.
     */
    override fun bottomSheetSaveInputListenerOnSaveClicked(inputValue: String) {
        handleSerialNumber(inputValue)
    }
    /**
     * Cancelling does nothing extra. Once the sheet is gone, barcodeResult no longer finds its tag
     * and accepts scans again.
     */
    override fun bottomSheetSaveInputListenerOnCancelClicked() { }
}
