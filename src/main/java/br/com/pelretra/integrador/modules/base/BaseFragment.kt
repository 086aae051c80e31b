/*
 * Gives fragments shared screen behaviour: error and message dialogs through one `dialog` slot, a
 * loading indicator delegated to a host `BaseActivity`, keyboard hiding before launching
 * activities, and analytics screen logging. Subclasses set `screenName` and may override the
 * visibility hooks. The dialog helpers and analytics need an attached activity and otherwise do
 * nothing.
 */
package br.com.pelretra.integrador.modules.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.custom_views.PelretraDialog
import br.com.pelretra.integrador.utils.pokos.DialogContent

abstract class BaseFragment : Fragment() {

    /**
     * Holds the latest error or message dialog. `showErrorDialog` always replaces it, while
     * `showMessageDialog` backs off while it is still showing.
     */
    var dialog: Dialog? = null
    open var screenName: String? = null

    /**
     * Closes the soft keyboard for this fragment's view before the new activity starts. Without an
     * activity or view, it just starts the activity.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        this.hideKeyboard(activity, view)
        super.startActivity(intent, options)
    }

    open fun onFragmentVisible() {}

    open fun onFragmentNotVisible() {}

    fun showErrorDialog(error: String?, dismissListener: (() -> Unit)? = null) {
        // Dismissing first lets an error take precedence over any message dialog already on
        // screen.
        dialog?.dismiss()
        val message = error ?: getString(R.string.default_error_message)
        // When detached, nothing new is shown and `dialog` keeps the reference just dismissed.
        if (activity != null)
            dialog = PelretraDialog.showError(message, activity!!, dismissListener)
    }

    fun showMessageDialog(message: String, title: String? = null, dismissListener: (() -> Unit)? = null) {
        // A message never stacks on or replaces a visible dialog; the call is dropped and
        // `dismissListener` is never invoked.
        if (dialog != null && dialog!!.isShowing) return
        if (activity != null)
            dialog = PelretraDialog.showMessage(message, title, activity!!, dismissListener)
    }

    fun showMessageDialog(dialogContent: DialogContent, dismissListener: (() -> Unit)? = null) {
        // Missing fields fall back to the default error strings, so content with only a title gets
        // the default error message as its text.
        val message = dialogContent.message ?: getString(R.string.default_error_message)
        val title = dialogContent.title ?: getString(R.string.default_error_title)
        showMessageDialog(message, title, dismissListener)
    }

    fun showLoadingDialog(cancellable: Boolean = false, cancelCallback: ((cancelled: Boolean) -> Unit)? = null) {
        // Only a `BaseActivity` host owns the loading dialog; in any other host this and
        // `dismissLoadingDialog` are no-ops.
        if (activity is BaseActivity) {
            (activity as BaseActivity).showLoadingDialog(cancellable, cancelCallback)
        }
    }

    fun dismissLoadingDialog() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).dismissLoadingDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs only while the visibility hint is true; a hidden fragment is logged later through
        // `setUserVisibleHint(true)` below, once it has an activity.
        if (userVisibleHint && activity != null) AnalyticsHelper.logScreen(activity!!, screenName)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint && activity != null) AnalyticsHelper.logScreen(activity!!, screenName)
    }

    private fun hideKeyboard(context: Context?, view: View?) {
        if (context == null || view == null) return

        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
