/*
 * Builds each authentication request from the method's arguments and from values in
 * PreferencesHelper and Build. It then creates a PelretraClient from RetrofitHelper and returns
 * that client's stream unchanged. Login, token refresh, validation email and registration ask
 * RetrofitHelper for a Retrofit with useAuth = false, and the other calls use its default. When
 * getRetrofit returns null, the client stays null and the method returns null instead of a stream,
 * so no request is made. Logout also clears the disk image cache and needs stored tokens before it
 * calls the server.
 */
package br.com.pelretra.integrador.utils.repositories

import android.os.Build

import br.com.pelretra.integrador.model.User
import br.com.pelretra.integrador.utils.apis.PelretraClient
import br.com.pelretra.integrador.utils.apis.requests.LoggedRequest
import br.com.pelretra.integrador.utils.apis.requests.LoginRequest
import br.com.pelretra.integrador.utils.apis.requests.ProfileRequest
import br.com.pelretra.integrador.utils.apis.requests.RegisterRequest
import br.com.pelretra.integrador.utils.apis.requests.SocialLoginRequest
import br.com.pelretra.integrador.utils.apis.requests.UpdateFirebaseIdRequest
import br.com.pelretra.integrador.utils.apis.requests.UpdatePasswordRequest
import br.com.pelretra.integrador.utils.apis.responses.LoggedResponse
import br.com.pelretra.integrador.utils.apis.responses.LoginResponse
import br.com.pelretra.integrador.utils.cache.DiskLruImageCache
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.helpers.RetrofitHelper
import br.com.pelretra.integrador.utils.pokos.LogoutRequest

import io.reactivex.Completable
import io.reactivex.Observable

import retrofit2.Retrofit

/**
 * A new PelretraClient is created from RetrofitHelper on every call, so nothing is kept between
 * calls.
 */
class AuthenticationApiRepositoryImpl : AuthenticationApiRepository {

    override fun login(email: String, password: String, firebaseId: String?): Observable<LoginResponse>? {
        // The stored mobile id, manufacturer and model are sent along with the credentials, and
        // register and logged collect the same three device fields.
        val mobileId = PreferencesHelper.mobileId
        val mobileName = Build.MANUFACTURER
        val mobileModel = Build.MODEL
        val retrofit: Retrofit? = RetrofitHelper.getRetrofit(useAuth = false)
        var client: PelretraClient? = null
        if (retrofit != null) {
            client = retrofit.create(PelretraClient::class.java)
        }

        // The request ends with a fixed "true" literal. If retrofit was null, this whole
        // expression is null and nothing is sent.
        return client?.login(LoginRequest(email, password, firebaseId,
            mobileId, mobileName, mobileModel, "true"))
    }

    override fun refreshToken(): Observable<HashMap<String, String>>? {
        val map = HashMap<String, String>()
        val refreshToken = PreferencesHelper.refreshToken
        // Without a stored refresh token the map stays empty, and the empty map is still sent as
        // the body.
        if (refreshToken != null) {
            map.put("refresh_token", refreshToken)
        }
        val retrofit: Retrofit? = RetrofitHelper.getRetrofit(useAuth = false)
        var client: PelretraClient? = null
        if (retrofit != null) {
            client = retrofit.create(PelretraClient::class.java)
        }
        // The response comes back as a plain string map, not as a typed model.
        return client?.refreshToken(map)
    }

    /**
     * The address is sent as the single "email" entry of a map body.
     */
    override fun resendValidationEmail(email: String): Completable? {
        val map = HashMap<String, String>()
        map.put("email", email)
        val retrofit: Retrofit? = RetrofitHelper.getRetrofit(useAuth = false)
        var client: PelretraClient? = null
        if (retrofit != null) {
            client = retrofit.create(PelretraClient::class.java)
        }
        return client?.sendValidationEmail(map)
    }

    override fun register(name: String, email: String, password: String, firebaseId: String?): Observable<LoginResponse>? {
        val mobileId = PreferencesHelper.mobileId
        val mobileName = Build.MANUFACTURER
        val mobileModel = Build.MODEL
        val retrofit: Retrofit? = RetrofitHelper.getRetrofit(useAuth = false)
        var client: PelretraClient? = null
        if (retrofit != null) {
            client = retrofit.create(PelretraClient::class.java)
        }
        return client?.register(RegisterRequest(name = name, email = email, password = password,
                firebaseId = firebaseId, mobileId = mobileId, mobileName = mobileName, mobileModel = mobileModel))
    }

    override fun logged(): Observable<LoggedResponse>? {
        val mobileName = Build.MANUFACTURER
        val mobileModel = Build.MODEL
        // The Firebase token is read from preferences here, not taken from a parameter.
        val firebaseToken = PreferencesHelper.firebaseToken
        // Here getRetrofit is called with no argument, so this client uses RetrofitHelper's
        // default auth setting, as do all the methods below.
        var client: PelretraClient? = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)

        val mobileId = PreferencesHelper.mobileId
        return client?.logged(
            LoggedRequest(
                firebaseId = firebaseToken,
                mobileId = mobileId, mobileName = mobileName,
                mobileModel = mobileModel
            )
        )
    }

    /**
     * Sends the given Firebase id together with the stored mobile id.
     */
    override fun updateFirebaseId(firebaseId: String?): Observable<User>? {
        var client: PelretraClient? = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.updateFirebaseId(UpdateFirebaseIdRequest(firebaseId = firebaseId, mobileId = PreferencesHelper.mobileId))
    }

    override fun fetchProfile(): Observable<User>? {
        var client: PelretraClient? = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.fetchProfile()
    }

    override fun updateProfile(user: User): Observable<User>? {
        var client: PelretraClient? = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // Only the user's name and the stored mobile id are sent, and no other field of the User
        // goes into the request.
        return client?.updateProfile(ProfileRequest(mobileId = PreferencesHelper.mobileId, name = user.name))
    }

    override fun googleLogin(token: String, firebaseId: String?): Observable<LoginResponse>? {
        var client: PelretraClient? = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // Unlike login and register, this request carries no mobile id and no device fields.
        return client?.googleLogin(SocialLoginRequest(token = token, firebaseId = firebaseId))
    }

    override fun logout(): Completable? {
        // The image cache is cleared first, before any check below, so it is emptied even when
        // logout returns an error or null.
        DiskLruImageCache.getInstance().clearCache()
        val retrofitHelper = RetrofitHelper.getRetrofit()
        var client: PelretraClient? = retrofitHelper?.create(PelretraClient::class.java)
        val firebaseToken = PreferencesHelper.firebaseToken
        val userEmail = PreferencesHelper.userEmail
        val refreshToken = PreferencesHelper.refreshToken
        val mobileId = PreferencesHelper.mobileId
        // The server call needs the stored Firebase token, email and refresh token, while mobileId
        // is passed without a null check. A null client still makes this return null.
        if (firebaseToken != null && userEmail != null && refreshToken != null) {
            return client?.logout(LogoutRequest(email = userEmail,
                firebaseId = firebaseToken, refresToken = refreshToken, mobileId = mobileId))
        }
        // If any of the three stored values is missing, the returned Completable fails at once
        // with a generic Throwable and no request is made.
        return Completable.error(Throwable("Error logging out"))
    }

    override fun updatePassword(currentPassword: String, newPassword: String): Completable? {
        val client: PelretraClient? = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // Both passwords go in one request, and a null client gives a null result.
        return client?.updatePassword(UpdatePasswordRequest(currentPassword = currentPassword, newPassword = newPassword))
    }
}
