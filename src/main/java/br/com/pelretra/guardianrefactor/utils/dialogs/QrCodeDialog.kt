/*
 * Shows a full-screen camera scanner that decodes QR codes continuously and passes a device model
 * matching the requested type to the hosting activity. The device type comes from the arguments
 * set by newInstance. Each decoded text is checked against that type's format. A match stops
 * decoding, notifies the listener, shows a success toast and dismisses. Text that does not match
 * shows a toast once per distinct value, and a three-second timer then forgets that value. The
 * camera is resumed when the permission is granted and on every resume, and paused on pause. Both
 * Rx subscriptions are disposed in onDestroy.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.databinding.DialogQrCodeBinding
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.extensions.isAlarmQR
import br.com.pelretra.guardianrefactor.utils.extensions.isSerial
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.models.DeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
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

// Dialog to read QR code
class QrCodeDialog : AppCompatDialogFragment() {

    private var permissionsDisposable: Disposable? = null
    private var qrCodeCleanerDisposable: Disposable? = null

    /**
     * Resolved on first use; if the activity does not implement QrCodeListener this is null, so no
     * result is delivered even though the dialog still dismisses.
     */
    private val listener by lazy { activity as? QrCodeListener }

    private lateinit var binding: DialogQrCodeBinding
    private var deviceType: DeviceType? = null
    private var isFlashLightEnabled = false
    /**
     * Computed when the fragment is constructed, through the application context, so it does not
     * need the fragment to be attached.
     */
    private val hasFlashLight: Boolean =
        GuardianApplication.applicationContext().packageManager.hasSystemFeature(
            PackageManager.FEATURE_CAMERA_FLASH
        )
    /**
     * Compared with each rejected decode so that repeated frames of the same code show a single
     * toast; reset by clearLastInvalidQrCode.
     */
    private var lastInvalidQrCodeRead = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DialogQrCodeBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the key written by newInstance; if arguments are missing or hold no DeviceType,
        // deviceType stays null and every scan falls into the invalid branch.
        deviceType = arguments?.get("DEVICE_TYPE") as? DeviceType
        setupListeners()
        configureBarcodeCallback()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart, so the permission request repeats each time the dialog becomes
        // visible again.
        checkPermissions()
    }

    override fun onResume() {
        super.onResume()

        // Also called when the permission is granted, since the grant can arrive after this
        // resume.
        binding.readQrCode.barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()

        binding.readQrCode.barcodeView.pause()
    }

    override fun onDestroy() {
        permissionsDisposable?.dispose()
        qrCodeCleanerDisposable?.dispose()
        super.onDestroy()
    }

    private fun setupListeners() = binding.apply {
        toolbar.setNavigationOnClickListener {
            dismiss()
        }

        readQrCode.addManuallyButton.setOnClickListener {
            dismiss()
        }

        readQrCode.icFlashLight.setOnClickListener {
            onFlashLightClicked()
        }
    }

    private fun onFlashLightClicked() {
        // Without a camera flash, taps change neither the torch state nor the icon.
        if (hasFlashLight) {
            binding.readQrCode.apply {
                // Inverts the boolean isFlashLightEnabled to 'enable' or 'disable' option over here using barcodeView.setTorch(isFlashLightEnabled)
                isFlashLightEnabled = !isFlashLightEnabled
                barcodeView.setTorch(isFlashLightEnabled)

                // Resolves the drawable based on isFlashLightEnabled value
                val resourceId = if (isFlashLightEnabled) {
                    R.drawable.ic_flashlight_on
                } else {
                    R.drawable.ic_flashlight_off
                }
                icFlashLight.setImageResource(resourceId)
            }
        }
    }

    private fun configureBarcodeCallback() = with(binding.readQrCode) {
        // decodeContinuous calls barcodeResult for each decoded frame until stopDecoding, so the
        // same code usually arrives many times in a row.
        barcodeView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                if (result == null) return
                val value = result.text ?: return

                handleBarcodeResult(barcodeView, value)
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
                // No need to implement this method
            }
        })
    }

    /**
     * The type is checked before the format, so with ALARM_DEVICE a text that only passes isSerial
     * is rejected, and the reverse holds for VIDEO_DEVICE.
     */
    private fun handleBarcodeResult(barcodeView: BarcodeView, value: String) {
        when {
            deviceType == DeviceType.ALARM_DEVICE && value.isAlarmQR() -> {
                // Value read is a valid Alarm QR Code format
                barcodeView.stopDecoding()
                listener?.onReadQrCode(parseAlarmQrCodeResult(value))
                finishDialogWithSuccess()
            }
            deviceType == DeviceType.VIDEO_DEVICE && value.isSerial() -> {
                // Value read is a valid Video serial format
                barcodeView.stopDecoding()
                listener?.onReadQrCode(VideoDeviceModel(serial = value))
                finishDialogWithSuccess()
            }
            else -> {
                // Value read is not a valid qr code for the current device type, then just show a toast when it is not equals to last read value
                if (value != lastInvalidQrCodeRead) {
                    // Keep track of invalid value just to avoid continuous toast messages
                    lastInvalidQrCodeRead = value

                    barcodeView.context?.showToast(getString(R.string.invalid_qr_code))

                    // Each new invalid value restarts the three-second window, because the
                    // previous timer is disposed first.
                    clearLastInvalidQrCode()
                }
            }
        }
    }

    private fun clearLastInvalidQrCode() {
        qrCodeCleanerDisposable?.dispose()
        // The timer starts on the io scheduler but is observed on the main thread, so
        // lastInvalidQrCodeRead is only written on the main thread, the same thread as the decode
        // callback.
        qrCodeCleanerDisposable = Single.timer(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                qrCodeCleanerDisposable?.dispose()
                // Allow to read a qr code that has been previously read if not in the last 3 seconds
                lastInvalidQrCodeRead = ""
            }, {
                qrCodeCleanerDisposable?.dispose()
                // In the case of error also let read a previously read QR Code
                lastInvalidQrCodeRead = ""
            })
    }

    private fun finishDialogWithSuccess() {
        context?.showToast(getString(R.string.success))
        dismiss()
    }

    private fun parseAlarmQrCodeResult(result: String): AlarmDeviceModel {
        // split always returns at least one element. For example, "abc#xyz#q" gives macAddress
        // "abc" and password "xyz" and ignores "q". Text without '#' becomes the macAddress alone.
        val content = result.split('#')

        return if (content.size >= 2) {
            AlarmDeviceModel(macAddress = content[0], password = content[1])
        } else {
            AlarmDeviceModel(macAddress = content[0])
        }
    }

    private fun checkPermissions() {
        // The subscription is kept so that onDestroy can dispose it if the fragment is destroyed
        // before the user answers.
        permissionsDisposable = RxPermissions(this).request(
            Manifest.permission.CAMERA
        ).subscribe { granted ->
            permissionsDisposable?.dispose()

            if (granted) {
                binding.readQrCode.barcodeView.resume()
            }
        }
    }

    /**
     * Implemented by the hosting activity; it receives an AlarmDeviceModel or a VideoDeviceModel
     * depending on the device type.
     */
    interface QrCodeListener {
        fun onReadQrCode(device: DeviceModel)
    }

    companion object {
        const val TAG = "QrCodeDialog"

        fun newInstance(type: DeviceType) = QrCodeDialog().apply {
            this.arguments = Bundle().apply {
                // Stored as a Parcelable under the same key that onViewCreated reads back.
                putParcelable("DEVICE_TYPE", type)
            }
        }
    }
}
