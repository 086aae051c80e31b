package br.com.pelretra.guardianrefactor.utils.storage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import br.com.pelretra.guardianrefactor.utils.models.SectorEventTriple
import br.com.pelretra.guardianrefactor.utils.storage.exceptions.CacheException
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import com.jakewharton.disklrucache.DiskLruCache
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

object DiskLruImageCache {
    private const val DISK_CACHE_SIZE = 1024L * 1024 * 256 // 256MB
    private const val APP_VERSION = 2 // versão para ser usada ao atualizar o disk cache
    private const val VALUE_COUNT = 1
    private const val STREAM_INDEX = 0
    private const val COMPRESS_MAX_QUALITY = 100
    private const val IO_BUFFER_SIZE = 8192
    private const val TAG = "THUMBNAILS_CACHE"
    private const val ALARM_EVENT_PREFIX = "alarm_event"

    private val COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG

    private lateinit var cachePath: String
    private lateinit var diskCache: DiskLruCache

    fun getEmptyBitmap(): Bitmap {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
    }

    fun init(context: Context) {
        cachePath = context.cacheDir.absolutePath

        // init must run before any other call, or the lateinit fields throw. A changed APP_VERSION
        // makes the library discard entries written under the old one.
        diskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE)
    }

    fun getBitmapForChannel(channelPair: ChannelPair): Single<Bitmap> {
        return getBitmap(getKeyForChannelPair(channelPair))
    }

    fun getBitmapForAlarmSectorEvent(event: SectorEventTriple): Single<Bitmap> {
        return getBitmap(getKeyForAlarmSectorEvent(event))
    }

    fun putBitmapForChannel(channelPair: ChannelPair, image: Bitmap): Boolean {
        return putBitmap(getKeyForChannelPair(channelPair), image, COMPRESS_MAX_QUALITY)
    }

    fun putBitmapForAlarmSectorEvent(event: SectorEventTriple, image: Bitmap): Boolean {
        return putBitmap(getKeyForAlarmSectorEvent(event), image, COMPRESS_MAX_QUALITY)
    }

    @Throws(CacheException::class)
    fun createEmptyBitmapForChannel(channelPair: ChannelPair): String {
        val bitmap = getEmptyBitmap()
        if (putBitmap(getKeyForChannelPair(channelPair), bitmap, COMPRESS_MAX_QUALITY)) {
            // DiskLruCache stores value index 0 of a key in a file named "<key>.0" inside the
            // cache directory, so this path points at the committed image file.
            return diskCacheDir.absolutePath + File.separator + getKeyForChannelPair(channelPair) + ".0"
        }

        throw CacheException("Error on create bitmap")
    }

    fun removeVideoDeviceImagesInCache(deviceId: String, channels: List<Int>) {
        val keys = channels.map { channel -> getKeyForChannelPair(ChannelPair(deviceId, channel)) }
        keys.forEach { key ->
            try {
                // An IOException on one key is logged and the remaining keys are still removed.
                diskCache.remove(key)
            } catch (e: IOException) {
                Timber.tag(TAG).e(e)
            }
        }
    }

    /**
     * Directory where the disk cache is stored
     */
    private val diskCacheDir: File
        get() = File(cachePath, "thumbnails")

    /**
     * Get one saved bitmap from application disk cache
     *
     * @param key Bitmap key
     * @return Single with Bitmap, if found it. If bitmap not found, then the Single are resolved to an error with FileNotFoundException.
     */
    private fun getBitmap(key: String): Single<Bitmap> {
        val source = SingleOnSubscribe<Bitmap> { emitter ->
            var snapshot: DiskLruCache.Snapshot? = null
            var bitmap: Bitmap? = null
            try {
                // Returns null when the key has no committed value.
                snapshot = diskCache.get(key)
                if (snapshot == null) {
                    // Emitting is skipped once the subscriber has disposed.
                    if (!emitter.isDisposed) {
                        emitter.onError(FileNotFoundException("Bitmap not found"))
                    }
                    return@SingleOnSubscribe
                }
                val `in` = snapshot.getInputStream(STREAM_INDEX)
                if (`in` != null) {
                    val buffIn = BufferedInputStream(`in`, IO_BUFFER_SIZE)
                    // decodeStream returns null for data it cannot decode, which is reported below
                    // as "not found".
                    bitmap = BitmapFactory.decodeStream(buffIn)
                }
                // The bitmap is fully decoded before close, so releasing the snapshot's streams
                // here is fine.
                snapshot.close()
            } catch (e: IOException) {
                Timber.tag(TAG).e(e)
                snapshot?.close()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                snapshot?.close()
            }
            if (bitmap != null) {
                if (!emitter.isDisposed) {
                    emitter.onSuccess(bitmap)
                }
            } else {
                if (!emitter.isDisposed) {
                    emitter.onError(FileNotFoundException("Bitmap not found"))
                }
            }
        }

        // Disk reads run on the io scheduler, and results arrive on the main thread.
        return Single.create(source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Save one bitmap to the application disk cache
     *
     * @param key Bitmap key
     * @param image Bitmap
     * @return creation status
     */
    private fun putBitmap(key: String, image: Bitmap, quality: Int = COMPRESS_MAX_QUALITY): Boolean {
        var editor: DiskLruCache.Editor? = null
        try {
            editor = diskCache.edit(key)
            // edit returns null while another editor is open for the same key. That save is then
            // reported as failed, not retried.
            if (editor == null) { //Key being edited by other editor
                return false
            }
            // On failure, abort discards the partial file, so readers never see a half-written
            // image.
            return if (writeBitmapToFile(image, editor, quality)) {
                diskCache.flush()
                editor.commit()
                true
            } else {
                editor.abort()
                false
            }
        } catch (e: IOException) {
            if (editor != null) {
                try {
                    editor.abort()
                } catch (ignored: IOException) {
                    Timber.tag(TAG).e(e)
                }
            }
            return false
        }
    }

    /**
     * @param image Bitmap to write to file
     * @param editor Cache editor whose output stream receives the bitmap
     * @return Status of writing to the file
     *
     * @throws IOException if stream closing fails
     */
    @Throws(IOException::class)
    private fun writeBitmapToFile(image: Bitmap, editor: DiskLruCache.Editor, quality: Int): Boolean {
        // use closes the stream even when compress fails. A close failure becomes an IOException
        // that putBitmap turns into abort and false.
        BufferedOutputStream(editor.newOutputStream(STREAM_INDEX), IO_BUFFER_SIZE)
            .use { out ->
                return image.compress(COMPRESS_FORMAT, quality, out)
            }
    }

    /**
     * Convert the identifiers of the selected sector element and sector id to form a unique id
     *
     * @param alarmSectorEvent Trio with the ID of the alarm device, the index of the event and the index of its picture
     * @return Thumbnail name of the alarm in the sector of the camera
     */
    private fun getKeyForAlarmSectorEvent(alarmSectorEvent: SectorEventTriple): String {
        val (alarmId, eventId, pictureIndex) = alarmSectorEvent

        // For example, alarm 7, event 4 and picture 9 give "alarm_event_7_4_9".
        return "${ALARM_EVENT_PREFIX}_${alarmId}_${eventId}_$pictureIndex"
    }

    /**
     * Convert the identifiers of the selected channel to form a unique id based on the camera
     *
     * @param channelPair Video Device ID and device available channel
     * @return Thumbnail name on device channel
     */
    private fun getKeyForChannelPair(channelPair: ChannelPair): String {
        // DiskLruCache only accepts keys of lowercase letters, digits, '_' and '-'. For example,
        // device "AB12" with channel 3 gives "ab12_3".
        // A device added by IP has the id "ip:port", whose '.' and ':' become '_'.
        return "${channelPair.deviceId}_${channelPair.channelIndex}".lowercase().replace(Regex("[^a-z0-9_-]"), "_")
    }
}
