/*
 * Loads the user profile through the authentication repository and exposes it, with a loading
 * flag, as LiveData. fetchUserProfile runs the request on the io scheduler and delivers the result
 * on the main thread. It keeps the subscription in a CompositeDisposable, which onCleared clears.
 * A 401 failure sets a flag, and the next onTokenRefreshed call clears it and fetches once more,
 * so one refresh gives one retry.
 */
package br.com.pelretra.integrador.modules.profile

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.model.User
import br.com.pelretra.integrador.modules.editprofile.EditProfileActivity
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepository
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import timber.log.Timber

class ProfileViewModel : ViewModel() {

    /**
     * True only between a 401 failure and the next onTokenRefreshed, so refresh events with no
     * failed fetch do nothing.
     */
    private var waitingRefreshToken = false

    fun onTokenRefreshed() {
        // The test and the reset happen under one lock, so two concurrent refresh calls trigger a
        // single retry.
        synchronized(this) {
            if (waitingRefreshToken) {
                waitingRefreshToken = false
                fetchUserProfile()
            }
        }
    }

    var userLiveData = MutableLiveData<User>()

    var showLoadingDialogLiveData = SingleLiveEvent<Boolean>()

    private var repository: AuthenticationApiRepository = AuthenticationApiRepositoryImpl()
    private val disposables = CompositeDisposable()

    fun fetchUserProfile() {
        // Set on the calling thread before subscribing; both callers shown reach this on the main
        // thread.
        showLoadingDialogLiveData.value = true
        repository.fetchProfile()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ user ->
                    showLoadingDialogLiveData.value = false
                    // A null user keeps the previous value, but the dialog has already been
                    // dismissed.
                    user?.let {
                        userLiveData.value = it
                    }
                },{ throwable ->
                    // Unauthorized: fetch again once the token has been refreshed
                    if ((throwable as? HttpException)?.code() == 401) {
                        // Any other HTTP code or non-HTTP failure only hides the dialog and logs.
                        waitingRefreshToken = true
                    }
                    showLoadingDialogLiveData.value = false
                    Timber.tag("fetchUserError").e(throwable, throwable.localizedMessage)
                })?.let { disposables.add(it) }
    }

    override fun onCleared() {
        // Disposes in-flight requests so their callbacks no longer set LiveData after the
        // ViewModel is cleared.
        disposables.clear()
        super.onCleared()
    }

    fun onEditProfileClicked(context: Context) {
        // Starts the edit screen from the given context; the fragment passes its own.
        val intent = Intent(context, EditProfileActivity::class.java)
        context.startActivity(intent)
    }
}
