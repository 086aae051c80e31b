/*
 * Builds and shows a full-screen loading overlay through the companion show(). It takes an
 * optional message, cancelability, and a listener that gets true when the user cancels.
 */
package br.com.pelretra.integrador.utils.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.view.WindowManager.LayoutParams
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.pelretra.integrador.R

class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialogStyle) {
  companion object {
    fun show(context: Context, message: String?, isCancelable: Boolean = true, listener: ((Boolean) -> Unit)?): LoadingDialog {
      val dialog = LoadingDialog(context)
      dialog.setContentView(R.layout.view_loading_dialog)
      dialog.setCancelable(isCancelable)
      // The cancel listener fires only when the user cancels (back or an outside touch while
      // cancelable), not on a plain dismiss() from code.
      dialog.setOnCancelListener{
        listener?.invoke(true)
      }
      // View setup waits until the dialog shows. The spinner is tinted white, and a null message
      // leaves the text empty.
      dialog.setOnShowListener {
        dialog.findViewById<ProgressBar>(R.id.loadingProgressBar)?.indeterminateDrawable
            ?.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY)
        dialog.findViewById<TextView>(R.id.loadingMessageTextView)?.text = message
        // Copies the current window attributes and widens them to MATCH_PARENT so the overlay
        // covers the whole screen.
        val layoutParams = LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.height = LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = layoutParams
      }
      dialog.show()
      // Dims the content behind the overlay to 0.7.
      dialog.window!!.addFlags(FLAG_DIM_BEHIND)
      dialog.window!!.setDimAmount(0.7f)
      return dialog
    }
  }
}
