/*
 * Builds an AlertDialog from a layout with a phone-number field and a save button. Pressing save
 * casts the host activity to DialogActionListener, hands it the trimmed text, and dismisses. A
 * host that does not implement the interface causes a ClassCastException on save.
 */
package br.com.pelretra.integrador.utils.dialogs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import br.com.pelretra.integrador.R

class EmergencyNumberDialog : DialogFragment() {
  @SuppressLint("InflateParams")
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Without an attached activity there is nothing to inflate with, so an
    // IllegalArgumentException is thrown.
    return activity?.let { fragmentActivity ->
      val rootView = fragmentActivity.layoutInflater.inflate(R.layout.dialog_emergency_number, null)
      val emergencyEditText = rootView.findViewById<EditText>(R.id.emergencyEditText)
      val saveEmergencyNumberButton = rootView.findViewById<Button>(R.id.saveEmergencyNumberButton)
      val builder = AlertDialog.Builder(fragmentActivity)
      builder.setView(rootView)

      saveEmergencyNumberButton.setOnClickListener {
        val listener = fragmentActivity as DialogActionListener
        // Blank input still reaches the listener, for example "  " arrives as "".
        listener.onDialogConfirm(emergencyEditText.text.toString().trim())
        dismiss()
      }

      return@let builder.create()
    } ?: throw IllegalArgumentException("Activity cannot be null")
  }

  /**
   * Implemented by the host activity to receive the confirmed number.
   */
  interface DialogActionListener {
    fun onDialogConfirm(emergencyPhoneNumber: String)
  }
}
