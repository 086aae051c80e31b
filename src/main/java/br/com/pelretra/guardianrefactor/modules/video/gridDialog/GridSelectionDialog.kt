/*
 * Presents a dialog for choosing a mosaic grid size and reports the choice to the hosting
 * activity. onCreateDialog inflates the binding and attaches click handlers before it builds the
 * alert dialog, because the handlers read that binding. Picking 4, 9 or 16 calls onGridSelected
 * with that number and then dismisses.
 */
package br.com.pelretra.guardianrefactor.modules.video.gridDialog

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogGridSelectionBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class GridSelectionDialog : AppCompatDialogFragment() {

    companion object {
        const val TAG: String = "GridSelectionDialog"

        fun newInstance(): GridSelectionDialog {
            return GridSelectionDialog()
        }
    }

    private lateinit var binding: DialogGridSelectionBinding

    /**
     * This is resolved on the first click, not when the dialog is created, and the cast throws
     * ClassCastException if the activity does not implement GridSelectionDialogListener.
     */
    private val listener by lazy {
        activity as GridSelectionDialogListener
    }

    private val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A non-null activity returns from inside run, so the throw below is reached only when the
        // fragment has no activity.
        activity?.run {
            setupView()
            setupListeners()
            return MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setView(binding.root)
                .create()
        }

        throw IllegalArgumentException("Activity cannot be null")
    }

    private fun setupView() {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated without a parent; the builder attaches the root through setView.
        binding = DialogGridSelectionBinding.inflate(layoutInflater)
    }

    private fun setupListeners() {
        binding.grid4Layout.setOnClickListener {
            listener.onGridSelected(4)
            dismiss()
        }

        binding.grid9Layout.setOnClickListener {
            listener.onGridSelected(9)
            dismiss()
        }

        binding.grid16Layout.setOnClickListener {
            listener.onGridSelected(16)
            dismiss()
        }

        // The single-channel option sends no callback and only closes the dialog.
        binding.grid1Layout.setOnClickListener {
            dismiss()
        }
    }

    interface GridSelectionDialogListener {
        fun onGridSelected(size: Int)
    }
}
