/*
 * Shows a video device's own web page in a WebView and signs in to it through a JavaScript bridge.
 * The view model works out the device address, and each URL it posts is loaded into the WebView. A
 * client tracks the current page URL, reports page starts back to the view model, and runs a
 * script from the assets once a page has finished loading. That script calls back into this
 * activity under the name "JSInterface" to read the credentials and the login flag, and to report
 * success, a timeout or a missing plugin. These calls arrive on a WebView background thread, which
 * is why the host and page fields are volatile and the callbacks switch to the UI thread.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.webInterface

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityWebInterfaceBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Acts as the listener for MessageDialog, so the positive button of every error dialog closes the
 * screen.
 */
class WebInterfaceActivity : BaseActivity(), MessageDialog.MessageDialogListener {

    /**
     * If resources is null, the safe calls make this false, so the screen is treated as portrait.
     */
    private val isLandscape get() = resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    private lateinit var binding: ActivityWebInterfaceBinding
    /**
     * Starts as true for each activity instance and is set to false once the page script reports
     * success. The bridge reads it so the script knows whether to attempt a login.
     */
    private var shouldTryLogin = true
    /**
     * Written on the main thread by the URL observer and read on the bridge thread by
     * isDevicePage.
     */
    @Volatile
    private var deviceHost: String? = null
    /**
     * Set in onPageStarted for every navigation, including redirects, so it always holds the page
     * the bridge is currently serving.
     */
    @Volatile
    private var currentPageUrl: String? = null
    lateinit var viewModel: WebInterfaceViewModel
    /**
     * Assigned in onPageFinished just before the script is run. The credential getters read it
     * only after the script calls them.
     */
    lateinit var device: VideoDeviceModel
    var deviceId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebInterfaceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // If the extra is missing, the id is an empty string and is passed on unchanged.
        deviceId = intent.getStringExtra("VIDEO_DEVICE_ID") ?: ""
        setupToolbar()
        // Must run before registerObservers, because the observers use the lateinit viewModel.
        setupViewModel()
        registerObservers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_rotate, menu)
        return true
    }

    /**
     * Returns the result of super even when one of the items was handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_rotate -> handleOrientation()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // During rotation the view model survives, so the tunnel and request are kept. They are
        // released only when the screen really closes.
        if (!isChangingConfigurations) {
            viewModel.onDestroy()
        }
        super.onDestroy()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarWebView.toolbar)
        title = getString(R.string.web_interface_title)
        setBackButton()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[WebInterfaceViewModel::class.java]
        // A view model kept across rotation already holds its open tunnel and URL.
        if (viewModel.deviceUriLiveData.value == null) viewModel.onCreate(deviceId)
    }

    private fun registerObservers() {
        viewModel.loadingDialogLiveData.observe(this@WebInterfaceActivity) { showDialog ->
            if (showDialog) {
                // The cancel callback dismisses the dialog and leaves the screen.
                showLoadingDialog(true) {
                    dismissLoadingDialog()
                    finish()
                }
            } else {
                dismissLoadingDialog()
            }
        }
        // The value is a string resource id. Every error ends the screen after a toast.
        viewModel.errorLiveData.observe(this@WebInterfaceActivity) {
            showToast(getString(it))
            finish()
        }
        // LiveData delivers the stored URL again to a new observer after rotation, so the new
        // WebView reloads the device page.
        viewModel.deviceUriLiveData.observe(this@WebInterfaceActivity) { url ->
            with(binding.webView) {
                // Recorded before the page loads, so the bridge getters compare against this
                // device's host.
                deviceHost = hostOf(url)
                loadUrl(url)
                webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        currentPageUrl = url
                        viewModel.onPageStarted()
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                        // Errors of sub-resources are ignored; only the main frame matters
                        if (request?.isForMainFrame != false) {
                            dismissLoadingDialog()
                            showErrorDialog(R.string.webview_error)
                        }
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // The script is run only when the device is still known to the manager.
                        VideoManager.getVideoDeviceByDeviceId(deviceId)
                            ?.getVideoDeviceModel
                            ?.let { videoDeviceModel ->
                                device = videoDeviceModel
                                val script = loadJavaScriptFromAssets("webViewScript.js")
                                evaluateJavascript(script) {}
                            }
                    }
                }

                with(settings) {
                    // Exposes this activity to page scripts. Only the methods marked
                    // @JavascriptInterface can be called.
                    addJavascriptInterface(this@WebInterfaceActivity, "JSInterface")
                    domStorageEnabled = true
                    javaScriptEnabled = true
                    loadWithOverviewMode = true
                    useWideViewPort = true
                    builtInZoomControls = true
                }
            }
        }
    }

    fun loadJavaScriptFromAssets(filePath: String): String {
        val inputStream: InputStream = assets.open(filePath)
        val stringBuilder = StringBuilder()
        // Lines are joined without separators, so the script runs as a single line. A line comment
        // in the asset would hide everything after it. useLines closes the reader.
        BufferedReader(InputStreamReader(inputStream)).useLines { lines ->
            lines.forEach { line ->
                stringBuilder.append(line)
            }
        }
        return stringBuilder.toString()
    }

    fun showErrorDialog(@StringRes errorMessageRes: Int) {
        MessageDialog.newInstance(
            title = R.string.attention,
            message = errorMessageRes
        )
            .also { messageDialog ->
                showDialogFragment(
                    dialog = messageDialog,
                    tag = "MessageDialog"
                )
            }
    }

    private fun hostOf(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        val withScheme = if (url.contains("://")) url else "http://$url"
        return Uri.parse(withScheme).host
    }

    private fun isDevicePage(): Boolean {
        val host = deviceHost ?: return false
        val pageHost = hostOf(currentPageUrl) ?: return false
        return host.equals(pageHost, ignoreCase = true)
    }

    private fun handleOrientation() {
        // Sets the opposite of the current orientation. Once set, the requested orientation stays
        // fixed instead of following the sensor.
        requestedOrientation = if (isLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    @JavascriptInterface
    fun getShouldTryLogin() = shouldTryLogin

    @JavascriptInterface
    fun getUserName() = if (isDevicePage()) device.user else ""

    @JavascriptInterface
    fun getPassword() = if (isDevicePage()) device.password else ""

    @JavascriptInterface
    fun onPageFinished() {
        shouldTryLogin = false
        runOnUiThread { dismissLoadingDialog() }
    }

    @JavascriptInterface
    fun onTimeout() {
        runOnUiThread {
            dismissLoadingDialog()
            showErrorDialog(R.string.web_interface_timeout_error)
        }
    }

    @JavascriptInterface
    fun onPluginRequired() {
        runOnUiThread {
            dismissLoadingDialog()
            showErrorDialog(R.string.plugin_required_error)
        }
    }

    override fun messageDialogListenerOnPositiveButtonClicked() = finish()
}
