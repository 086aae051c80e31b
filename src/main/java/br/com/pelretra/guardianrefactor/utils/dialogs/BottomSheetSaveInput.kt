/*
 * Shows a bottom sheet with a title, an HTML message, one text field and save/cancel buttons, and
 * hands the typed text to a listener when save is pressed. newInstance packs the settings into the
 * arguments bundle and onViewCreated reads them back, then sets up the texts, the input field and
 * the buttons, in that order. Text edits and focus changes run validatorCallback and then
 * updateSaveButton. updateSaveButton decides the save button's state from the error flag that the
 * validator just set. Both buttons call the listener and then dismiss the sheet.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.BottomSheetSaveInputBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputType
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class BottomSheetSaveInput : BaseBottomSheetFragment(false) {

    /**
     * Callbacks to the host. Either listener can be null in setupListeners, and then the buttons
     * only dismiss the sheet.
     */
    interface BottomSheetSaveInputListener {
        fun bottomSheetSaveInputListenerOnSaveClicked(inputValue: String)
        fun bottomSheetSaveInputListenerOnCancelClicked()
    }

    private lateinit var binding: BottomSheetSaveInputBinding
    private var listener: BottomSheetSaveInputListener? = null
    /**
     * Null until setupInputField picks a validator. It writes the error onto the layout, and
     * updateSaveButton reads that error afterwards. Callers in this file always pass false as the
     * Boolean.
     */
    private var validatorCallback: ((TextInputLayout, Boolean) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetSaveInputBinding.inflate(layoutInflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fallbacks only apply when there is no bundle at all. A bundle that lacks a key makes
        // getInt return 0.
        val title = arguments?.getInt(TITLE) ?: R.string.add
        val message = arguments?.getInt(MESSAGE) ?: R.string.add
        val positiveButton = arguments?.getInt(POSITIVE_BUTTON) ?: R.string.save
        val negativeButton = arguments?.getInt(NEGATIVE_BUTTON) ?: R.string.cancel
        val messageFormatArgs = arguments?.getStringArray(FORMAT_ARGS)
        val textInputArgs = arguments?.getSerializable(TEXT_INPUT_ARGS) as? TextInputArgs

        setupView(
            title,
            message = if (!messageFormatArgs.isNullOrEmpty()) {
                getString(message, *messageFormatArgs).spannedHtml()
            } else getString(message).spannedHtml(),
            positiveButton,
            negativeButton
        )
        setupInputField(textInputArgs)
        setupListeners()
    }

    private fun setupView(
        title: Int,
        message: Spanned,
        positiveButton: Int,
        negativeButton: Int
    ) {
        binding.bottomSheetTitle.text = getString(title)
        binding.bottomSheetText.text = message
        binding.saveButton.text = getString(positiveButton)
        binding.cancelButton.text = getString(negativeButton)
        // This first check runs before any validator exists, so it reflects the layout's initial
        // error state.
        updateSaveButton()
    }

    private fun setupInputField(textInputArgs: TextInputArgs?) {
        textInputArgs?.let {
            // Without a context the field styling is skipped, but the watcher and validator below
            // are still installed.
            context?.let { cont ->
                with(TextInputArgs) { textInputArgs.setupFields(
                    context = cont,
                    textInputEditText = binding.textInputEditText,
                    textInputLayout = binding.textInputLayout
                ) }
            }
            // The watcher reads validatorCallback at each event, so assigning it after registering
            // still works. Without TextInputArgs no watcher is added and the save button keeps its
            // first state.
            setupValidatorListener(
                binding.textInputLayout,
                binding.textInputEditText
            )
            // A typed validator wins over minCharacters. With neither, the callback stays null.
            // For example, with min = 3, the text "ab" gives length 2 < 3, so the error shows,
            // isErrorEnabled becomes true and save is turned off.
            validatorCallback = textInputArgs.inputValidatorType?.let {
                with(TextInputType) { it.getFieldValidator() }
            } ?: textInputArgs.minCharacters?.let { min ->
                { layout: TextInputLayout, _: Boolean ->
                    val isTooShort = (layout.editText?.text?.length ?: 0) < min
                    layout.error = if (isTooShort) textInputArgs.minCharactersError else null
                    layout.isErrorEnabled = isTooShort
                }
            }
        }
    }

    private fun setupValidatorListener(
        textInputLayout: TextInputLayout,
        textInputEditText: TextInputEditText,
    ) {
        textInputEditText.apply {
            /* Executed when any text is modified */
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    //Do Nothing
                }

                override fun afterTextChanged(s: Editable?) {
                    // Do Nothing
                }

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The validator has to run before updateSaveButton, because the button reads
                    // the error flag it sets.
                    validatorCallback?.invoke(textInputLayout, false)
                    updateSaveButton()
                }
            })

            // Fires both on gaining and on losing focus.
            setOnFocusChangeListener { _, _ ->
                validatorCallback?.invoke(textInputLayout, false)
                updateSaveButton()
            }
        }


    }

    private fun updateSaveButton() {
        // Passes true exactly when the layout shows no error.
        binding.saveButton.updateAlphaEnabledState(!binding.textInputLayout.isErrorEnabled)
    }

    private fun setupListeners() {
        // A listener passed to newInstance is kept. Otherwise the host activity is used if it
        // implements the interface. A sheet the system recreates starts with no listener, because
        // the listener is not stored in the bundle.
        listener = listener ?: activity as? BottomSheetSaveInputListener
        binding.run {
            cancelButton.setOnClickListener {
                listener?.bottomSheetSaveInputListenerOnCancelClicked()
                dismiss()
            }
            saveButton.setOnClickListener {
                listener?.bottomSheetSaveInputListenerOnSaveClicked(
                    binding.textInputEditText.text.toString()
                )
                dismiss()
            }
        }
    }

    companion object {

        const val TAG = "BottomSheetSaveInput"
        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"
        private const val POSITIVE_BUTTON = "POSITIVE_BUTTON"
        private const val NEGATIVE_BUTTON = "NEGATIVE_BUTTON"
        private const val FORMAT_ARGS = "FORMAT_ARGS"
        private const val TEXT_INPUT_ARGS = "TEXT_INPUT_ARGS"

        /**
         * The listener is held on the instance only. The bundle carries the rest.
         */
        fun newInstance(
            title: Int,
            message: Int,
            positiveButton: Int,
            negativeButton: Int,
            formatArgs: Array<String>,
            textInputArgs: TextInputArgs,
            listener: BottomSheetSaveInputListener? = null
        ): BottomSheetSaveInput {
            val args = Bundle().apply {
                putInt(TITLE, title)
                putInt(MESSAGE, message)
                putInt(POSITIVE_BUTTON, positiveButton)
                putInt(NEGATIVE_BUTTON, negativeButton)
                putStringArray(FORMAT_ARGS, formatArgs)
                putSerializable(TEXT_INPUT_ARGS, textInputArgs)
            }
            val fragment = BottomSheetSaveInput()
            fragment.apply {
                this.listener = listener
                arguments = args
            }

            return fragment
        }
    }
}
