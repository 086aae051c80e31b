/*
 * Publishes whether the device is online. A BehaviorSubject holds the latest value:
 * startNetworkMonitor seeds it and registers a default network callback that feeds it, and
 * observeInternetConnection hands each caller the held value, then each change, on the main
 * thread. isNetworkConnected and isInWiFi read the system state directly.
 */
package br.com.pelretra.guardianrefactor.utils.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import br.com.pelretra.guardianrefactor.GuardianApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Follows the device's default network: whether it is connected, and whether it is Wi-Fi.
 * startNetworkMonitor registers the system callback once; observers get the current state and
 * each change, on the main thread.
 */
object NetworkConnectionMonitor {

    /**
     * Replays its latest value to each new observer.
     */
    private val connectionSubject = BehaviorSubject.create<Boolean>()
    private var isMonitoring = false

    private val connectivityManager: ConnectivityManager
        get() = GuardianApplication.applicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Synchronized
    fun startNetworkMonitor() {
        // Under @Synchronized a second call returns here, so the callback is registered at most
        // once.
        if (isMonitoring) return
        isMonitoring = true
        connectionSubject.onNext(isNetworkConnected())
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                connectionSubject.onNext(true)
            }

            override fun onLost(network: Network) {
                // Losing one network does not mean being offline, so the state is read again.
                connectionSubject.onNext(isNetworkConnected())
            }
        })
    }

    fun observeInternetConnection(onChanged: (Boolean) -> Unit): Disposable {
        // Seeds the subject when the monitor has not been started, so a first observer still gets
        // a value.
        if (!connectionSubject.hasValue()) connectionSubject.onNext(isNetworkConnected())
        // Repeats are dropped, so a true from onAvailable after a true seed is not delivered
        // twice.
        return connectionSubject
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onChanged(it) }
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean =
        connectivityManager.activeNetworkInfo?.isConnected == true

    @Suppress("DEPRECATION")
    fun isInWiFi(): Boolean =
        connectivityManager.activeNetworkInfo?.let {
            // True only for a connected Wi-Fi network; no active network gives false.
            it.isConnected && it.type == ConnectivityManager.TYPE_WIFI
        } == true
}
