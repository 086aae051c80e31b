/*
 * Shows a non-cancelable alert dialog for choosing a noise reduction level or turning it off, with
 * its starting state read from arguments built by newInstance. The view is inflated and its
 * listeners attached before the dialog is built; the enabled and disabled radio buttons update
 * isDisabled and dim or lock the chip group. On OK the checked controls become a level, -1 for
 * disabled or 0 to 4 for the five chips, which is sent to the activity if it implements
 * NoiseReductionListener.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogNoiseReductionBinding
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class NoiseReductionDialog : AppCompatDialogFragment() {

    interface NoiseReductionListener {
        fun onNoiseReductionSelected(selectedLevel: Int)
    }

    private var isDisabled = false
    private var selectedLevel = 2

    private lateinit var binding: DialogNoiseReductionBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity

        // Back presses and outside touches do not close the dialog; only the two buttons dismiss
        // it.
        isCancelable = false

        return arguments?.run {
            isDisabled = getBoolean(IS_DISABLED)
            selectedLevel = getInt(SELECTED_LEVEL)

            // setupView runs first, so its initial checked states are set before the listeners
            // exist and do not fire them.
            setupView()
            setupListeners()

            val listener = context as? NoiseReductionListener

            context?.let {
                MaterialAlertDialogBuilder(it, R.style.AlertDialogTheme)
                    .setView(binding.root)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        when {
                            // The first true branch wins, so a checked disabled radio gives -1
                            // whatever chip is checked; if nothing matches, the level passed in
                            // arguments is sent unchanged.
                            binding.radioBtnNoiseReductionDisabled.isChecked -> {
                                selectedLevel = -1
                            }
                            binding.chipOne.isChecked -> {
                                selectedLevel = 0
                            }
                            binding.chipTwo.isChecked -> {
                                selectedLevel = 1
                            }
                            binding.chipThree.isChecked -> {
                                selectedLevel = 2
                            }
                            binding.chipFour.isChecked -> {
                                selectedLevel = 3
                            }
                            binding.chipFive.isChecked -> {
                                selectedLevel = 4
                            }
                        }

                        listener?.onNoiseReductionSelected(selectedLevel)

                        dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        dismiss()
                    }
                    .create()
            }

        } ?: throw IllegalArgumentException("Arguments cannot be null")

    }

    private fun setupView() {
        binding = DialogNoiseReductionBinding.inflate(LayoutInflater.from(context))

        (binding.chipGroup.getChildAt(if (isDisabled) 2 else selectedLevel) as? Chip)?.run {
            isChecked = true
        }

        binding.radioBtnNoiseReductionDisabled.isChecked = isDisabled
        binding.radioBtnNoiseReductionEnabled.isChecked = !isDisabled

        setQualitySelectorAlpha()
    }

    private fun setupListeners() {
        // Each listener clears the opposite radio button, so checking one unchecks the other.
        binding.radioBtnNoiseReductionDisabled.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                isDisabled = true

                setQualitySelectorAlpha()

                binding.radioBtnNoiseReductionEnabled.isChecked = false
            }
        }

        binding.radioBtnNoiseReductionEnabled.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                isDisabled = false

                setQualitySelectorAlpha()

                binding.radioBtnNoiseReductionDisabled.isChecked = false
            }
        }
    }

    private fun setQualitySelectorAlpha() {
        binding.chipGroup.alpha = if (isDisabled) 0.4f else 1.0f

        // Every child is cast to Chip without a check, so the chip group must contain only chips.
        for (i in 0 until binding.chipGroup.childCount) {
            with(binding.chipGroup.getChildAt(i) as Chip) {
                isCheckable = !isDisabled
                isClickable = !isDisabled
            }
        }
    }

    companion object {
        const val TAG = "NoiseReductionDialog"

        private const val IS_DISABLED = "IS_DISABLED"
        private const val SELECTED_LEVEL = "SELECTED_LEVEL"

        fun newInstance(isDisabled: Boolean, selectedLevel: Int): NoiseReductionDialog {
            val bundle = Bundle()
            bundle.putBoolean(IS_DISABLED, isDisabled)
            bundle.putInt(SELECTED_LEVEL, selectedLevel)

            return NoiseReductionDialog().apply {
                arguments = bundle
            }
        }
    }
}
