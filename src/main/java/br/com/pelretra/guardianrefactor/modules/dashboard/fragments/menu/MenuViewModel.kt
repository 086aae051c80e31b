/*
 * Runs the logout request for the menu screen and reports it through three LiveData streams: a
 * loading flag, an error string resource, and the Intent to open on success. The single Disposable
 * field ties the running request to this ViewModel's lifetime, so it can be cancelled when a new
 * request starts or the ViewModel is cleared.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.menu

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import io.reactivex.rxjava3.disposables.Disposable

class MenuViewModel : ViewModel() {

    private val _loadingLiveData = MutableLiveData<Boolean>()
    val loadingLiveData: LiveData<Boolean> = _loadingLiveData

    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData

    private val _logoutLiveData = MutableLiveData<Intent>()
    val logoutLiveData: LiveData<Intent> = _logoutLiveData

    private var logoutDisposable: Disposable? = null

    fun tryToLogout(context: Context) {
        _loadingLiveData.value = true
        // Disposing any earlier request first keeps at most one logout running, so a late callback
        // from a previous tap cannot reset the loading flag after the newer call has set it.
        logoutDisposable?.dispose()
        logoutDisposable = SessionHelper.tryToLogout(
            context = context,
            onSuccess = {
                _loadingLiveData.value = false
                _logoutLiveData.value = it
            },
            onError = {
                _loadingLiveData.value = false
                _errorMessageLiveData.value = getApiErrorMessage(it)
            }
        )
    }

    override fun onCleared() {
        // Cancelling here stops the callbacks from posting to LiveData once the owning screen is
        // gone.
        logoutDisposable?.dispose()
        super.onCleared()
    }

    /**
     * Maps a failure to a string resource: a GuardianApiException carries its own, any other error
     * falls back to defaultMessage, or to the app-wide default when that is null, as it is in the
     * call above.
     */
    private fun getApiErrorMessage(throwable: Throwable, @StringRes defaultMessage: Int? = null): Int {
        return when(throwable) {
            is GuardianApiException -> throwable.messageResource
            else -> {
                defaultMessage ?: R.string.default_error_message
            }
        }

    }

}
