/*
 * Dialog fragment that lets the user pick a bitrate from a preset list or type a custom value,
 * then reports the choice through EncoderConfigListener.onBitrateSaved. newInstance packs the
 * presets, the current value, the allowed range and the stream flag into arguments. onCreateDialog
 * unpacks them, builds the list in setupView and wraps it in an alert dialog. While the dialog is
 * open, BitrateAdapter calls back into this class as its BitrateDialogListener, and those
 * callbacks update selectedBitrate and enable or dim the save button.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogSelectRadioBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigListener
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.adapters.BitrateAdapter
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.BitrateDialogListener
import br.com.pelretra.guardianrefactor.utils.extensions.hideKeyboard
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class BitrateDialog: AppCompatDialogFragment(), BitrateDialogListener {

    private lateinit var binding: DialogSelectRadioBinding

    private lateinit var bitrateAdapter: BitrateAdapter
    /**
     * Set only once the dialog is shown, so until then the safe calls below skip the enable and
     * alpha updates.
     */
    private var saveButton: Button? = null
    private var selectedBitrate = 0
    private var bitrateList =  intArrayOf()
    private var bitrateRange = intArrayOf()


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing activity or missing arguments makes this throw IllegalArgumentException rather
        // than return a dialog.
        return activity?.let { activity ->
            isCancelable = false
            arguments?.let {
                // Null when the activity does not implement EncoderConfigListener, in which case
                // save only dismisses.
                val listener = activity as? EncoderConfigListener
                bitrateList = it.getIntArray(BITRATE_LIST) ?: intArrayOf()
                bitrateRange = it.getIntArray(BITRATE_RANGE) ?: intArrayOf()
                val isMainStream = it.getBoolean(IS_MAIN_STREAM)
                selectedBitrate = it.getInt(BITRATE_SELECTED)
                setupView(bitrateRange)
                // binding exists only after setupView, so that call must stay above this builder.
                val alertDialog = MaterialAlertDialogBuilder(activity).setView(binding.root.rootView)
                    .setPositiveButton(R.string.save) { _, _ ->
                        listener?.onBitrateSaved(selectedBitrate, isMainStream)
                        dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        dismiss()
                    }
                    .create()
                alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                alertDialog.setOnShowListener {
                    saveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    // Clearing this flag lets the soft keyboard show for text typed into the
                    // dialog.
                    alertDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                }
                alertDialog
            } ?: throw IllegalArgumentException("Arguments cannot be null")
        } ?: throw IllegalArgumentException("Activity cannot be null")
    }

    private fun setupView(bitrateRange: IntArray) {
        binding = DialogSelectRadioBinding.inflate(LayoutInflater.from(context))
        binding.dialogTitle.text = getString(R.string.bitrate)

        val layoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
        bitrateAdapter = BitrateAdapter(this)
        bitrateAdapter.selectedBitrate = selectedBitrate
        bitrateAdapter.bitrateRange = bitrateRange
        val bitrates = bitrateList.toMutableList()
        // A -1 entry is appended after the presets, and the last position is the one scrolled to
        // when the custom choice is active. Example: presets [512, 1024] give the list [512, 1024,
        // -1].
        bitrates.add(-1)
        bitrateAdapter.submitList(bitrates)

        binding.itemsList.setHasFixedSize(true)
        binding.itemsList.layoutManager = layoutManager
        binding.itemsList.adapter = bitrateAdapter

        // A current value that matches no preset, such as 768 against [512, 1024], opens the
        // dialog with the custom choice marked.
        if (bitrateList.none { t -> t == selectedBitrate }) {
            bitrateAdapter.isCustomSelected = true
            binding.itemsList.scrollToPosition(bitrateAdapter.getItemCount() - 1)
        }
    }

    override fun onBitrateChecked(newSelection: Int) {
        // Picking a preset clears the custom flag and re-enables save, which invalid custom input
        // may have disabled.
        bitrateAdapter.isCustomSelected = false
        selectedBitrate = newSelection
        bitrateAdapter.selectedBitrate = selectedBitrate
        bitrateAdapter.notifyDataSetChanged()
        saveButton?.isEnabled = true
        saveButton?.alpha = 1f
        context?.let {
            binding.itemsList.hideKeyboard(it)
        }
    }

    override fun onCustomBitrateChecked() {
        bitrateAdapter.isCustomSelected = true
        bitrateAdapter.notifyDataSetChanged()
        binding.itemsList.scrollToPosition(bitrateAdapter.getItemCount() - 1)
    }

    override fun onCustomValueInputed(value: String) {
        // An empty bitrateRange makes first() throw and non-numeric text makes toInt() throw; both
        // are caught and count as unreadable.
        val isReadableValue = try {
            val minimum = bitrateRange.first()
            // Only the first and last entries are used, as inclusive bounds. Example: range [32,
            // 8192] accepts "5000" and rejects "10000".
            val maximum = bitrateRange.last()

            value.toInt() in minimum..maximum

        } catch (e: Exception) {
            false
        }
        if (value.isBlank() || !isReadableValue) {
            // Invalid input leaves selectedBitrate at its last value but disables save, so that
            // value cannot be sent.
            saveButton?.isEnabled = false
            saveButton?.alpha = 0.5f
        } else {
            selectedBitrate = value.toInt()
            saveButton?.isEnabled = true
            saveButton?.alpha = 1f
        }
    }

    companion object {
        const val TAG = "BitrateDialog"
        private const val BITRATE_LIST = "BITRATE_LIST"
        private const val BITRATE_SELECTED = "BITRATE_SELECTED"
        private const val BITRATE_RANGE = "BITRATE_RANGE"
        private const val IS_MAIN_STREAM = "IS_MAIN_STREAM"

        fun newInstance(bitrateList: IntArray, selectedBitrate: Int, bitrateRange: IntArray, isMainStream: Boolean): BitrateDialog {
            val bundle = Bundle().apply {
                putIntArray(BITRATE_LIST, bitrateList)
                putInt(BITRATE_SELECTED, selectedBitrate)
                putIntArray(BITRATE_RANGE, bitrateRange)
                putBoolean(IS_MAIN_STREAM, isMainStream)
            }

            return BitrateDialog().apply {
                arguments = bundle
            }
        }
    }
}
