/*
 * Stores bitmaps as JPEG in a DiskLruCache with one value per entry and hands them back decoded.
 * Every public instance method is synchronized on the instance. I/O failures are caught and turned
 * into a no-op, null or false instead of being thrown.
 */
package br.com.pelretra.integrador.utils.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import br.com.pelretra.integrador.IntegradorApplication
import com.jakewharton.disklrucache.DiskLruCache
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * Camera thumbnails kept on disk (the app's cache dir), keyed by Camera.thumbnailId. One instance
 * for the process, opened on first use.
 */
class DiskLruImageCache private constructor(private val directory: File) {

    companion object {
        private const val CACHE_DIR = "thumbnails"
        /**
         * 20 × 1024 × 1024 = 20,971,520 bytes; the least recently used entries are evicted past
         * this size.
         */
        private const val CACHE_SIZE: Long = 20L * 1024 * 1024
        /**
         * DiskLruCache drops stored entries when this number differs from the one they were
         * written with.
         */
        private const val APP_VERSION = 1
        private const val VALUE_COUNT = 1
        private const val QUALITY = 80

        private var instance: DiskLruImageCache? = null

        @Synchronized
        fun getInstance(): DiskLruImageCache = instance ?: DiskLruImageCache(
            File(IntegradorApplication.applicationContext().cacheDir, CACHE_DIR)
        ).also { instance = it }
    }

    /**
     * Opened as soon as the instance is built; an IOException here escapes getInstance.
     */
    private var diskCache: DiskLruCache = open()

    private fun open() = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, CACHE_SIZE)

    @Synchronized
    fun putBitmap(key: String, bitmap: Bitmap) {
        try {
            // edit returns null while the same key is being edited, and the bitmap is then
            // dropped.
            val editor = diskCache.edit(key) ?: return
            val saved = editor.newOutputStream(0).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            // A failed compress aborts the edit, so no partial entry stays under the key.
            if (saved) {
                editor.commit()
                diskCache.flush()
            } else {
                editor.abort()
            }
        } catch (e: IOException) {
            Timber.tag("DiskLruImageCache").e(e, "could not store $key")
        }
    }

    @Synchronized
    fun getBitmap(key: String?): Bitmap? {
        if (key == null) return null
        return try {
            // The snapshot is closed after decoding; a missing entry gives null.
            diskCache.get(key)?.use { BitmapFactory.decodeStream(it.getInputStream(0)) }
        } catch (e: IOException) {
            Timber.tag("DiskLruImageCache").e(e, "could not read $key")
            null
        }
    }

    @Synchronized
    fun containsKey(key: String?): Boolean {
        if (key == null) return false
        return try {
            diskCache.get(key)?.use { true } ?: false
        } catch (e: IOException) {
            false
        }
    }

    @Synchronized
    fun remove(key: String?) {
        if (key == null) return
        try {
            diskCache.remove(key)
        } catch (e: IOException) {
            Timber.tag("DiskLruImageCache").e(e, "could not remove $key")
        }
    }

    @Synchronized
    fun clearCache() {
        try {
            diskCache.delete()
        } catch (e: IOException) {
            Timber.tag("DiskLruImageCache").e(e, "could not clear the cache")
        }
        // delete closes the cache and removes its files, so a fresh one is opened outside the try,
        // even when delete failed.
        diskCache = open()
    }
}
