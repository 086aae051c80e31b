/*
 * Shows a full-screen form where the user enters a full name, product model and serial number and
 * sends them by email. onCreate sets the style and onCreateView inflates the binding. setupView
 * wires everything once the view exists, and since binding is lateinit, it is usable only from
 * onCreateView on. A watcher on each field enables the send button only while all three trimmed
 * values are non-blank. Pressing the button hands the formatted text to any app that accepts
 * ACTION_SEND, or shows a toast when none does.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogInvalidSerialNumberBinding
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.toSpannableString

class InvalidSerialNumberDialog : AppCompatDialogFragment() {
    private lateinit var binding: DialogInvalidSerialNumberBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in a later callback.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment adds the returned root to its container
        // itself.
        binding = DialogInvalidSerialNumberBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }

    private fun setupView() {
        setupToolbar()
        setButtonStateListener()

        val firstDescriptionString = getString(R.string.invalid_sn_warning_desc_1)
        // Each resource int array is passed, in list order, as one vararg entry to
        // toSpannableString along with the bold font.
        val firstDescriptionColors = listOf(
            resources.getIntArray(R.array.invalid_sn_warning_desc_1_1),
            resources.getIntArray(R.array.invalid_sn_warning_desc_1_2)
        )
        val secondDescriptionString = getString(R.string.invalid_sn_warning_desc_2)
        val secondDescriptionColors = listOf(
            resources.getIntArray(R.array.invalid_sn_warning_desc_2_1),
            resources.getIntArray(R.array.invalid_sn_warning_desc_2_2)
        )
        val firstDescriptionSpannableString = firstDescriptionString.toSpannableString(
            requireContext(),
            R.font.nunito_sans_700,
            null,
            *firstDescriptionColors.toTypedArray()
        )
        val secondDescriptionSpannableString = secondDescriptionString.toSpannableString(
            requireContext(),
            R.font.nunito_sans_700,
            null,
            *secondDescriptionColors.toTypedArray()
        )

        binding.run {
            textFirstDesc.text = firstDescriptionSpannableString
            textSecondDesc.text = secondDescriptionSpannableString
            buttonSendMail.setOnClickListener { onSendMailPressed() }
        }
    }

    private fun setupToolbar() {
        // The toolbar's navigation icon is the only close control besides the system back action.
        binding.toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    private fun setButtonStateListener() {
        val editTexts = listOf(
            binding.editTextFullName,
            binding.editTextProductModel,
            binding.editTextSerialNumber
        )

        // Every field gets its own watcher, but each watcher rechecks all three fields, so editing
        // any one of them updates the button from the whole form.
        editTexts.forEach {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {}

                // The button state changes only after text changes, so before any typing it keeps
                // whatever state the layout gives it.
                override fun onTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    binding.run {
                        val nameText = editTextFullName.text.toString().trim()
                        val productModelText = editTextProductModel.text.toString().trim()
                        val serialNumberText = editTextSerialNumber.text.toString().trim()

                        // Trimmed text is tested, so a field holding only spaces counts as empty
                        // and keeps the button disabled at 0.4 alpha.
                        if (nameText.isBlank() || productModelText.isBlank() || serialNumberText.isBlank()) {
                            buttonSendMail.apply {
                                alpha = 0.4f
                                isEnabled = false
                            }
                        } else {
                            buttonSendMail.apply {
                                alpha = 1.0f
                                isEnabled = true
                            }
                        }
                    }
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }
            })
        }
    }

    private fun onSendMailPressed() {
        // The mail body uses the untrimmed text, so leading or trailing spaces reach the message
        // even though validation ignores them.
        val mailContent = getString(
            R.string.invalid_serial_mail_content,
            binding.editTextFullName.text.toString(),
            binding.editTextProductModel.text.toString(),
            binding.editTextSerialNumber.text.toString()
        )

        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_SEND
        // with text/plain, and the catch turns that into a toast instead of a crash.
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invalid_serial_mail_subject))
                putExtra(Intent.EXTRA_TEXT, mailContent)
            }

            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            requireContext().showToast(getString(R.string.error_open_email))
        }
    }

    companion object {
        const val TAG: String = "InvalidSerialNumberDialog"

        /**
         * Takes no arguments, so the dialog carries no state beyond what the user types into it.
         */
        fun newInstance(): InvalidSerialNumberDialog {
            return InvalidSerialNumberDialog()
        }
    }
}
