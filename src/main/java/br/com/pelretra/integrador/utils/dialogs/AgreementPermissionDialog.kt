/*
 * Shows a modal agreement dialog that cannot be dismissed by back press or an outside touch. The
 * Continue button's enabled state follows the checkbox. Continue closes the dialog, and that
 * dismissal reports true to the listener given to show(listener).
 */
package br.com.pelretra.integrador.utils.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.widget.Button
import android.widget.CheckBox

import br.com.pelretra.integrador.R

class AgreementPermissionDialog(context: Context) : Dialog(context) {
  init {
    setCancelable(false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setCancelable(false)
    setContentView(R.layout.dialog_permission)

    // Each click copies the checkbox state onto Continue, so unchecking the box disables it again.
    findViewById<CheckBox>(R.id.checkboxAgree)!!.setOnClickListener {
      findViewById<Button>(R.id.buttonContinue)!!.isEnabled =
          findViewById<CheckBox>(R.id.checkboxAgree)!!.isChecked
    }

    findViewById<Button>(R.id.buttonContinue)!!.setOnClickListener {
      dismiss()
    }
  }

  /**
   * The dismiss listener is set before show(), so it runs on the first dismissal. It always
   * receives true, and a null listener makes the dismissal silent.
   */
  fun show(listener: ((Boolean) -> Unit)?): AgreementPermissionDialog {
    setOnDismissListener{
      listener?.invoke(true)
    }
    show()
    // Dims the screen behind the dialog to 0.7.
    window?.addFlags(FLAG_DIM_BEHIND)
    window?.setDimAmount(0.7f)
    return this
  }
}
