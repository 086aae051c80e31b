/*
 * Prepares process-wide state before any screen runs and keeps checking the server session in the
 * background. attachBaseContext initializes preferences and wraps the context for locale. onCreate
 * then registers the process lifecycle observer, notification channels, fonts, connectivity, the
 * global Rx error handler and analytics, and finally starts a timer. Each timer tick asks the
 * server whether the stored login is still valid. On one specific error code it restarts the app
 * at WelcomeActivity with the other device's details. The companion exposes the application
 * context through the instance captured at construction.
 */
package br.com.pelretra.integrador

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ProcessLifecycleOwner
import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.utils.GuardianLifecycleListener
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.analytics.AnalyticsType
import br.com.pelretra.integrador.utils.helpers.ConnectionHelper
import br.com.pelretra.integrador.utils.helpers.LocaleHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.apis.responses.LoggedResponse
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import timber.log.Timber
import uk.co.chrisjenx.calligraphy.CalligraphyConfig
import java.util.Timer
import java.util.TimerTask

class IntegradorApplication : Application() {

    private var disposable: Disposable? = null
    private val timer: Timer = Timer()

    /**
     * Runs during construction, before attachBaseContext and onCreate, so the companion's
     * applicationContext() works from then on; a call before the Application object exists hits
     * the !! and throws.
     */
    init {
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        // Preferences are set up from the raw base context first, and only afterwards is the base
        // replaced by the locale-wrapped context.
        setupSharedPreferences(base)
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate() {

        super.onCreate()

        applicationContext()

        setupTimber()

        // lifecycleListener is a lazy delegate, so the listener is created here on first access.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)

        // setupChannels uses NotificationChannel APIs that exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setupChannels()
        unsubscribeFirebaseIfNeeded()

        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_museo_300))
                .setFontAttrId(R.attr.fontPath)
                .build()
        )

        setupConnectionHelper()

        setupRxErrorHandler()

        setupAnalytics()

        // The WelcomeActivity intent is built once, and every timer tick reuses this same
        // instance.
        setupTimer(this, Intent(this, WelcomeActivity::class.java))

        Timber.tag("Device").d("Device " + Build.MODEL)
        for (abi in Build.SUPPORTED_ABIS) {
            Timber.tag("Device").d(abi)
        }


    }

    // Checks the session every 10 minutes
    private fun setupTimer(
        context: Context,
        intent: Intent
    ) {
        // java.util.Timer runs the task on its own background thread. The initial delay of 0 makes
        // the first session check run right away, and each later check is scheduled 600000 ms
        // after the previous scheduled start.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                logged(context, intent)
            }
        }, 0, 600000L)
    }

    private fun logged(
        context: Context,
        intent: Intent
    ) {
        // While logged out no request is made, and the tick does nothing until the next period.
        if (PreferencesHelper.isLoggedIn()) {
            // Each tick replaces the stored disposable with the newest subscription. The request
            // runs on the io scheduler, and results are handled on the main thread.
            disposable = AuthenticationApiRepositoryImpl()
                .logged()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    Timber.tag("Logged").d("Successo")
                }, {
                    // Only HTTP errors are inspected; network failures and other exceptions are
                    // ignored until the next tick.
                    if (it is HttpException) {

                        // runCatching turns an unreadable or non-JSON error body into null, so a
                        // bad body is treated like any other error and nothing happens.
                        val loggedResponse = runCatching {
                            Gson().fromJson(
                                it.response()?.errorBody()?.string(),
                                LoggedResponse::class.java
                            )
                        }.getOrNull()
                        // Only code 3021 leads to navigation. For example, an error body carrying
                        // another code, or no code at all, leaves the user on the current screen.
                        if (loggedResponse != null && loggedResponse.code == 3021) {
                            intent.putExtra(
                                "mobileName",
                                loggedResponse.mobileName
                            )
                            intent.putExtra(
                                "mobileModel",
                                loggedResponse.mobileModel
                            )
                            intent.putExtra("anotherLogin", true)
                            // NEW_TASK is required to start an activity from a non-activity
                            // context, and CLEAR_TASK drops the existing back stack so
                            // WelcomeActivity becomes the only screen.
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            context.startActivity(intent)

                        }
                    }
                })

        }
    }

    private val lifecycleListener: GuardianLifecycleListener by lazy {
        GuardianLifecycleListener()
    }


    /**
     * Inside with, this refers to AnalyticsHelper, so the Application has to be named as
     * this@IntegradorApplication.
     */
    private fun setupAnalytics() = with(AnalyticsHelper) {
        initializeAnalytics(
            this@IntegradorApplication, AnalyticsType.ALL
        )
        notificationsAreEnabled(NotificationManagerCompat.from(this@IntegradorApplication).areNotificationsEnabled())
    }

    private fun setupSharedPreferences(context: Context) {
        PreferencesHelper.initPreference(context)
    }

    private fun setupTimber() {
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupChannels() {
        val notificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // The three arrays are parallel. Index 0 is the default push channel with the system
        // notification sound, and index 1 is the alarm channel with the bundled raw sound, so they
        // must keep the same length and order.
        val channelIds = arrayOf(
            getString(R.string.default_notification_channel_id),
            getString(R.string.alarm_notification_channel_id)
        )

        val channelSounds = arrayOf(
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
            Uri.parse("android.resource://$packageName/${R.raw.alarme_dahua}")
        )

        val channelNames = arrayOf(
            getString(R.string.notification_channel_push),
            getString(R.string.notification_channel_alarm)
        )

        for (i in channelIds.indices) {
            val channelId = channelIds[i]
            val channelSound = channelSounds[i]
            val channelName = channelNames[i]

            // Only missing channels are created, so a channel that already exists keeps its
            // current settings.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    setSound(
                        channelSound,
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                }
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    private fun setupConnectionHelper() {
        ConnectionHelper.initConnectionHelper()
    }

    companion object {
        private var instance: IntegradorApplication? = null
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    private fun unsubscribeFirebaseIfNeeded() {
    }

    private fun setupRxErrorHandler() {
        // The handler is installed globally, so it applies to every Rx chain in the process,
        // including the session check above.
        RxJavaPlugins.setErrorHandler { error ->
            if (error is UndeliverableException) {
                // Merely log undeliverable exceptions and continue
                Timber.tag("Undeliverable exception").d(error.cause.toString())
                return@setErrorHandler
            }

            // Any other error goes to the current thread's uncaught exception handler, which on
            // Android by default terminates the app.
            val currentThread = Thread.currentThread()
            val uncaughtExceptionHandler = currentThread.uncaughtExceptionHandler
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), error)
        }
    }

}
