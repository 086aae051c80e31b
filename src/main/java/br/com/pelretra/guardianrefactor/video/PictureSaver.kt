package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap
import android.net.Uri

import br.com.pelretra.guardianrefactor.utils.storage.FileManager

import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Saves the captured bitmap to a file and emits its URI on the supplied
 * emitter, if there is one and it is not disposed.
 * Used by getPicture().
 */
internal class PictureSaver(
    private val channel: ChannelStream,
    private val emitter: SingleEmitter<Any>?
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // The file is created even when no live emitter remains, so the picture is saved either
        // way.
        val uriPath: Uri = FileManager.createFile(channel, bitmap)
        if (emitter != null && !emitter.isDisposed) {
            emitter.onSuccess(uriPath)
        }
    }
}
