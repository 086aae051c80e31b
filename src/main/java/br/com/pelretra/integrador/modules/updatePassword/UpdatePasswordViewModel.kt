/*
 * Holds the state of a password change screen and sends the change to the authentication
 * repository. Each text callback stores its field and recomputes whether saving is allowed.
 * onSaveClicked rechecks that flag, shows the loading dialog and runs updatePassword on an IO
 * thread, then handles the result on the main thread. Success hides the dialog and raises the
 * success flag. Failure hides it, logs the error and publishes a message for the error dialog. The
 * request subscriptions are cleared together when the ViewModel is cleared.
 */
package br.com.pelretra.integrador.modules.updatePassword

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepository
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class UpdatePasswordViewModel : ViewModel() {

    var showLoadingDialogLiveData = SingleLiveEvent<Boolean>()
    var errorDialogMessageLiveData = MutableLiveData<String>()
    var saveEnabledLiveData = MutableLiveData<Boolean>()
    var currentPasswordLiveData = MutableLiveData<String>()
    var newPasswordLiveData = MutableLiveData<String>()
    var confirmNewPasswordLiveData = MutableLiveData<String>()
    var successDialogMessageLiveData = MutableLiveData<Boolean>()

    private var repository: AuthenticationApiRepository = AuthenticationApiRepositoryImpl()

    private val disposables = CompositeDisposable()

    fun onSaveClicked(fragment: BaseFragment){
        // The non-empty checks on the current and new passwords make the !! reads below hold. The
        // match with the confirmation is enforced only through saveEnabledLiveData.
        if(saveEnabledLiveData.value == true && currentPasswordLiveData.value?.isNotEmpty() == true && newPasswordLiveData.value?.isNotEmpty() == true) {
            showLoadingDialogLiveData.value = true

            // Each step uses a safe call, so if updatePassword returns null, no request is
            // subscribed and nothing is added to disposables.
            repository.updatePassword(currentPasswordLiveData.value!!, newPasswordLiveData.value!!)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        showLoadingDialogLiveData.value = false
                        successDialogMessageLiveData.value = true
                    },
                    { exception -> handleSaveUserError(exception, fragment) }
                )
                ?.let { disposables.add(it) }
        }
    }

    private fun handleSaveUserError(exception: Throwable, fragment: BaseFragment) {
        showLoadingDialogLiveData.value = false
        Timber.tag("saveUserError").e(exception, exception.localizedMessage)
        // When ErrorHelper.parseError yields null, the message falls back to the fragment's
        // unauthorized-current-password string.
        errorDialogMessageLiveData.value = ErrorHelper.parseError(exception)
            ?: fragment.getString(R.string.unauthorized_current_password_error)
    }

    override fun onCleared() {
        // Disposing pending requests stops their callbacks from writing LiveData after the
        // ViewModel is gone.
        disposables.clear()
        super.onCleared()
    }

    fun onCurrentPasswordChange(currentPassword: String) {
        currentPasswordLiveData.value = currentPassword

        updateSaveEnabledState()
    }

    fun onNewPasswordChange(newPassword: String) {
        newPasswordLiveData.value = newPassword

        updateSaveEnabledState()
    }

    fun onConfirmNewPasswordChange(confirmNewPassword: String) {
        confirmNewPasswordLiveData.value = confirmNewPassword

        updateSaveEnabledState()
    }

    /**
     * All three fields must be non-empty, and the new password must differ from the current one,
     * match the confirmation and have at least 6 characters. For current "abc123" with new and
     * confirm both "secret1", save is enabled. New "abc12" fails the length rule. The !! is
     * reached only after the non-empty check has passed.
     */
    private fun updateSaveEnabledState() {
        saveEnabledLiveData.value = currentPasswordLiveData.value?.isNotEmpty() == true &&
                newPasswordLiveData.value?.isNotEmpty() == true &&
                confirmNewPasswordLiveData.value?.isNotEmpty() == true
                && currentPasswordLiveData.value != newPasswordLiveData.value
                && newPasswordLiveData.value == confirmNewPasswordLiveData.value
                && newPasswordLiveData.value!!.length >= 6
    }
}
