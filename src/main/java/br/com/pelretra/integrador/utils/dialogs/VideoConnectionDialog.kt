/*
 * Shows a connect prompt for a device, with username and password fields and, for P2P devices, a
 * switch for foreign access. Connect passes all three values to the listener. The switch row is
 * hidden when the device is not P2P.
 */
package br.com.pelretra.integrador.utils.dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.Switch

import androidx.appcompat.app.AlertDialog

import br.com.pelretra.integrador.R

import com.google.android.material.textfield.TextInputEditText

class VideoConnectionDialog(context: Context) : AlertDialog(context) {
  companion object {
    fun show(
        context: Context,
        deviceName: String?,
        isP2P: Boolean,
        listener: (username: String, password: String, isForeignAccess: Boolean) -> Unit
    ): VideoConnectionDialog {
      val dialog = VideoConnectionDialog(context)
      // A null name falls back to "Connect to device".
      dialog.setTitle("Connect to ${deviceName ?: "device"}")
      dialog.setView(LayoutInflater.from(context).inflate(R.layout.view_video_connect_dialog, null))
      // Field text is read when the button is clicked and may be empty. Pressing Connect also
      // closes the dialog.
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Connect") { _, _ ->
        listener(
            dialog.findViewById<TextInputEditText>(R.id.userEditText)!!.text.toString(),
            dialog.findViewById<TextInputEditText>(R.id.passwordEditText)!!.text.toString(),
            if (isP2P) dialog.findViewById<Switch>(R.id.p2pSwitch)!!.isChecked else false
        )
      }
      dialog.setCancelable(true)
      dialog.show()
      // The views from setView exist only after show(), so this lookup must come after it.
      dialog.findViewById<LinearLayout>(R.id.p2pLayout)!!.visibility = if (isP2P) VISIBLE else GONE
      return dialog
    }
  }
}
