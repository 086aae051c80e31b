/*
 * Builds and caches one Retrofit instance with RxJava2 call adapters and a Gson converter that
 * maps only @Expose fields. getRetrofit returns the cached instance and rebuilds it through
 * rebuildRetrofit and buildClient when the requested auth mode differs from the last one. On a 401
 * from any URL except login or logout, the client refreshes the tokens in the background. If the
 * refresh fails or returns blank tokens, logout and clearSessionAndRedirect wipe the session and
 * open WelcomeActivity in a new task.
 */
package br.com.pelretra.integrador.utils.helpers

import android.annotation.SuppressLint
import android.content.Intent
import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.utils.constants.ApiConstants
import br.com.pelretra.integrador.utils.events.MessageEvent
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepository
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

object RetrofitHelper {

    /**
     * Shared by every caller and replaced on each rebuild, so instances returned earlier keep
     * their old client.
     */
    private var retrofit: Retrofit? = null
    /**
     * Records the auth mode of the cached instance. buildClient reads it, so it must be set before
     * rebuildRetrofit runs.
     */
    private var useAuth = true
    private var authenticationApiRepository: AuthenticationApiRepository = AuthenticationApiRepositoryImpl()
    /**
     * Holds the latest refresh or logout subscription; each new subscription overwrites it.
     */
    private var disposable: Disposable? = null

    fun getRetrofit(
        useAuth: Boolean = true
    ): Retrofit? {
        // Alternating calls, for example true, then false, then true, build a new client three
        // times.
        if (retrofit == null || this.useAuth != useAuth) {
            this.useAuth = useAuth
            rebuildRetrofit()
        }
        return retrofit
    }

    private fun rebuildRetrofit() {
        val client = buildClient()
        retrofit = Retrofit.Builder()
            .baseUrl(ApiConstants.API_BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(buildGson()))
            .client(client)
            .build()
    }

    private fun buildClient(): OkHttpClient {
        val okClientBuilder = OkHttpClient.Builder()

        // This is a network interceptor, so it runs after the application interceptors, and the
        // refresh interceptor sees the request before the header is added.
        if (useAuth)
            okClientBuilder.addTokenInterceptor()

        okClientBuilder.addLoggingInterceptor()
        okClientBuilder.addRefreshTokenInterceptor()

        return okClientBuilder.build()
    }

    private fun OkHttpClient.Builder.addRefreshTokenInterceptor() {
        addInterceptor {
            val request = it.request()

            val response = it.proceed(request)
            // The 401 response still goes back to the caller unchanged. The refresh finishes
            // asynchronously, so only later requests use the new token.
            if (response.code == 401) {
                Timber.tag("Token_Management").i("401 Interceptado - URL: %s", request.url.toString())
                // Login and logout are excluded so that a rejected sign-in or a logout call does
                // not start a refresh or a logout loop.
                if (!request.url.toString().contains("auth/mobile/login/") && !request.url.toString().contains("auth/mobile/logout/")) {
                    disposable = authenticationApiRepository.refreshToken()
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ tokens ->
                            disposable?.dispose()

                            val accessToken = tokens["access_token"]
                                ?: ""
                            val refreshToken = tokens["refresh_token"]
                                ?: ""

                            // A missing key or a blank value for either token counts as a failure
                            // and leads to logout.
                            if (accessToken.isNotBlank() && refreshToken.isNotBlank()) {
                                // New tokens are stored and TOKEN_REFRESHED is posted when
                                // either differs from the stored ones. If both match, nothing
                                // changes.
                                if (accessToken != PreferencesHelper.accessToken || refreshToken != PreferencesHelper.refreshToken) {
                                    PreferencesHelper.accessToken = accessToken
                                    PreferencesHelper.refreshToken = refreshToken
                                    Timber.tag("Token_Management").i("Token Renovado")
                                    EventBus.getDefault().post(MessageEvent("TOKEN_REFRESHED"))
                                }
                            } else {
                                Timber.tag("Token_Management").i("Token retornou em vazio")
                                disposable = logout()
                            }
                        }, { error ->
                            Timber.tag("Token_Management").e(error, "Falha ao renovar o Token")
                            disposable = logout()
                        })
                }
            }
            return@addInterceptor response
        }
    }

    /**
     * Both the success and the error path clear the local session, so the user is signed out even
     * when the server logout fails.
     */
    internal fun logout(): Disposable? {
        return authenticationApiRepository.logout()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                clearSessionAndRedirect()
            }, {
                clearSessionAndRedirect()
            })
    }

    /**
     * Synchronized so that concurrent callbacks do not interleave the logged-in check with the
     * session clear.
     */
    @Synchronized
    internal fun clearSessionAndRedirect() {
        if (PreferencesHelper.isLoggedIn()) {
            SessionHelper.logout()

            IntegradorApplication.applicationContext().startActivity(
                Intent(IntegradorApplication.applicationContext(), WelcomeActivity::class.java).apply {
                    putExtra("loginExpired", true)
                    // NEW_TASK is needed to start an activity from the application context, and
                    // CLEAR_TASK removes the existing back stack.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            )
        }
    }

    private fun OkHttpClient.Builder.addTokenInterceptor(): OkHttpClient.Builder {
        return addNetworkInterceptor { chain ->
            val request = chain.request()
            chain.proceed(
                request.newBuilder()
                    .addHeader("Authorization", PreferencesHelper.accessToken ?: "")
                    .build()
            )
        }
    }

    private fun buildGson(): Gson {
        return GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
    }

    private object LoggingInterceptorLogger : HttpLoggingInterceptor.Logger {
        @SuppressLint("LongLogTag")
        override fun log(message: String) {
            Timber.tag("HttpLoggingInterceptor").d(message)
        }
    }

    // HTTP logging is disabled in this build.
    private fun OkHttpClient.Builder.addLoggingInterceptor() {
    }
}
