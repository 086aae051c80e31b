/*
 * Supplies Glide with a Camera snapshot Bitmap. loadData connects to the camera's device through
 * DahuaSDK on the IO scheduler and checks that the channel has a camera. It then takes the
 * snapshot with the connection's login id and hands the result or error to Glide's callback on the
 * main thread. The running subscription is kept in disposable, which cancel and cleanup dispose.
 */
package br.com.pelretra.integrador.utils.glide

import android.graphics.Bitmap

import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.DahuaSnapshooter
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.model.hasCamera

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CameraSnapshotDataFetcher(val camera: Camera): DataFetcher<Bitmap> {
    /**
     * Holds the in-flight subscription so that a new load, cancel or cleanup can stop it.
     */
    var disposable: Disposable? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        synchronized(this) {
            // A still-running earlier load is disposed before a new one starts, so one fetcher
            // never delivers twice.
            disposable?.dispose()
            disposable = DahuaSDK.getOrConnect(camera.device)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // When the camera carries no channel state, the state is taken from the equal
                    // camera in the connected device's camera list.
                    val channelState = camera.channelState ?: it.device.cameras.firstOrNull { it == camera }?.channelState
                    if (channelState.hasCamera()) DahuaSnapshooter(it.loginId, camera).snapshot()
                    else Observable.error(Throwable("Canal sem camera"))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback.onDataReady(it)
                }, {
                    // Glide's failure callback needs an Exception, so any other Throwable is
                    // wrapped in one.
                    callback.onLoadFailed(it as? Exception ?: Exception(it))
                })
        }
    }

    override fun cleanup() {
        disposable?.dispose()
        disposable = null
    }

    override fun cancel() {
        disposable?.dispose()
        disposable = null
    }

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }
}
