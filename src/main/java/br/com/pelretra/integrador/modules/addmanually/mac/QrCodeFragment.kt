/*
 * Shows a camera barcode scanner that passes the first decoded non-URL text to QrCodeViewModel,
 * with a button that skips scanning. The scanner is resumed only after camera permission is
 * granted and, from onResume, only while this is the current page. isCurrentPage is set by the
 * onFragmentVisible and onFragmentNotVisible callbacks from BaseFragment. The permission is
 * requested once the view exists and again whenever the page becomes visible without it. That
 * request subscription is disposed in onDestroyView.
 */
package br.com.pelretra.integrador.modules.addmanually.mac

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.extensions.isURL
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

class QrCodeFragment : BaseFragment() {

    var viewModel: QrCodeViewModel? = null
    private var hasCameraPermission = false
    /**
     * Starts true so the first onResume can start the scanner before any visibility callback has
     * arrived.
     */
    private var isCurrentPage = true

    private var permissionsDisposable: Disposable? = null
    private var rxPermissions: RxPermissions? = null
    /**
     * The getter ignores the backing field, so assignments have no effect and this fixed name is
     * always returned.
     */
    override var screenName: String? = null
        get() = "Add Manualmente - QrCode"


    
    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the matching lint warning is suppressed above.
        return inflater.inflate(R.layout.fragment_qr_code, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.apply {
            rxPermissions = RxPermissions(this)
        }

        // setupView runs before viewModel is fetched; its callbacks read viewModel only when they
        // fire, by which time it is set.
        setupView()

        viewModel = ViewModelProviders.of(this).get(QrCodeViewModel::class.java)
        checkForCameraPermission()
    }

    override fun onResume() {
        super.onResume()
        // Both flags must hold, so the camera opens only for the visible page once permission was
        // granted.
        if (isCurrentPage && hasCameraPermission) {
            requireView().findViewById<BarcodeView>(R.id.barcodeView).resume()
        }
    }

    override fun onPause() {
        // Paused regardless of the flags, so the camera stops whenever the fragment leaves the
        // foreground.
        requireView().findViewById<BarcodeView>(R.id.barcodeView).pause()
        super.onPause()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        isCurrentPage = true

        if (hasCameraPermission) {
            requireView().findViewById<BarcodeView>(R.id.barcodeView).resume()
        } else {
            // Without permission, becoming visible asks again; the result handler then resumes the
            // scanner if it is granted.
            checkForCameraPermission()
        }
    }

    override fun onDestroyView() {
        permissionsDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()

        isCurrentPage = false

        requireView().findViewById<BarcodeView>(R.id.barcodeView).pause()
    }

    private fun checkForCameraPermission() {
        permissionsDisposable = rxPermissions
            ?.request(Manifest.permission.CAMERA)
            ?.subscribe {
                // The subscription disposes itself once the permission answer arrives.
                permissionsDisposable?.dispose()

                // Remembered so onResume and onFragmentVisible can resume the scanner without
                // asking again.
                hasCameraPermission = it

                if (it) {
                    requireView().findViewById<BarcodeView>(R.id.barcodeView).resume()
                }
            }
    }

    private fun setupView() {
        // decodeContinuous keeps firing, so the camera is paused once a code is passed on;
        // onResume starts it again.
        requireView().findViewById<BarcodeView>(R.id.barcodeView).decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                result?.text?.apply {
                    // URL-like text is ignored and scanning continues; any other text is passed on
                    // as the serial.
                    if (!this.isURL()) {
                        requireView().findViewById<BarcodeView>(R.id.barcodeView).pause()
                        viewModel?.takeToNextScreen(this, activity)
                    }
                }
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>?) {
            }
        })

        requireView().findViewById<TextView>(R.id.addManuallyButton).setOnClickListener {
            // Passing null opens the form without a serial extra, so the user types it by hand.
            viewModel?.takeToNextScreen(null, activity)
        }
    }

    
}
