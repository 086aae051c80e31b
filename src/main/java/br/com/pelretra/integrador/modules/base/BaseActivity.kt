/*
 * Base activity shared by the app's screens. It wraps the context with the saved locale and
 * Calligraphy fonts, hides the keyboard before opening other activities, and tracks one message
 * dialog and one loading dialog at a time. On each resume it checks the cloud connection and falls
 * back to an internet check when that fails. An indefinite snackbar appears at once when there is
 * no internet, or after five failed cloud checks while the internet works. When the cloud later
 * answers while the snackbar is shown, the snackbar is dismissed and the activity and its last
 * fragment are resumed again.
 */
package br.com.pelretra.integrador.modules.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.utils.hideKeyboard
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.custom_views.PelretraDialog
import br.com.pelretra.integrador.utils.dialogs.LoadingDialog
import br.com.pelretra.integrador.utils.helpers.ConnectionHelper
import br.com.pelretra.integrador.utils.helpers.LocaleHelper
import br.com.pelretra.integrador.utils.pokos.DialogContent
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseActivity : AppCompatActivity() {

    private var loadingDialog: LoadingDialog? = null
    private var connectionSnackBar: Snackbar? = null
    private var activityView: View? = null
    private var internetConnectionDisposable: Disposable? = null
    private var cloudConnectionDisposable: Disposable? = null
    /**
     * Counts checks where the internet worked but the cloud did not, and is reset to 0 by any
     * cloud success, so only repeated failures reach the warning threshold.
     */
    private var connectionErrorCount: Int = 0
    /**
     * One-shot flag that makes the next onResume skip the check and turn the flag back on; it is
     * set before the activity calls onResume itself.
     */
    private var shouldCheckConnection: Boolean = true
    /**
     * Changed through setConnectionCheck; when false, onResume only logs the screen.
     */
    private var isCheckConnectionEnabled = true

    open var screenName : String? = null
    var dialog: Dialog? = null

    override fun startActivity(intent: Intent?, options: Bundle?) {
        this.hideKeyboard()
        super.startActivity(intent, options)
    }

    override fun onResume() {
        super.onResume()
        if (this.isCheckConnectionEnabled) {
            if (this.shouldCheckConnection) {
                this.checkCloudConnection()
            } else {
                this.shouldCheckConnection = true
            }
        }
        AnalyticsHelper.logScreen(this, this.screenName)
    }

    override fun onPause() {
        super.onPause()
        // Cancels pending checks so their callbacks cannot touch the UI while paused; the next
        // onResume starts a fresh check.
        this.internetConnectionDisposable?.dispose()
        this.internetConnectionDisposable = null
        this.cloudConnectionDisposable?.dispose()
        this.cloudConnectionDisposable = null
    }

    fun showErrorDialog(error: String?, dismissListener: (() -> Unit)? = null) {
        // Only one dialog is kept, so any earlier dialog is closed before a new one replaces it.
        this.dialog?.dismiss()
        val message = error ?: this.getString(R.string.default_error_message)
        this.dialog = PelretraDialog.showError(message, this, dismissListener)
    }

    fun showMessageDialog(message: String, title: String? = null, dismissListener: (() -> Unit)? = null) {
        this.dialog?.dismiss()
        this.dialog = PelretraDialog.showMessage(message, title, this, dismissListener)

    }

    fun showMessageDialog(dialogContent: DialogContent, dismissListener: (() -> Unit)? = null) {
        // Missing message or title fall back to the default error strings.
        val message : String = dialogContent.message ?: this.getString(R.string.default_error_message)
        val title : String = dialogContent.title ?: this.getString(R.string.default_error_title)

        this.showMessageDialog(message, title, dismissListener)
    }

    fun showConfirmationDialog(message: String, title: String? = null, positiveText: String, negativeText : String,
                               context: Context, action : () -> Unit, dismissListener: (() -> Unit)? = null) {
        PelretraDialog.showConfirmationDialog(message, title, positiveText, negativeText, this, action, dismissListener)
    }

    fun showBackButton() {
        this.supportActionBar?.setHomeButtonEnabled(true)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The up (or close) arrow showBackButton shows goes back, unless the screen handles it itself.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun showCloseButton() {
        this.showBackButton()
        this.supportActionBar?.setHomeAsUpIndicator(R.drawable.abc_ic_clear_material)
    }

    fun showGrayCloseButton() {
        this.showBackButton()
        this.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_gray)
    }

    fun hideActionBarTitle() {
        this.supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    fun showLoadingDialog(cancellable: Boolean = false, cancelCallback: ((suspended: Boolean) -> Unit)? = null) {
        this.loadingDialog?.dismiss()
        // Any loading dialog already shown is closed first, so repeated calls leave only one.
        this.loadingDialog = LoadingDialog.show(this, null, cancellable, cancelCallback)
    }

    fun dismissLoadingDialog() {
        this.loadingDialog?.dismiss()
    }

    fun shouldShowSnackBar(): Boolean {
        // True when no connection snackbar exists or it is not on screen.
        return this.connectionSnackBar?.isShown != true
    }

    fun setConnectionCheck(enable: Boolean) {
        this.isCheckConnectionEnabled = enable
    }

    override fun attachBaseContext(newBase: Context?) {
        // The locale is applied to the base context first, and the result is then wrapped for
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(LocaleHelper.onAttach(newBase)))
    }

    @SuppressLint("CheckResult")
    private fun checkCloudConnection() {
        this.cloudConnectionDisposable?.dispose()
        // If ConnectionHelper gives no cloud observable, nothing is subscribed and no check runs.
        this.cloudConnectionDisposable = ConnectionHelper.cloudConnection
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ success ->
                    if (success) {
                        this.connectionErrorCount = 0
                        if (this.connectionSnackBar?.isShown == true) {
                            this.connectionSnackBar?.dismiss()
                            this.shouldCheckConnection = false
                            // With shouldCheckConnection false, this extra onResume logs the
                            // screen again and resets the flag, without starting another check.
                            this.onResume()
                            val fragmentManager = this.supportFragmentManager
                            // Only the last fragment in the manager's list is resumed again.
                            val fragment = fragmentManager.fragments.lastOrNull()
                            fragment?.onResume()
                        }
                    } else {
                        // Both a false result and an error lead to the internet check, which
                        // decides which message to show.
                        this.checkInternetConnection()
                    }
                }, { this.checkInternetConnection() })
    }

    @SuppressLint("CheckResult")
    private fun checkInternetConnection() {
        this.internetConnectionDisposable?.dispose()
        this.internetConnectionDisposable = ConnectionHelper
                .internetConnection
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ success ->
                    this.internetConnectionDisposable?.dispose()
                    if (success) {
                        // Internet works but the cloud does not; warn only after repeated failures
                        this.connectionErrorCount++
                        if (this.connectionErrorCount >= 5) {
                            this.showConnectionError(this.getString(R.string.no_cloud_connection))
                        }
                    } else {
                        this.showConnectionError(this.getString(R.string.no_internet_connection))
                    }
                }, {
                    this.internetConnectionDisposable?.dispose()
                    // An error from the internet check is treated the same as having no internet.
                    this.showConnectionError(this.getString(R.string.no_internet_connection))
                })
    }

    private fun showConnectionError(message: String) {
        // android.R.id.content is the root of the activity's own layout, where the snackbar is
        // anchored.
        this.activityView = this.window.decorView.findViewById(android.R.id.content)
        this.activityView?.let {
            // LENGTH_INDEFINITE keeps the snackbar visible until a later cloud success dismisses
            // it; each call stores the newest snackbar.
            this.connectionSnackBar = Snackbar.make(it, message, Snackbar.LENGTH_INDEFINITE)
            this.connectionSnackBar?.show()
        }
    }
}
