/*
 * Shows a Material alert dialog with one text field, prefilled from the arguments bundle, and
 * passes the edited text plus an optional id to a SubmitInputListener when Save is pressed. The
 * listener comes from newInstance or, failing that, from the host activity. Field setup, validator
 * wiring and Save-button state are all deferred to the dialog's show listener. After show, each
 * text change runs the validator and then enables Save only while the input layout reports no
 * error.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.Button

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogEditTextBinding
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputType

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class EditTextDialog : AppCompatDialogFragment() {
	private lateinit var binding: DialogEditTextBinding
	/**
	 * Kept only in memory, not in arguments, so after the fragment is recreated only the activity
	 * fallback in onCreateDialog can supply a listener.
	 */
	private var listener: SubmitInputListener? = null
	/**
	 * Assigned in the show listener, so text changes before the dialog is shown leave it
	 * untouched.
	 */
	private var saveButton: Button? = null
	private var validatorCallback: ((TextInputLayout, Boolean) -> Unit)? = null

	companion object {
		const val TAG = "EditTextDialog"
		private const val TITLE = "TITLE"
		private const val INPUT_SOURCE = "INPUT_SOURCE"
		private const val ID = "ID"
		private const val TEXT_INPUT_ARGS = "TEXT_INPUT_ARGS"

		fun newInstance(
			@StringRes title: Int,
			input: String,
			id: Int? = null,
			textInputArgs: TextInputArgs? = null,
			listener: SubmitInputListener? = null,
		): EditTextDialog {
			return EditTextDialog().apply {
				arguments = Bundle().apply {
					putInt(TITLE, title)
					putString(INPUT_SOURCE, input)
					putSerializable(TEXT_INPUT_ARGS, textInputArgs)
					// Stored only when non-null, so onCreateDialog can use containsKey to tell a
					// missing id apart from an id of 0.
					id?.let { putInt(ID, it) }
				}
				this.listener = listener
			}
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val act = activity ?: throw IllegalArgumentException("Activity cannot be null")

		binding = DialogEditTextBinding.inflate(LayoutInflater.from(context))

		listener = listener ?: act as? SubmitInputListener

		val resTitle = arguments?.getInt(TITLE)
		val inputSource = arguments?.getString(INPUT_SOURCE) ?: ""
		// getInt returns 0 for a missing key, so without the containsKey check an absent id would
		// reach the listener as 0 instead of null.
		val id = arguments?.takeIf { it.containsKey(ID) }?.getInt(ID)
		val args = arguments?.getSerializable(TEXT_INPUT_ARGS) as? TextInputArgs

		val title = resTitle?.let { getString(it) }
		if (title.isNullOrBlank()) throw IllegalArgumentException("Invalid String Resources")

		val editDialogInput = binding.dialogEditTextInput
		editDialogInput.setText(inputSource)

		@Suppress("DEPRECATION") val dialog = MaterialAlertDialogBuilder(act, R.style.EditTextDialogStyle).setTitle(title)
			.setView(binding.root).setPositiveButton(R.string.save) { _, _ ->
				listener?.onInputSubmitted(editDialogInput.text?.toString() ?: inputSource, id)
				dismiss()
			}.setNegativeButton(R.string.cancel) { _, _ ->
				dismiss()
			}.create()

		// AlertDialog buttons exist only once the dialog is shown, so getButton and the field
		// setup have to wait until here.
		dialog.setOnShowListener {
			setupInputField(args)
			val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
			// Save starts in the state produced by passing false and is re-evaluated only on the
			// first text change, so an unedited value cannot be submitted.
			positiveButton.updateAlphaEnabledState(false)
			saveButton = positiveButton
			// Posting lets the view finish attaching before focus and the keyboard are requested.
			editDialogInput.post { showKeyboard(editDialogInput) }
		}

		return dialog
	}

	private fun setupInputField(textInputArgs: TextInputArgs?) {
		val textTitleView = binding.dialogEditTextHint
		val textContentView = binding.dialogEditTextInput

		// The fields are configured only when both a context and args are present; otherwise the
		// layout keeps its inflated defaults.
		context?.let { ctx -> textInputArgs?.let { args -> with(TextInputArgs) { args.setupFields(ctx, textContentView, textTitleView) } } }
		// Null when there are no args or no validator type. The watcher then decides only from
		// isErrorEnabled.
		validatorCallback = textInputArgs?.inputValidatorType?.let { with(TextInputType) { it.getFieldValidator() } }
		setupValidatorListener(textTitleView, textContentView)
	}

	private fun setupValidatorListener(textTitleView: TextInputLayout, textContentView: TextInputEditText) {
		textContentView.addTextChangedListener(
			object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
				override fun afterTextChanged(s: Editable?) {}
				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					// The validator runs first because it may change the error state that the next
					// line reads.
					validatorCallback?.invoke(textTitleView, false)
					saveButton?.updateAlphaEnabledState(!textTitleView.isErrorEnabled)
				}
			},
		)
	}

	private fun showKeyboard(editText: TextInputEditText) {
		val inputManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
		inputManager?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
		editText.requestFocus()
		// Puts the cursor after the prefilled text, e.g. at 3 for "abc".
		editText.setSelection(editText.text?.length ?: 0)
	}

	interface SubmitInputListener {
		fun onInputSubmitted(text: String, id: Int? = null)
	}
}
