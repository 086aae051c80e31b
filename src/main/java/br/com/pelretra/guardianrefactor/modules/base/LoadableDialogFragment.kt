/*
 * Lets a dialog fragment track one loading dialog over its activity and dismisses that dialog when
 * the fragment is destroyed.
 */
package br.com.pelretra.guardianrefactor.modules.base

import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.utils.dialogs.LoadingDialog

open class LoadableDialogFragment : AppCompatDialogFragment() {

    private var loadingDialog: LoadingDialog? = null

    override fun onDestroy() {
        dismissLoadingDialog()
        super.onDestroy()
    }

    protected fun showLoadingDialog(cancellable: Boolean = false, cancelCallback: ((Boolean) -> Unit)? = null) {
        // Dismissing first means a repeated call never leaves the earlier dialog showing
        // untracked; with no activity, nothing new is shown.
        dismissLoadingDialog()
        activity?.let { loadingDialog = LoadingDialog.show(it, cancellable, cancelCallback) }
    }

    fun dismissLoadingDialog() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

}
