package br.com.pelretra.integrador.utils.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import br.com.pelretra.integrador.IntegradorApplication

import com.jakewharton.disklrucache.DiskLruCache

import java.io.File
import java.security.MessageDigest

/**
 * Camera thumbnails on disk (the app's cache dir, "thumbnails"), keyed by the camera's thumbnail id.
 */
class DiskLruImageCache private constructor(private val directory: File) {

    private var cache: DiskLruCache = open()

    private fun open(): DiskLruCache = DiskLruCache.open(directory, 1, 1, MAX_SIZE)

    // DiskLruCache keys allow only [a-z0-9_-], so the id is hashed.
    private fun key(id: String): String =
        MessageDigest.getInstance("MD5").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }

    @Synchronized
    fun putBitmap(id: String, bitmap: Bitmap) {
        val editor = cache.edit(key(id)) ?: return
        try {
            editor.newOutputStream(0).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            editor.commit()
        } catch (e: Exception) {
            editor.abort()
        }
        cache.flush()
    }

    @Synchronized
    fun getBitmap(id: String?): Bitmap? {
        if (id == null) return null
        val snapshot = cache.get(key(id)) ?: return null
        return snapshot.use { BitmapFactory.decodeStream(it.getInputStream(0)) }
    }

    @Synchronized
    fun containsKey(id: String?): Boolean {
        if (id == null) return false
        return cache.get(key(id))?.use { true } ?: false
    }

    @Synchronized
    fun remove(id: String?) {
        if (id != null) cache.remove(key(id))
    }

    @Synchronized
    fun clearCache() {
        cache.delete()
        cache = open()
    }

    companion object {
        private const val MAX_SIZE = 10L * 1024 * 1024
        private var instance: DiskLruImageCache? = null

        @Synchronized
        fun getInstance(): DiskLruImageCache = instance ?: DiskLruImageCache(
            File(IntegradorApplication.applicationContext().cacheDir, "thumbnails")
        ).also { instance = it }
    }
}
