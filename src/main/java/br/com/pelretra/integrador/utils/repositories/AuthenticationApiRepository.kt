/*
 * Declares the authentication and account calls to the backend as RxJava streams. Calls that
 * return data give Observables, and calls that only succeed or fail give Completables.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.model.User
import br.com.pelretra.integrador.utils.apis.responses.LoggedResponse
import br.com.pelretra.integrador.utils.apis.responses.LoginResponse

import io.reactivex.Completable
import io.reactivex.Observable

interface AuthenticationApiRepository {
    /**
     * Every return type is nullable, so callers must handle a null stream as well as a failed one.
     * firebaseId may be null here, and it defaults to null for register and googleLogin.
     */
    fun login(email: String, password: String, firebaseId: String?): Observable<LoginResponse>?

    fun refreshToken(): Observable<HashMap<String, String>>?
    fun resendValidationEmail(email: String): Completable?
    fun register(name: String, email: String, password: String, firebaseId: String? = null): Observable<LoginResponse>?
    fun logged(): Observable<LoggedResponse>?
    fun updateFirebaseId(firebaseId: String?): Observable<User>?
    fun fetchProfile(): Observable<User>?
    fun updateProfile(user: User): Observable<User>?
    fun googleLogin(token: String, firebaseId: String? = null): Observable<LoginResponse>?
    fun logout(): Completable?
    fun updatePassword(currentPassword: String, newPassword: String): Completable?
}
