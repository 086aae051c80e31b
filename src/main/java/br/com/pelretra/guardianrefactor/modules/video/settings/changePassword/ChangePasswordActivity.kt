/*
 * Lets the user change the password of a video device whose id arrives as an intent extra,
 * checking three password fields as they are typed and enabling a toolbar save button only when
 * the form is valid. onCreate binds the layout, gets the view model, reads the extra, then builds
 * the advice text, toolbar, field listeners and LiveData observers. The save button exists only
 * after the options menu is created, so earlier validation calls leave it untouched. Saving hands
 * the id and passwords to the view model, whose LiveData streams drive a toast plus dashboard
 * navigation, error dialogs and a loading dialog.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.changePassword

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityChangePasswordBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.ChangePasswordErrorDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.asHtmlBold
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import com.google.android.material.button.MaterialButton

class ChangePasswordActivity : BaseActivity(), ChangePasswordErrorDialog.ChangePasswordErrorInterface {

    private lateinit var binding: ActivityChangePasswordBinding
    private lateinit var viewModel: ChangePasswordViewModel

    /**
     * Stays null when the intent lacks the extra; the advice text then bolds an empty name and
     * saving does nothing.
     */
    private var deviceId: String? = null
    /**
     * Null until onCreateOptionsMenu runs, which is why every use goes through a safe call.
     */
    private var saveButton: MaterialButton? = null

    /**
     * These getters read the current field text on each access, so validation always sees what is
     * on screen.
     */
    private val currentPassword: String get() = binding.currentPasswordEditText.text.toString()
    private val newPassword: String get() = binding.newPasswordEditText.text.toString()
    private val confirmNewPassword: String get() = binding.confirmPasswordEditText.text.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChangePasswordBinding.inflate(layoutInflater)

        setContentView(binding.root)

        viewModel = ViewModelProvider(this)[ChangePasswordViewModel::class.java]

        // Must run before setupAdviceText, which needs deviceId to look up the user name.
        getExtras()
        setupAdviceText()
        setupToolbar()
        setupListeners()
        setupObservable()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        // Placed after inflation because setupSaveButton looks up the save item in the inflated
        // menu.
        setupSaveButton(menu)

        return super.onCreateOptionsMenu(menu)
    }

    private fun setupAdviceText() {
        // Falls back to an empty string both when there is no device id and when getUser returns
        // null.
        val userToBold = deviceId?.let { viewModel.getUser(it) ?: "" } ?: ""
        val adviceText = getString(R.string.change_password_advice, userToBold.asHtmlBold())

        binding.description.text = adviceText.spannedHtml()
    }

    private fun setupListeners() {
        // Senha atual
        binding.currentPasswordEditText.setOnFocusChangeListener { _, hasFocus ->
            binding.currentPasswordInputLayout.helperText = if (hasFocus) getString(R.string.type_current_password) else null
            binding.currentPasswordInputLayout.isHelperTextEnabled = hasFocus
        }

        // Editing the current password only recalculates the save button; the equal-password error
        // on the new field keeps its last state.
        binding.currentPasswordEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveButton()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Nova senha
        binding.newPasswordEditText.setOnFocusChangeListener { _, hasFocus ->
            binding.newPasswordInputLayout.helperText = if (hasFocus) getString(R.string.type_new_password) else null
            binding.newPasswordInputLayout.isHelperTextEnabled = hasFocus
        }

        binding.newPasswordEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // Example: current password "abc" and new password "abc" shows the error; an
                    // empty new field never does.
                    val isEqualToOldPassword = it.isNotEmpty() && it.toString() == currentPassword

                    binding.newPasswordInputLayout.error = if (isEqualToOldPassword) getString(R.string.equal_passwords_error) else null
                    binding.newPasswordInputLayout.isErrorEnabled = isEqualToOldPassword
                }

                updateSaveButton()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Confirmar nova senha
        binding.confirmPasswordEditText.setOnFocusChangeListener { _, hasFocus ->
            binding.confirmPasswordInputLayout.helperText = if (hasFocus) getString(R.string.confirm_new_password) else null
            binding.confirmPasswordInputLayout.isHelperTextEnabled = hasFocus
        }

        binding.confirmPasswordEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // Compares against the new field as it is now; later edits to the new field do
                    // not re-run this check.
                    val isDifferentFromNewPassword = it.isNotEmpty() && it.toString() != newPassword

                    binding.confirmPasswordInputLayout.error = if (isDifferentFromNewPassword) getString(R.string.password_match_error) else null
                    binding.confirmPasswordInputLayout.isErrorEnabled = isDifferentFromNewPassword
                }

                updateSaveButton()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupObservable() {
        // A success shows the message resource as a toast and then returns to the dashboard.
        viewModel.successLiveData.observe(this) { messageId ->
            showToast(getString(messageId))
            startDashboard()
        }

        viewModel.errorLiveData.observe(this) { errorMessageId ->
            val dialog = MessageDialog.newInstance(R.string.default_error_title, errorMessageId)
            showDialogFragment(dialog, "MessageDialog", false)
        }

        // The emitted value is ignored; any emission opens the dialog whose buttons call
        // onTryAgainClicked or onUnderstoodClicked.
        viewModel.apiErrorLiveData.observe(this) {
            val dialog = ChangePasswordErrorDialog.newInstance()
            showDialogFragment(dialog, "ChangePasswordErrorDialog", false)
        }

        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) showLoadingDialog() else dismissLoadingDialog()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)

        title = getString(R.string.settings)
        setCloseButton()
    }

    private fun setupSaveButton(menu: Menu) {
        // The as cast throws if the save item's action view is not a MaterialButton.
        saveButton = menu.findItem(R.id.save).actionView as MaterialButton

        saveButton?.apply {
            setOnClickListener { changePassword() }
        }

        // Sets the starting state, which is disabled while the fields are still empty.
        updateSaveButton()
    }

    private fun getExtras() {
        deviceId = intent.getStringExtra("VIDEO_DEVICE_ID")
    }

    private fun startDashboard() {
        val intent = Intent(this, DashboardActivity::class.java)

        // With CLEAR_TOP, a dashboard already on the back stack is reused and the activities above
        // it, this one included, are finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        startActivity(intent)
    }

    /**
     * Example: current "a", new "b", confirm "b" is valid; new "a" or confirm "c" makes it
     * invalid, as does any empty field.
     */
    private fun isFormValid(): Boolean {
        return !hasEmptyField() &&
                currentPassword != newPassword &&
                newPassword == confirmNewPassword
    }

    private fun hasEmptyField(): Boolean {
        return currentPassword.isEmpty() ||
                newPassword.isEmpty() ||
                confirmNewPassword.isEmpty()
    }

    private fun updateSaveButton() {
        val formValid = isFormValid()

        // The button is not hidden; the extension is given the validity flag to set its look and
        // enabled state.
        saveButton?.updateAlphaEnabledState(formValid)
    }

    private fun changePassword() {
        // Without a device id the click is silently ignored and no request is made.
        deviceId?.let {
            viewModel.changePassword(
                it, currentPassword, newPassword
            )
        }
    }

    /**
     * Invoked by the API error dialog; the view model repeats the password update.
     */
    override fun onTryAgainClicked() {
        viewModel.retryPasswordUpdate()
    }

    /**
     * Invoked by the API error dialog to give up and go back to the dashboard.
     */
    override fun onUnderstoodClicked() {
        startDashboard()
    }
}
