/*
 * Shrinks a bitmap and then encodes it to JPEG and decodes it again, so the returned bitmap
 * carries the compression loss of the chosen quality.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

fun Bitmap.compress(sizeRatio: Double, quality: Int): Bitmap {
    // The new dimensions are truncated: a width of 1001 at a ratio of 0.5 gives 500.
    val scaledBitmap = Bitmap.createScaledBitmap(
        this,
        (this.width * sizeRatio).toInt(),
        (this.height * sizeRatio).toInt(), false
    )

    val stream = ByteArrayOutputStream()
    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)

    return BitmapFactory.decodeStream(
        ByteArrayInputStream(
            stream.toByteArray()
        )
    )
}
