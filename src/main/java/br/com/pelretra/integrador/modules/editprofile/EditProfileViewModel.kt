/*
 * Holds the edit-profile state and talks to the authentication repository. Construction
 * immediately fetches the profile into userLiveData, and the activity's name and email callbacks
 * then change that same User object in place and recompute saveEnabledLiveData. onSaveClicked
 * re-checks enablement and the email format before sending the user to updateProfile, and on
 * success finishes the passed activity. Both network calls run on the io scheduler, deliver on the
 * main thread, and are collected in disposables until onCleared.
 */
package br.com.pelretra.integrador.modules.editprofile

import android.app.Activity
import android.util.Patterns

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.User
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.backendFormat
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepository
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import timber.log.Timber

class EditProfileViewModel : ViewModel() {
    var errorDialogMessageLiveData = MutableLiveData<String>()
    var userLiveData = MutableLiveData<User>()
    var showLoadingDialogLiveData = SingleLiveEvent<Boolean>()
    var showDatePickerLiveData = SingleLiveEvent<Boolean>()
    var saveEnabledLiveData = MutableLiveData<Boolean>()
    /**
     * String resource id of the email error, or null when the last checked address was valid.
     */
    var emailErrorIDLiveData = MutableLiveData<Int?>()
    var birthDateLiveData = MutableLiveData<String>()

    private var repository: AuthenticationApiRepository = AuthenticationApiRepositoryImpl()
    private val disposables = CompositeDisposable()

    init {
        // Runs once per view model, so an activity recreated with the same view model does not
        // fetch again.
        fetchUserProfile()
    }

    fun onSaveClicked(activity: BaseActivity) {
        if (saveEnabledLiveData.value != true) return
        val user = userLiveData.value ?: return
        // Also publishes the email error id as a side effect.
        if (isValidEmail(user.email).not()) return
        showLoadingDialogLiveData.value = true
        repository.updateProfile(user)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        { updatedUser ->
                            updatedUser?.let {
                                userLiveData.value = it
                                showLoadingDialogLiveData.value = false
                                goBackToProfile(activity)
                            }
                        }, { error ->
                            showLoadingDialogLiveData.value = false
                            // Unlike the fetch path, the save error is shown straight on the
                            // passed activity rather than through errorDialogMessageLiveData.
                            activity.showErrorDialog(error.localizedMessage)
                            Timber.tag("saveUserError").e(error, error.localizedMessage)
                        })
                ?.let { disposables.add(it) }
    }

    fun onNameChanged(name: String) {
        // Changing the held User does not emit from userLiveData, so the activity's setText
        // observer is not re-run while typing; before the fetch completes the name is dropped and
        // save stays disabled.
        userLiveData.value?.name = name
        updateSaveEnabledState()
    }

    fun onBirthDateClicked() {
        showDatePickerLiveData.value = true
    }

    fun onDateSelected(date: Date) {
        birthDateLiveData.value = date.backendFormat
        // The same formatted string feeds the displayed birth date and the User sent on save.
        userLiveData.value?.dateOfBirth = date.backendFormat
    }

    fun onEmailChanged(email: String) {
        userLiveData.value?.email = email
        updateSaveEnabledState()
    }

    private fun fetchUserProfile() {
        showLoadingDialogLiveData.value = true
        repository.fetchProfile()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        { user ->
                            showLoadingDialogLiveData.value = false
                            user?.let { userLiveData.value = it }
                        },
                        { error ->
                            showLoadingDialogLiveData.value = false
                            errorDialogMessageLiveData.value = error.localizedMessage
                            Timber.tag("fetchUserError").e(error, error.localizedMessage)
                        })
                ?.let { disposables.add(it) }
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    private fun updateSaveEnabledState() {
        // The elvis binds tighter than >=, so a missing name counts as length 0; for example name
        // "Ana" with any non-empty email enables save, while "Al" does not. Email format is only
        // checked at save time.
        saveEnabledLiveData.value = userLiveData.value?.name.isNullOrEmpty().not() &&
                userLiveData.value?.name?.length ?: 0 >= 3 &&
                userLiveData.value?.email.isNullOrEmpty().not()
    }

    private fun isValidEmail(email: String): Boolean {
        val valid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        val errorMessageResId =
                if (valid) {
                    null
                } else {
                    R.string.email_validation_error_message
                }
        emailErrorIDLiveData.value = errorMessageResId
        return valid
    }

    fun goBackToProfile(activity: Activity) {
        activity.finish()
    }
}
