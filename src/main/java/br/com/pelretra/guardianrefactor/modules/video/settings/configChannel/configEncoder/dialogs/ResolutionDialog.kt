/*
 * Shows a dialog listing video resolutions as selectable rows and reports the chosen one to the
 * host activity when Save is pressed. It follows the same flow as the frame-rate picker:
 * newInstance fills the arguments, onCreateDialog reads them and calls setupView, and
 * onResolutionChecked keeps the dialog and the adapter in step. The list travels as a Gson JSON
 * string and the starting choice as a Parcelable. Each argument is optional and has a fallback
 * when absent. The list is shown sorted, whatever order the caller gave it in.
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
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.adapters.ResolutionAdapter
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.ResolutionDialogListener
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.ArrayList

class ResolutionDialog : AppCompatDialogFragment(),
    ResolutionDialogListener {

    private lateinit var binding: DialogSelectRadioBinding
    private lateinit var resolutionAdapter: ResolutionAdapter
    /**
     * Null when no starting resolution was given and no row has been checked yet; in that case
     * Save passes null to onResolutionSaved.
     */
    private var selectedResolution: VideoResolution? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireNotNull(activity) { "Activity cannot be null" }

        isCancelable = false

        val arguments = requireNotNull(arguments) { "Arguments cannot be null" }
        // Defaults to true when newInstance received a null isMainStream.
        val isMainStream = arguments.getBoolean(IS_MAIN_STREAM, true)
        // Without RESOLUTIONS, getString returns null and Gson returns null for a null string, so
        // the result is an empty list.
        val resolutions: ArrayList<VideoResolution> =
            Gson().fromJson<ArrayList<VideoResolution>?>(
                arguments.getString(RESOLUTIONS),
                videoResolutionsBaseType
            ) ?: ArrayList()

        selectedResolution = arguments.getParcelable(RESOLUTION_SELECTED)

        setupView(resolutions)

        val listener = activity as? EncoderConfigListener

        return MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
            .setView(binding.root)
            .setPositiveButton(R.string.save) { _, _ ->
                listener?.onResolutionSaved(selectedResolution, isMainStream)
                dismiss()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }
            .create()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupView(resolutions: ArrayList<VideoResolution>) {
        binding = DialogSelectRadioBinding.inflate(LayoutInflater.from(context))

        binding.dialogTitle.text = getString(R.string.resolution)

        val linearLayoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)

        resolutionAdapter = ResolutionAdapter(this).apply {
            // The adapter's selection is set only when one exists, so a null leaves the adapter's
            // own default untouched.
            this@ResolutionDialog.selectedResolution?.let { selectedResolution = it }
            // sorted() orders the rows by VideoResolution's natural ordering, so for a given set
            // of resolutions the display order does not depend on the caller.
            submitList(resolutions.toList().sorted())
        }

        binding.itemsList.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = resolutionAdapter
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResolutionChecked(newSelection: VideoResolution) {
        selectedResolution = newSelection
        // The adapter holds its own copy of the selection, so both fields must be updated before
        // notifyDataSetChanged rebinds the rows.
        resolutionAdapter.selectedResolution = newSelection
        resolutionAdapter.notifyDataSetChanged()
    }

    companion object {
        const val TAG = "ResolutionDialog"

        private const val RESOLUTIONS = "RESOLUTIONS"
        private const val RESOLUTION_SELECTED = "RESOLUTION_SELECTED"
        private const val IS_MAIN_STREAM = "IS_MAIN_STREAM"

        /**
         * TypeToken keeps the generic element type, which Gson needs to rebuild VideoResolution
         * items. The same Type is used for both toJson and fromJson.
         */
        private val videoResolutionsBaseType: Type = object : TypeToken<ArrayList<VideoResolution>>() {}.type

        /**
         * A null parameter leaves its key out of the Bundle, and onCreateDialog then falls back to
         * an empty list, no selection, or true respectively.
         */
        fun newInstance(
            resolutions: ArrayList<VideoResolution>?,
            selectedResolution: VideoResolution?,
            isMainStream: Boolean?
        ) = ResolutionDialog().apply {
            val bundle = Bundle().apply {
                if (resolutions != null) {
                    // The list is stored as a JSON string in the Bundle, and onCreateDialog parses
                    // it back with the same Type.
                    putString(RESOLUTIONS, Gson().toJson(resolutions, videoResolutionsBaseType))
                }
                if (selectedResolution != null) {
                    putParcelable(RESOLUTION_SELECTED, selectedResolution)
                }
                if (isMainStream != null) {
                    putBoolean(IS_MAIN_STREAM, isMainStream)
                }
            }
            arguments = bundle
        }
    }

}
