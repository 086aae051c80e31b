/*
 * Shows a dialog that cannot be cancelled. The user picks a rate type with two radio buttons (0 is
 * constant, 1 is variable) and a quality level from a chip group, and both are sent to the host
 * activity. newInstance puts the starting type, the quality and a main-stream flag into the
 * arguments, and onCreateDialog reads them back. setupView must run before setupListeners, because
 * it creates the binding that both of them use. Picking constant dims the chips and blocks them
 * from being checked; picking variable turns them back on.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.view.children
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogQualityBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigListener
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class BitrateQualityDialog : AppCompatDialogFragment() {

    private lateinit var binding: DialogQualityBinding

    /**
     * Starts at -1 until onCreateDialog reads the arguments. After that, the radio listeners
     * update it each time the user changes the type.
     */
    private var selectedType: Int = -1
    private var selectedQuality: Int = -1

    companion object {

        private const val TYPE_SELECTED = "TYPE_SELECTED"
        private const val QUALITY_SELECTED = "QUALITY_SELECTED"
        private const val IS_MAIN_STREAM = "IS_MAIN_STREAM"

        const val TAG = "VideoQualityDialog"

        fun newInstance(
            selectedType: Int, selectedQuality: Int, isMainStream: Boolean
        ): BitrateQualityDialog {
            val args = Bundle().apply {
                putInt(TYPE_SELECTED, selectedType)
                putInt(QUALITY_SELECTED, selectedQuality)
                putBoolean(IS_MAIN_STREAM, isMainStream)
            }
            return BitrateQualityDialog().apply { arguments = args }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment is not attached to an activity.
        val activity = activity ?: throw IllegalArgumentException("Activity cannot be null")

        // The dialog can only be closed through its Save or Cancel buttons.
        isCancelable = false

        arguments?.let { args ->
            val isMainStream = args.getBoolean(IS_MAIN_STREAM)
            selectedType = args.getInt(TYPE_SELECTED)
            selectedQuality = args.getInt(QUALITY_SELECTED)
            setupView()
            setupListeners()

            // The safe cast gives null when the activity does not implement EncoderConfigListener.
            // In that case Save only dismisses the dialog.
            val listener = activity as? EncoderConfigListener
            return MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setView(binding.root)
                .setPositiveButton(R.string.save) { _, _ ->
                    // Quality levels are 1-based positions of the chips
                    val index =
                        binding.chipGroup.children.indexOfFirst { view ->
                            (view as Chip).isChecked
                        }
                    // If no chip is checked, indexOfFirst returns -1, so the reported quality
                    // becomes 0. If the third chip is checked, the index is 2 and the quality is
                    // 3.
                    selectedQuality = index + 1
                    listener?.onQualitySelected(
                        selectedType, index + 1, isMainStream
                    )
                    this@BitrateQualityDialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    this@BitrateQualityDialog.dismiss()
                }
                .create()
        } ?: throw IllegalArgumentException("Arguments cannot be null")
    }

    private fun setupView() {
        binding = DialogQualityBinding.inflate(LayoutInflater.from(context))
        binding.dialogTitle.text = getString(R.string.bitrate_quality)

        // Out-of-range qualities fall back to the third chip
        val chip = binding.chipGroup.getChildAt(
            when (selectedQuality) {
                in 1..6 -> selectedQuality - 1
                else -> 2
            }
        ) as? Chip
        // The when block turns quality 4 into child index 3, and quality 0 or 7 into index 2. If
        // that child is missing or is not a Chip, the cast gives null and no chip is checked.
        chip?.isChecked = true

        val isConstant = selectedType == 0

        binding.radioBtnConstant.isChecked = isConstant
        binding.radioBtnVariable.isChecked = !isConstant

        // Chips are turned on only for the variable type (selectedType not 0).
        setQualitySelectorAlpha(isConstant.not())
    }

    private fun setupListeners() {
        // Listeners are attached after setupView has set the initial checked states, so those
        // initial states do not fire them. Each listener acts only when its own button becomes
        // checked and ignores the false callback from the button being unchecked.
        binding.radioBtnConstant.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedType = 0
                setQualitySelectorAlpha(false)
            }
        }
        binding.radioBtnVariable.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedType = 1
                setQualitySelectorAlpha(true)
            }
        }
    }

    /**
     * With shouldEnable false, the group is drawn at 0.4 alpha and every chip stops being
     * checkable and clickable. With true, the group is drawn at full alpha and the chips work
     * again.
     */
    private fun setQualitySelectorAlpha(shouldEnable: Boolean) {
        binding.chipGroup.also {
            it.alpha = if (shouldEnable) 1.0f else 0.4f
            it.children.forEach { view ->
                (view as Chip).isCheckable = shouldEnable
                view.isClickable = shouldEnable
            }
        }
    }
}
