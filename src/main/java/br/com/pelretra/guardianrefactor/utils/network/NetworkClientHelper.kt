/*
 * Builds the two Retrofit API clients lazily, on first access, each from a fresh OkHttp builder
 * and a base URL read from a system property, falling back to a default.
 */
package br.com.pelretra.guardianrefactor.utils.network

import br.com.pelretra.guardianrefactor.utils.network.clients.AuthServiceClient
import br.com.pelretra.guardianrefactor.utils.network.clients.GuardianClient

/** Holds instances of api clients. Add new clients here if necessary */
object NetworkClientHelper {
    val authServiceClient: AuthServiceClient by lazy {
        with(RetrofitUtils) {
            createRetrofitClient()
                .addNetworkInterceptor(getLoggingInterceptor())
                .buildRetrofit(System.getProperty("guardian.auth.url", "https://api.accounts.example/auth/")!!)
                .create(AuthServiceClient::class.java)
        }
    }
    /**
     * Only this client attaches the stored access token and uses TokenAuthenticator, so its 401
     * responses go through the refresh-or-logout logic; the auth client only logs.
     */
    val guardianClient: GuardianClient by lazy {
        with(RetrofitUtils) {
            createRetrofitClient()
                .addNetworkInterceptor(getLoggingInterceptor())
                .addNetworkInterceptor(getTokenInterceptor())
                .authenticator(getAuthenticator())
                .buildRetrofit(System.getProperty("guardian.cloud.url", "https://api.devices.example:8443/")!!)
                .create(GuardianClient::class.java)
        }
    }
}
