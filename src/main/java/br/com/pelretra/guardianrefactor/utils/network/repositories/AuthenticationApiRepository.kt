/*
 * Manages the device session against two clients: authServiceClient for token refresh and
 * guardianClient for everything else. It reads the firebase token, refresh and access tokens, and
 * the logged flag from PreferencesHelper, and it reads the device id from the application context.
 * Outcomes are reported through FirebaseAnalyticsHelper. login sets PreferencesHelper.isLogged,
 * which logout requires. A successful refreshToken saves the new tokens and then runs login, so
 * one refresh also re-registers the device.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import android.os.Build
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.utils.extensions.getAndroidDeviceId
import br.com.pelretra.guardianrefactor.utils.extensions.parseErrorBody
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.NetworkClientHelper
import br.com.pelretra.guardianrefactor.utils.network.exceptions.LogoutException
import br.com.pelretra.guardianrefactor.utils.network.models.ErrorResponse
import br.com.pelretra.guardianrefactor.utils.network.models.FirebaseIdRequest
import br.com.pelretra.guardianrefactor.utils.network.models.LoggedRequest
import br.com.pelretra.guardianrefactor.utils.network.models.LoginRequest
import br.com.pelretra.guardianrefactor.utils.network.models.LogoutRequest
import io.reactivex.rxjava3.core.Completable
import retrofit2.HttpException
import timber.log.Timber

class AuthenticationApiRepository {

    fun login(): Completable {
        // A missing firebase token does not stop the login: the error event is sent immediately,
        // when login() is called rather than when the result is subscribed, and an empty string is
        // sent in its place.
        val firebaseId: String? = PreferencesHelper.firebaseToken
        if (firebaseId == null) {
            FirebaseAnalyticsHelper.sendAccountEvent(
                event = FirebaseAnalyticsHelper.AccountEvent.APP_LOGIN_ERROR,
                errorReason = "Firebase ID is null"
            )
        }
        val deviceId: String = GuardianApplication.applicationContext().getAndroidDeviceId()

        return NetworkClientHelper.guardianClient.login(
            loginRequest = LoginRequest(
                firebaseId = firebaseId ?: "",
                mobileId = deviceId,
                mobileName = Build.MANUFACTURER,
                mobileModel = Build.MODEL
            )
        ).doOnComplete {
            FirebaseAnalyticsHelper.sendAccountEvent(
                event = FirebaseAnalyticsHelper.AccountEvent.APP_LOGIN
            )
            // The flag is set only after the server call completes, so a failed login leaves the
            // previous value unchanged.
            PreferencesHelper.isLogged = true
        }.doOnError { throwable ->
            FirebaseAnalyticsHelper.sendAccountEvent(
                event = FirebaseAnalyticsHelper.AccountEvent.APP_LOGIN_ERROR,
                errorReason = throwable.localizedMessage
            )
        }
    }

    fun logout(): Completable {
        // The checks run in this order: not logged in gives "already logged out", a missing access
        // token gives "Tokens cannot be null", and otherwise the request is sent. The token's
        // value is never used here; only whether it is present matters.
        return if (PreferencesHelper.isLogged) {
            val deviceId: String = GuardianApplication.applicationContext().getAndroidDeviceId()

            PreferencesHelper.accessToken?.let {
                getGuardianLogout(logoutBody = LogoutRequest(mobileId = deviceId))
                    .doOnComplete {
                        FirebaseAnalyticsHelper.sendAccountEvent(
                            FirebaseAnalyticsHelper.AccountEvent.APP_LOGOUT
                        )
                    }.doOnError { throwable ->
                        FirebaseAnalyticsHelper.sendAccountEvent(
                            event = FirebaseAnalyticsHelper.AccountEvent.APP_LOGOUT_ERROR,
                            errorReason = throwable.localizedMessage
                        )
                    }
            } ?: Completable.error(LogoutException("Tokens cannot be null"))
        } else {
            Completable.error(LogoutException("User already logged out"))
        }
    }

    fun refreshToken(): Completable {
        val refreshToken: String? = PreferencesHelper.refreshToken
        var refreshRequest: Completable? = null

        if (refreshToken != null) {
            refreshRequest = NetworkClientHelper.authServiceClient.refreshToken(refreshToken = refreshToken)
                .flatMapCompletable { updatedTokens ->
                    FirebaseAnalyticsHelper.sendAccountEvent(
                        FirebaseAnalyticsHelper.AccountEvent.TOKEN_REFRESHED
                    )
                    Timber.tag("TOKEN_MANAGEMENT_TAG").d("Tokens have been updated")
                    // The new tokens are saved before login() is built, and the returned
                    // Completable finishes only when that login finishes.
                    SessionHelper.saveUpdatedTokens(userTokens = updatedTokens)
                    login()
                }.doOnError { throwable ->
                    FirebaseAnalyticsHelper.sendAccountEvent(
                        event = FirebaseAnalyticsHelper.AccountEvent.REFRESH_TOKEN_FAILURE,
                        errorReason = throwable.localizedMessage
                    )
                }
        }
        // refreshRequest stays null only when no refresh token is stored, which fails without a
        // network call.
        return refreshRequest ?: run {
            FirebaseAnalyticsHelper.sendAccountEvent(
                FirebaseAnalyticsHelper.AccountEvent.REFRESH_TOKEN_NULL
            )
            Completable.error(IllegalArgumentException("Refresh token cannot be null"))
        }
    }

    fun logged(): Completable {
        val deviceId: String = GuardianApplication.applicationContext().getAndroidDeviceId()
        val firebaseIdToken = PreferencesHelper.firebaseToken

        // Unlike login, this passes the firebase token through even when it is null and sends no
        // analytics events.
        return NetworkClientHelper.guardianClient.logged(
            loggedRequest = LoggedRequest(
                mobileId = deviceId,
                mobileName = Build.MANUFACTURER,
                mobileModel = Build.MODEL,
                firebaseId = firebaseIdToken
            )
        )
    }

    fun updateFirebaseId(token: String): Completable {
        val deviceId: String = GuardianApplication.applicationContext().getAndroidDeviceId()
        // The token argument is sent as given and is not written to PreferencesHelper.
        val firebaseIdRequest = FirebaseIdRequest(
            firebaseId = token
        )
        return NetworkClientHelper.guardianClient.updateFirebaseId(
            mobileId = deviceId,
            updateFirebaseIdRequest = firebaseIdRequest
        )
    }

    // Error code 3022 means the session was already closed on the server
    private fun sessionIsAlreadyClosed(exception: HttpException): Boolean =
        exception.parseErrorBody(ErrorResponse::class.java)?.code == 3022

    private fun getGuardianLogout(logoutBody: LogoutRequest): Completable {
        // Treating an already-closed session as success lets logout's doOnComplete run and record
        // APP_LOGOUT. All other errors pass through unchanged, without conversion.
        return NetworkClientHelper.guardianClient.logout(logoutRequest = logoutBody)
            .onErrorComplete { exception ->
                exception is HttpException && sessionIsAlreadyClosed(exception)
            }
    }

}
