/*
 * Shows a dialog that cannot be cancelled, listing video compression options in a RecyclerView for
 * one choice, and returns that choice to the activity through EncoderConfigListener. newInstance
 * stores the option list as Gson JSON and the current choice as a Parcelable. onCreateDialog
 * decodes both: a missing list becomes empty, and a missing main-stream flag becomes true. The
 * adapter calls back into onCompressionChecked, which updates the selection both here and in the
 * adapter. Save passes on the latest selection, which can still be null if none was given or
 * checked.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogSelectRadioBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigListener
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.adapters.CompressionAdapter
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners.CompressionDialogListener
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CompressionDialog : AppCompatDialogFragment(), CompressionDialogListener {

    private lateinit var binding: DialogSelectRadioBinding
    private lateinit var compressionAdapter: CompressionAdapter

    private var selectedCompression: VideoCompression? = null

    companion object {

        private const val COMPRESSIONS = "COMPRESSIONS"
        private const val VIDEO_COMPRESSION_SELECTED = "VIDEO_COMPRESSION_SELECTED"
        private const val IS_MAIN_STREAM = "IS_MAIN_STREAM"

        const val TAG = "VideoCompressionDialog"

        fun newInstance(
            compressions: ArrayList<VideoCompression>?,
            selectedCompression: VideoCompression?,
            isMainStream: Boolean?
        ): CompressionDialog {
            val args = Bundle().apply {
                // A null list adds no key. getString then returns null, Gson returns null for it,
                // and onCreateDialog falls back to an empty list.
                compressions?.let {
                    putString(
                        COMPRESSIONS, Gson().toJson(compressions, videoCompressionsBaseType)
                    )
                }
                // A null selection is also left out, so getParcelable returns null and no row
                // starts checked.
                selectedCompression?.let { putParcelable(VIDEO_COMPRESSION_SELECTED, it) }
                isMainStream?.let { putBoolean(IS_MAIN_STREAM, it) }
            }
            return CompressionDialog().apply { arguments = args }
        }

        /**
         * The TypeToken keeps the element type at runtime, so Gson builds VideoCompression objects
         * and not generic maps.
         */
        private val videoCompressionsBaseType = object : TypeToken<ArrayList<VideoCompression>>() {}.type
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity =
            activity ?: throw IllegalArgumentException("Activity cannot be null")

        isCancelable = false

        arguments?.let { args ->
            val isMainStream = args.getBoolean(IS_MAIN_STREAM, true)
            val compressions =
                Gson().fromJson<ArrayList<VideoCompression>?>(
                    args.getString(COMPRESSIONS), videoCompressionsBaseType
                ) ?: ArrayList()
            selectedCompression =
                args.getParcelable(VIDEO_COMPRESSION_SELECTED)

            // Must run before the builder, since setupView creates the binding whose root becomes
            // the dialog's view.
            setupView(compressions)

            val listener = activity as? EncoderConfigListener
            return MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setView(binding.root)
                .setPositiveButton(R.string.save) { _, _ ->
                    listener?.onCompressionSaved(selectedCompression, isMainStream)
                    this@CompressionDialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    this@CompressionDialog.dismiss()
                }
                .create()
        } ?: throw IllegalArgumentException("Arguments cannot be null")
    }

    fun setupView(compressions: ArrayList<VideoCompression>) {
        binding = DialogSelectRadioBinding.inflate(LayoutInflater.from(context))
        binding.dialogTitle.text = getString(R.string.codec)

        val manager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
        compressionAdapter = CompressionAdapter(this@CompressionDialog)
        // The selection is set before the list is submitted, so the first bind of the rows already
        // shows the starting choice.
        selectedCompression?.let { compressionAdapter.selectedCompression = it }
        // Shows the highest value first. For example, values 1, 3 and 2 are listed as 3, 2, 1.
        compressionAdapter.submitList(compressions.sortedByDescending { it.value })

        binding.itemsList.also {
            it.setHasFixedSize(true)
            it.layoutManager = manager
            it.adapter = compressionAdapter
        }
    }

    override fun onCompressionChecked(newSelection: VideoCompression) {
        selectedCompression = newSelection
        compressionAdapter.selectedCompression = newSelection
        // Rebinds every row, so the row that was checked before is redrawn as unchecked and only
        // the new choice shows as checked.
        compressionAdapter.notifyDataSetChanged()
    }
}
