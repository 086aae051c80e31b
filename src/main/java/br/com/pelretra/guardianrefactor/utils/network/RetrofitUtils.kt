/*
 * Configures OkHttp and Retrofit for the API clients and handles rejected sessions. Built clients
 * use Moshi conversion and RxJava3 call adapters, and the token interceptor attaches the stored
 * access token to each request. When a 401 arrives, TokenAuthenticator either refreshes once and
 * retries the request marked no-refresh, or starts a logout and aborts the call by throwing. A
 * counter and flag shared across concurrent 401s let queued calls reuse one refresh.
 */
package br.com.pelretra.guardianrefactor.utils.network

import br.com.pelretra.guardianrefactor.utils.extensions.parseBody
import br.com.pelretra.guardianrefactor.utils.helpers.MoshiHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.models.LogoutData
import br.com.pelretra.guardianrefactor.utils.network.exceptions.TokenExpiredException
import br.com.pelretra.guardianrefactor.utils.network.models.ErrorResponse
import br.com.pelretra.guardianrefactor.utils.network.repositories.AuthenticationApiRepository
import com.squareup.moshi.Moshi
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

/** Contains extension functions and methods for Retrofit objects. */
object RetrofitUtils {
    fun createRetrofitClient(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
    }

    /**
     * The OkHttp client is built from the receiver here, so interceptors and the authenticator
     * must be added before this call.
     */
    fun OkHttpClient.Builder.buildRetrofit(baseUrl: String): Retrofit {
        val client = build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client)
            .build()
    }

    /**
     * BODY level logs headers and full bodies of requests and responses through Timber under the
     * given tag.
     */
    fun getLoggingInterceptor(tag: String = "HttpLoggingInterceptor"): HttpLoggingInterceptor {
        return HttpLoggingInterceptor { message -> Timber.tag(tag).d(message) }
            .setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    fun getAuthenticator(): Authenticator {
        return TokenAuthenticator()
    }

    /**
     * The token is read when each request is sent, so retried requests pick up a refreshed token;
     * with no token the request goes out unchanged.
     */
    fun getTokenInterceptor(): Interceptor {
        return Interceptor { chain ->
            val builder = chain.request().newBuilder()
            val accessToken = PreferencesHelper.accessToken
            if (accessToken != null) {
                builder.addHeader("Authorization", accessToken)
            }
            chain.proceed(builder.build())
        }
    }

    class TokenAuthenticator : Authenticator {
        companion object {
            private const val NO_REFRESH = "no-refresh"
            const val TOKEN_MANAGEMENT_TAG = "TOKEN_MANAGEMENT_TAG"
        }

        /**
         * Tells calls waiting on the lock that the call before them already refreshed the tokens.
         */
        private val successOnRefresh = AtomicBoolean(false)
        /**
         * Counts authenticate calls that have started but not finished, including those still
         * waiting for the lock.
         */
        private val counter = AtomicInteger(0)

        override fun authenticate(route: Route?, response: Response): Request? {
            counter.incrementAndGet()
            var request: Request? = null
            // Login and logout calls are never retried, so their 401s reach the caller as they
            // are.
            if (shouldNotRefresh(response.request)) {
                counter.decrementAndGet()
                return request
            }
            synchronized(this) {
                val pair = response.checkIfItsUnauthorized()
                val isUnauthorized = pair.first
                val tokenExpired = pair.second
                val isLogged = PreferencesHelper.isLogged
                val isTryingToLogout = SessionHelper.isTryingToLogout

                if (isLogged && isUnauthorized && !isTryingToLogout) {
                    // A request already marked no-refresh is a retry that failed again after a
                    // refresh, so the session is ended instead of looping.
                    if (shouldNotRetry(response)) {
                        Timber.tag(TOKEN_MANAGEMENT_TAG).d("Should not refresh current tokens")
                        logout()
                    } else if (tokenExpired) {
                        logout(true)
                    } else {
                        request = refreshTokens(response)
                    }
                }
                // With three concurrent 401s the counter reaches 3: the first refreshes, drops it
                // to 2 and sets the flag; the second skips the refresh and drops it to 1; the
                // third drops it to 0 and clears the flag for the next failure.
                val success = (counter.decrementAndGet() != 0) && request != null
                successOnRefresh.set(success)
            }
            return request
        }

        private fun refreshTokens(response: Response): Request? {
            var request: Request?
            try {
                if (!successOnRefresh.get()) {
                    authenticationApiRepository
                        .refreshToken()
                        .blockingSubscribe()
                }
                // Marks the retry so a second 401 on it ends in logout rather than another
                // refresh.
                request = response.request.newBuilder().addHeader(NO_REFRESH, "true").build()
            } catch (e: Exception) {
                Timber.tag(TOKEN_MANAGEMENT_TAG)
                    .e(e, "Failed to refresh tokens. App will try to logout")
                logout()
                request = null
            }
            return request
        }

        /**
         * Always throws, so callers never return normally; forceLogout set to true stops logout
         * data from being sent.
         */
        private fun logout(forceLogout: Boolean = false) {
            // The throw below skips the decrement in authenticate, so it is done here.
            counter.decrementAndGet()
            SessionHelper.tryToLogout(LogoutData(tokenExpired = true), shouldSendLogoutData = forceLogout.not())
            // Aborts the current call after starting the logout
            throw TokenExpiredException()
        }

        /**
         * First value is whether the HTTP status is 401; second is whether the parsed error body
         * has code 4007, false when there is no parsed body.
         */
        private fun Response.checkIfItsUnauthorized(): Pair<Boolean, Boolean> {
            val errorResponse = this.parseBody(ErrorResponse::class.java)
            val errorCode = errorResponse?.code
            val isUnauthorized = this.code == HttpURLConnection.HTTP_UNAUTHORIZED
            val tokenExpired = errorCode == 4007
            return Pair(isUnauthorized, tokenExpired)
        }

        private fun shouldNotRetry(response: Response): Boolean {
            return response.request.header(NO_REFRESH) == "true"
        }

        /**
         * Matches the encoded path exactly, so any other prefix or a missing trailing slash is not
         * excluded.
         */
        private fun shouldNotRefresh(request: Request) =
            request.url.encodedPath == "/api/v2/auth/mobile/logout/" ||
                    request.url.encodedPath == "/api/v2/auth/mobile/login/"
    }

    private val authenticationApiRepository: AuthenticationApiRepository by lazy {
        AuthenticationApiRepository()
    }
    private val moshi: Moshi = MoshiHelper.getDefaultInstance()
}
