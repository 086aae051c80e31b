/*
 * Shows a dialog listing frame rates as selectable rows and reports the chosen rate to the host
 * activity when Save is pressed. newInstance stores the rate list, the starting choice and a
 * main-stream flag in the fragment arguments. onCreateDialog reads them back, builds the list
 * through setupView and attaches the buttons. The adapter is given this dialog as its
 * FrameDialogListener, and onFrameChecked keeps the dialog's and the adapter's selection the same.
 * Save reports whatever selectedFps holds at that moment, while Cancel closes without notifying
 * anyone.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogSelectRadioBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigListener
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.adapters.FrameRateAdapter
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.FrameDialogListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class FrameRateDialog : AppCompatDialogFragment(),
    FrameDialogListener {

    private lateinit var binding: DialogSelectRadioBinding
    private lateinit var frameRateAdapter: FrameRateAdapter
    /**
     * Starts as FRAME_RATE_SELECTED, which getInt reads as 0 if the key is missing, and is changed
     * only by onFrameChecked.
     */
    private var selectedFps: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireNotNull(activity) { "Activity cannot be null" }

        // Back press and outside touches are ignored, so the dialog closes only through Save or
        // Cancel.
        isCancelable = false

        val arguments = requireNotNull(arguments) { "Arguments cannot be null" }
        // If the activity does not implement EncoderConfigListener, listener is null and Save only
        // dismisses.
        val listener = activity as? EncoderConfigListener
        val fpsList = arguments.getIntArray(FRAME_RATE_LIST) ?: intArrayOf()
        val isMainStream = arguments.getBoolean(IS_MAIN_STREAM)
        selectedFps = arguments.getInt(FRAME_RATE_SELECTED)

        // This must run before the builder, because setupView creates the binding whose root
        // becomes the dialog view.
        setupView(fpsList)

        return MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
            .setView(binding.root)
            .setPositiveButton(R.string.save) { _, _ ->
                listener?.onFrameRateSelected(selectedFps, isMainStream)
                dismiss()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }
            .create()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupView(fpsList: IntArray) {
        binding = DialogSelectRadioBinding.inflate(LayoutInflater.from(context))

        binding.dialogTitle.text = getString(R.string.frames)

        val linearLayoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
        // Scrolls so the item at index selectedFps - 1 is at the top; for example, selectedFps 15
        // puts index 14 first.
        linearLayoutManager.scrollToPositionWithOffset(selectedFps - 1, 0)

        frameRateAdapter = FrameRateAdapter(this).apply {
            // The starting selection is copied into the adapter before the list is submitted.
            selectedFps = this@FrameRateDialog.selectedFps
            submitList(fpsList.toList())
        }

        binding.itemsList.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = frameRateAdapter
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onFrameChecked(newSelection: Int) {
        selectedFps = newSelection
        frameRateAdapter.selectedFps = newSelection
        // Rebinds every row so they all reflect the new selectedFps.
        frameRateAdapter.notifyDataSetChanged()
    }

    companion object {
        const val TAG = "FrameRateDialog"

        private const val FRAME_RATE_LIST = "FRAME_RATE_LIST"
        private const val IS_MAIN_STREAM = "IS_MAIN_STREAM"
        private const val FRAME_RATE_SELECTED = "FRAME_RATE_SELECTED"

        /**
         * The values go into the fragment arguments, so they are restored when the fragment is
         * recreated.
         */
        fun newInstance(fpsList: IntArray, selectedFps: Int, isMainStream: Boolean) =
            FrameRateDialog().apply {
                val bundle = Bundle().apply {
                    putIntArray(FRAME_RATE_LIST, fpsList)
                    putInt(FRAME_RATE_SELECTED, selectedFps)
                    putBoolean(IS_MAIN_STREAM, isMainStream)
                }
                arguments = bundle
            }
    }
}
