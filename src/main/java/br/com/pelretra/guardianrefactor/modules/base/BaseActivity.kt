/*
 * Base activity that gives subclasses shared lifecycle behaviour and UI helpers. On creation it
 * starts the network monitor and may redirect to `MainActivity` and finish. `canShowDialog` is
 * true from `onResume` to `onPause`, and `showDialogFragment` drops requests outside that window.
 * When a subclass enables checking, connectivity is observed only while resumed, and an offline
 * state shows a persistent snackbar. Other helpers manage a single loading dialog, build QR code
 * bitmaps off the main thread, send email intents, draw under the system bars, hide the keyboard
 * and request notification permission.
 */
package br.com.pelretra.guardianrefactor.modules.base

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.main.MainActivity
import br.com.pelretra.guardianrefactor.utils.connection.NetworkConnectionMonitor
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.dialogs.LoadingDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.EnumMap
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity() {

    /**
     * At most one loading dialog is tracked; `showLoadingDialog` replaces it.
     */
    private var loadingDialog: LoadingDialog? = null
    private var connectionSnackbar: Snackbar? = null
    private var connectionDisposable: Disposable? = null
    /**
     * Read only in `onResume`, so a change takes effect on the next resume.
     */
    private var shouldCheckConnection: Boolean = false
    /**
     * Null means the snackbar attaches to the content view and has no anchor.
     */
    private var snackbarAnchorView: View? = null
    private var canShowDialog: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkConnectionMonitor.startNetworkMonitor()
        // May start `MainActivity` and finish this activity. A subclass's own `onCreate` still
        // runs after this returns.
        checkIfIsStartingFromSplash()
    }

    override fun onResume() {
        // Set before `super.onResume()` so dialogs requested while the activity resumes are
        // allowed.
        canShowDialog = true
        super.onResume()

        // Subscribes on every resume and disposes in `onPause`, so only one subscription is live
        // while the activity is visible.
        if (shouldCheckConnection) {
            observeNetworkConnectionState()
        }
    }

    override fun onPause() {
        // The subscription is disposed before the snackbar is dismissed, so no late callback shows
        // it again.
        connectionDisposable?.dispose()
        connectionSnackbar?.dismiss()
        canShowDialog = false
        super.onPause()
    }

    override fun onDestroy() {
        // Dismisses the dialog so its window is not left on a destroyed activity.
        dismissLoadingDialog()
        super.onDestroy()
    }

    protected fun setCloseButton() {
        configHomeButton()
        // Same as the back button, but with the home indicator replaced by the `ic_arrow_back`
        // drawable.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    protected fun setBackButton() {
        configHomeButton()
    }

    protected fun showDialogFragment(
        dialog: DialogFragment,
        tag: String,
        singleTop: Boolean = true
    ) {
        // When `singleTop` is true, any attached fragment with the same tag blocks a second show.
        // When `canShowDialog` is false, the request is dropped without notice.
        val isAlreadyShown =
            singleTop && supportFragmentManager.fragments.any { it.tag == tag }

        if (canShowDialog && !isAlreadyShown) {
            dialog.show(supportFragmentManager, tag)
        }
    }

    protected fun showLoadingDialog(
        cancellable: Boolean = false,
        cancelCallback: ((Boolean) -> Unit)? = null
    ) {
        // The previous dialog is dismissed first, so an older one is never left showing.
        dismissLoadingDialog()
        loadingDialog = LoadingDialog.show(
            this,
            cancellable,
            cancelCallback
        )
    }

    fun dismissLoadingDialog() {
        loadingDialog?.let {
            // Only dismisses; the reference stays in place until the next show replaces it.
            if (it.isShowing) it.dismiss()
        }
    }

    protected fun setShouldCheckInternetConnection(
        shouldCheck: Boolean,
        viewAnchor: View? = null
    ) {
        shouldCheckConnection = shouldCheck
        snackbarAnchorView = viewAnchor
    }

    protected fun createQrCode(
        content: String,
        width: Int,
        height: Int,
        margin: Int?
    ): Single<Bitmap> {
        // Encoding runs on the io scheduler and the bitmap is delivered on the main thread. Only
        // `WriterException` is turned into an error.
        return Single.create<Bitmap> { emitter ->
            try {
                val hints: MutableMap<EncodeHintType, Any?> = EnumMap(EncodeHintType::class.java)
                // A null margin is left out of the hints map, so the encoder default applies.
                margin?.let { hints[EncodeHintType.MARGIN] = it }

                val qrcodeData: BitMatrix = MultiFormatWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE,
                    width,
                    height,
                    hints
                )

                // The matrix is flattened row by row: index `i` maps to x = i % width and y = i /
                // width. For example, width 200 and i = 450 give x = 50, y = 2.
                val pixels = IntArray(qrcodeData.width * qrcodeData.height)

                for (i in pixels.indices) {
                    val x = i % qrcodeData.width
                    val y = i / qrcodeData.width

                    // Set modules become black and unset ones white.
                    pixels[i] = if (qrcodeData[x, y]) {
                        getColor(R.color.black)
                    } else {
                        getColor(R.color.white)
                    }
                }

                val bitmap = Bitmap.createBitmap(
                    qrcodeData.width,
                    qrcodeData.height,
                    Bitmap.Config.ARGB_8888
                )
                // The stride equals the width, so rows are packed one after another with no gaps.
                bitmap.setPixels(
                    pixels,
                    0,
                    qrcodeData.width,
                    0,
                    0,
                    qrcodeData.width,
                    qrcodeData.height
                )

                // Nothing is emitted when the subscriber has already disposed.
                if (!emitter.isDisposed) {
                    emitter.onSuccess(bitmap)
                }
            } catch (e: WriterException) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }

                Timber.e(e)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    protected fun sendEmail(emails: Array<String>, subject: String) {
        try {
            // Sends recipients and a subject only, with no body.
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_EMAIL, emails)
                putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val message: String = getString(R.string.error_open_email)
            showToast(message)
        }
    }

    protected fun setToDrawnUnderSystemBar(root: ViewGroup) {
        // API 30 and newer use the insets controller; older versions use the layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setupSystemBars(root)
        } else {
            setupSystemBarsLegacy(root)
        }
    }

    protected fun hideKeyboard() {
        // Does nothing when no view has focus.
        currentFocus?.let { focusedView ->
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }

    private fun checkIfIsStartingFromSplash() {
        // Redirects only when the configuration says the app was not started from the splash and
        // this activity is not `MainActivity` itself.
        val shouldStartMain =
            !AppConfiguration.STARTED_FROM_SPLASH && intent?.component?.className != MainActivity::class.java.name

        if (shouldStartMain) {
            val mainIntent = Intent(this, MainActivity::class.java)
            val pushNotification = intent.getParcelableExtra<LocalEvent>("LOCAL_EVENT")

            if (pushNotification != null) {
                mainIntent.putExtra("LOCAL_EVENT", pushNotification)
            }

            startActivity(mainIntent)
            // Finishing removes this activity from the back stack, so back does not return to it.
            finish()
        }
    }

    private fun configHomeButton() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun observeNetworkConnectionState() {
        connectionDisposable = NetworkConnectionMonitor.observeInternetConnection { isConnected ->
            setupConnectionSnackbar(isConnected)
        }
    }

    private fun setupConnectionSnackbar(isNetworkActive: Boolean) {
        if (isNetworkActive) {
            connectionSnackbar?.dismiss()
            return
        }

        // Falls back to the content view when no anchor was given.
        val root: View = snackbarAnchorView
            ?: this.window.decorView.findViewById<View>(android.R.id.content)

        // Shown indefinitely with swipe-dismiss disabled. It goes away when the connection returns
        // or the activity pauses.
        connectionSnackbar = Snackbar.make(
            root, getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE
        ).setAnchorView(snackbarAnchorView).setBehavior(object : BaseTransientBottomBar.Behavior() {
            override fun canSwipeDismissView(child: View): Boolean {
                return false
            }
        })

        connectionSnackbar?.show()
    }

    private fun setupSystemBars(root: ViewGroup) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, root).systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Only the bottom padding follows the navigation bar inset; the other sides keep their
        // padding. The insets are returned unconsumed.
        root.setOnApplyWindowInsetsListener { v, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemInsets.bottom)
            insets
        }
    }

    private fun setupSystemBarsLegacy(root: ViewGroup) {
        root.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the result API requires.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (!isGranted) {
                MessageDialog.newInstance(
                    R.string.attention,
                    R.string.push_notification_not_permitted,
                    R.string.ok,
                    arrayOf()
                ).also {
                    // Forced true because the permission result can arrive before `onResume` has
                    // set it.
                    canShowDialog = true
                    showDialogFragment(it, MessageDialog.TAG)
                }
            }
        }

    fun askNotificationPermission() {
        // Below API 33 there is no runtime permission to request, so nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // When a rationale should be shown, this only logs; otherwise it launches the
                // system request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    Timber.tag("Notification").i("Permission denied")
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

}
