/*
 * Runs the password-change screen. Text changes from the three password fields go to
 * UpdatePasswordViewModel and are also checked locally to show inline errors under each field. The
 * fragment watches the view model's LiveData to enable the save button and to show the loading,
 * error and success dialogs. onViewCreated builds the subscriptions, then fetches the view model,
 * then registers the observers. All text subscriptions are cleared when the view is destroyed.
 */
package br.com.pelretra.integrador.modules.updatePassword

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.extensions.showError
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_update_password.*

class UpdatePasswordFragment : BaseFragment() {

    // The getter always returns the fixed title, so anything assigned to this property is never
    // read back.
    override var screenName: String? = null
        get() = "Trocar Senha"

    var viewModel: UpdatePasswordViewModel? = null
    private val compositeDisposable = CompositeDisposable()

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        // The layout is inflated with a null parent, so the root view's layout params are not
        // resolved against the container; the lint suppression is for this.
        return inflater.inflate(R.layout.fragment_update_password, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        // Scoped to this fragment, so the same view model instance outlives view recreation while
        // the fragment lives.
        viewModel = ViewModelProviders.of(this).get(UpdatePasswordViewModel::class.java)
        registerObservers()
    }

    override fun onDestroyView() {
        // clear() disposes the current subscriptions but leaves the container usable, so a
        // recreated view can add new ones in setupView.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun setupView() {
        activity?.setTitle(R.string.update_password)
        saveButton?.setOnClickListener {
            viewModel?.onSaveClicked(this)
        }
        // The current password is only forwarded to the view model and gets no inline check.
        compositeDisposable.add(
            RxTextView.textChanges(currentPasswordEditText)
                .subscribe {
                    viewModel?.onCurrentPasswordChange(it.toString())
                }
        )

        val newPasswordDisposable = RxTextView.textChanges(newPasswordEditText)
            .map(CharSequence::toString)
            .subscribe({
                viewModel?.onNewPasswordChange(it)
                when{

                    // The branches are checked in order, so a short value such as "abc" shows the
                    // length error even if it also matches the current password.
                    it.isNotEmpty() && it.length < 6 -> {
                        newPasswordLayout.showError(getString(R.string.error_password_lenght))
                    }

                    // The current field is read only when the new password changes, so later edits
                    // to the current field do not re-run this check.
                    it == currentPasswordEditText.text.toString() && it.isNotEmpty() -> {
                        newPasswordLayout.showError(getString(R.string.error_new_password_equals_current))
                    }

                    else -> {
                        newPasswordLayout.showError(null)
                    }
                }

            },{
                newPasswordLayout.showError(null)
            })

        val confirmNewPasswordDisposable = RxTextView.textChanges(confirmNewPasswordEditText)
            .map(CharSequence::toString)
            .subscribe({
                viewModel?.onConfirmNewPasswordChange(it)
                // Runs only when the confirm field changes, so editing the new password afterwards
                // leaves the mismatch error as it was.
                if (it != newPasswordEditText.text.toString(
                        )) {
                    confirmNewPasswordLayout.showError(
                        getString(
                            R.string.error_passwords_not_match
                        )
                    )
                } else {
                    confirmNewPasswordLayout.showError(null)
                }
            },{
                confirmNewPasswordLayout.showError(null)
            })

        compositeDisposable.addAll(newPasswordDisposable, confirmNewPasswordDisposable)
    }

    private fun registerObservers() {
        // A null value is treated as disabled.
        viewModel?.saveEnabledLiveData?.observe(viewLifecycleOwner, Observer {
            saveButton.isEnabled = it == true
        })
        viewModel?.showLoadingDialogLiveData?.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
        viewModel?.errorDialogMessageLiveData?.observe(viewLifecycleOwner, Observer {
            showErrorDialog(it)
        })
        // Only true opens the dialog; false or null are ignored.
        viewModel?.successDialogMessageLiveData?.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                showUpdatePasswordSuccessDialog()
            }
        })
    }

    private fun showUpdatePasswordSuccessDialog() {
        DialogHelper.createOkDialog(
            context,
            R.string.success_exclamation,
            R.string.update_password_success
        ) {
            // Clearing the fields fires their text-change streams, which send empty strings to the
            // view model and remove the inline errors through the else branches.
            currentPasswordEditText.setText("")
            newPasswordEditText.setText("")
            confirmNewPasswordEditText.setText("")
            currentPasswordEditText.clearFocus()
            newPasswordEditText.clearFocus()
            confirmNewPasswordEditText.clearFocus()
        }.show()
    }
}
