/*
 * Provides two shared streams that report whether the device is online, one for general internet
 * access and one for whether a socket to the cloud host can be opened. Both stay null until
 * initConnectionHelper runs, so it must be called before either getter is read. Both check on the
 * IO scheduler and deliver results on the Android main thread.
 */
package br.com.pelretra.integrador.utils.helpers

import br.com.pelretra.integrador.utils.constants.ApiConstants

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.SocketInternetObservingStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ConnectionHelper {
    private var connectionObservable: Observable<Boolean>? = null
    private var alarmCloudObservable: Observable<Boolean>? = null

    fun initConnectionHelper() {
        // share() lets every subscriber use one upstream probe instead of starting a new one per
        // subscriber.
        connectionObservable = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .share()

        // The port comes from the integrador.cloud.port system property and is 80 when that is
        // unset or not a number. distinctUntilChanged passes on only changes, so probe results
        // true, true, false reach subscribers as true, false.
        alarmCloudObservable = ReactiveNetwork.observeInternetConnectivity(InternetObservingSettings.builder()
                .strategy(SocketInternetObservingStrategy()).host(ApiConstants.PELRETRA_CLOUD_URL)
                .port(Integer.getInteger("integrador.cloud.port", 80)).build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .share()
    }

    val internetConnection get() = connectionObservable

    val cloudConnection get() = alarmCloudObservable
}
