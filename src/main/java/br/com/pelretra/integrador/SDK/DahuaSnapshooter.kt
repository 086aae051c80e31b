/*
 * Takes camera snapshots through the native NetSDK and delivers each picture as a decoded Bitmap
 * on an Rx Observable. One SnapRevCallback is registered with the SDK when the companion is
 * initialized. It pushes every received picture, tagged with its command id, into a single shared
 * PublishSubject. Each snapshot() call draws a fresh id, sends the request when subscribed, and
 * listens on the shared subject for the reply bearing that id, so concurrent requests do not
 * receive each other's images.
 */
package br.com.pelretra.integrador.SDK

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.NetSDKError
import com.company.NetSDK.CB_fSnapRev
import com.company.NetSDK.INetSDK
import com.company.NetSDK.SNAP_PARAMS
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class DahuaSnapshooter(val loginID: Long, var channel: Int) {

    companion object {
        private var bitmapId = 0
        const val TAG = "DahuaSnapshooter"
        const val THUMBNAIL_TIMEOUT = 15

        /**
         * Synchronized on the companion, so concurrent callers never get the same id. Ids start at
         * 0 and rise by one per call; for example, the third request of the process gets 2.
         */
        fun getUniqueId(): Int {
            var id: Int
            synchronized(this) {
                id = bitmapId++
            }
            return id
        }

        /**
         * Shared by all instances; a subscriber sees only pictures that arrive after it
         * subscribes.
         */
        val publisher = PublishSubject.create<Pair<Int, Bitmap?>>()
        val callback = SnapRevCallback(publisher)

        init {
            // Runs once per process when the class is initialized, before any snapshot request can
            // be sent.
            INetSDK.SetSnapRevCallBack(callback)
        }

    }

    constructor(loginID: Long, camera: Camera) : this(loginID, camera.channel.toInt())


    fun snapshot(): Observable<Bitmap>? {
        // The id is fixed when snapshot() is called, so resubscribing to the same Observable sends
        // a new request with the same id.
        val cmdId = getUniqueId()
        // The request is sent on each subscription. Timeout sits after the filter, so only the reply
        // for this id counts within the 15 s window. A null bitmap becomes an error.
        return publisher
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                Timber.tag(TAG).d("snapshot() called for channel:$channel loginId:$loginID cmdId:$cmdId")
                val param = SNAP_PARAMS()
                param.Channel = channel;
                param.Quality = 1;
                param.ImageSize = 0;
                param.mode = 0;
                // The filter below compares the callback's commandID with this serial, which is
                // how a reply is matched to this request.
                param.CmdSerial = cmdId;

                // A rejected request is only logged. No reply arrives, so the subscriber gets a
                // TimeoutException after 15 seconds.
                if (!INetSDK.SnapPictureEx(loginID, param)) {
                    val lastError = DahuaSDK.lastError()
                    Timber.tag(TAG).e("SNAPSHOT ERROR $channel - lastError: $lastError (${NetSDKError.from(lastError)})")
                } else {
                    Timber.tag(TAG).d("SNAPSHOT SUCCESS FOR channel $channel - $loginID")
                }

            }
            .filter{ it.first == cmdId }
            .take(1)
            .timeout(THUMBNAIL_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .map { it.second ?: throw Exception("Invalid bitmap") }
    }

    class SnapRevCallback(val publisher: PublishSubject<Pair<Int, Bitmap?>>) : CB_fSnapRev {
        /**
         * Every branch publishes a pair for commandID, so the waiting subscriber ends promptly
         * instead of waiting for the timeout.
         */
        override fun invoke(loginId: Long, bytes: ByteArray?, pictureSize: Int, encodeType: Int, commandID: Int) {
            try {
                if (bytes != null && bytes.isNotEmpty()) {
                    Timber.tag(TAG)
                        .d("VALID BITMAP commandID:$commandID encodeType:$encodeType pictureSize:$pictureSize loginID:$loginId")
                    // decodeByteArray returns null for bytes it cannot decode, and snapshot()
                    // turns that null into an "Invalid bitmap" error.
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    publisher.onNext(Pair(commandID, bitmap))
                } else {
                    Timber.tag(TAG).e(
                        "INVALID BITMAP commandID:$commandID encodeType:$encodeType pictureSize:$pictureSize loginID:$loginId"
                    )
                    publisher.onNext(Pair(commandID, null))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                Timber.tag(TAG).e(e, "Error!")
                // Exceptions are not rethrown into the native caller; a null bitmap is published
                // instead.
                publisher.onNext(Pair(commandID, null))
            }
        }
    }

}
