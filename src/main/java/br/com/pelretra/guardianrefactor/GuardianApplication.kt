/*
 * Starts process-wide services once per process in onCreate, in a fixed order: preferences, crash
 * reporting, the lifecycle observer, notification channels, the RxJava error handler and the image
 * disk cache. The companion keeps the single instance so code without a Context can still reach
 * the application context. Notification channels are created only when absent, so existing
 * installs keep the settings they were first given.
 */
package br.com.pelretra.guardianrefactor

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import timber.log.Timber

class GuardianApplication : Application() {

    init {
        // Set in the constructor, so applicationContext() works as soon as the Application object
        // exists; reading instance before then fails because it is lateinit.
        instance = this
    }

    companion object {
        private lateinit var instance: GuardianApplication
        fun applicationContext(): Context {
            return instance.applicationContext
        }
    }

    /**
     * Built on first access, which happens in setupLifecycleListener after preferences and crash
     * reporting are ready.
     */
    private val lifecycleListener: GuardianLifecycleListener by lazy { GuardianLifecycleListener() }

    override fun onCreate() {
        super.onCreate()

        setupTimber()
        initSharedPreferences()
        setupCrashlytics()
        setupLifecycleListener()
        setupChannels()
        setupRxErrorHandler()
        setupDiskLruCache()
    }

    private fun setupTimber() {}

    private fun setupChannels() {
        // Notification channels exist only from Android 8.0 (API 26); on older versions the whole
        // block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val ids = arrayOf(
                getString(R.string.default_notification_channel_id),
                getString(R.string.alarm_notification_channel_id)
            )

            val uris = arrayOf(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                Uri.parse("android.resource://" + packageName + "/" + R.raw.pulsing_siren)
            )

            val names = arrayOf(
                getString(R.string.notification_channel_push),
                getString(R.string.notification_channel_alarm)
            )

            // Index i pairs the three arrays: 0 is the default push channel with the system
            // notification sound, 1 is the alarm channel with the siren, so the arrays must keep
            // the same length and order.
            for (i in 0..1) {
                val id = ids[i]
                val uri = uris[i]
                val name = names[i]
                // Android fixes a channel's sound and importance once it is created, so changing
                // the URI here has no effect on devices that already have the channel.
                if (manager.getNotificationChannel(id) == null) {
                    val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
                    channel.setSound(uri, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                    manager.createNotificationChannel(channel)
                }
            }
        }
    }

    private fun setupCrashlytics() {
        // What Firebase's init provider does first on a device; a host run starts no providers.
        com.google.firebase.FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    private fun initSharedPreferences() {
        PreferencesHelper.initPreferences(this@GuardianApplication)
    }

    private fun setupLifecycleListener() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)
    }

    private fun setupDiskLruCache() {
        DiskLruImageCache.init(this)
    }

    private fun setupRxErrorHandler() {
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            if (throwable is io.reactivex.rxjava3.exceptions.UndeliverableException) {
                // UndeliverableException wraps an error raised after its subscriber was disposed;
                // only its cause is logged, at debug level.
                Timber.tag("Undeliverable exception").d(throwable.cause.toString())
                // Merely log undeliverable exceptions
            } else {
                // Forward all others to current thread's uncaught exception handler
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), throwable)
            }
        }
    }
}
