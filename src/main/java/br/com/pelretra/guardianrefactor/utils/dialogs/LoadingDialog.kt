/*
 * Builds, styles and immediately shows a full-screen, dimmed loading dialog, and returns the shown
 * instance so the caller can dismiss it later. The listener is told only about cancellation and
 * receives true when the user cancels, while the shown code never calls it with false.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogLoadingBinding

class LoadingDialog(context: Context) : AppCompatDialog(context, R.style.LoadingDialogStyle) {

    companion object {

        fun show(context: Context, isCancelable: Boolean = true, listener: ((Boolean) -> Unit)?): LoadingDialog {

            val binding = DialogLoadingBinding.inflate(LayoutInflater.from(context))
            val dialog = LoadingDialog(context)

            // Dims what is behind the dialog to 70 percent; this step is skipped when the dialog
            // has no window.
            dialog.window?.also {
                it.setDimAmount(0.7f)
                it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
            dialog.setContentView(binding.root)
            dialog.setCancelable(isCancelable)
            dialog.setOnCancelListener { listener?.invoke(true) }
            // Once the dialog is shown, a copy of its current window attributes is made with width
            // and height set to match the parent, so it fills the screen.
            dialog.setOnShowListener {
                val layoutParams = WindowManager.LayoutParams().also {
                    it.copyFrom(dialog.window?.attributes)
                    it.width = WindowManager.LayoutParams.MATCH_PARENT
                    it.height = WindowManager.LayoutParams.MATCH_PARENT
                }
                dialog.window?.attributes = layoutParams
            }
            dialog.show()
            return dialog
        }
    }
}
