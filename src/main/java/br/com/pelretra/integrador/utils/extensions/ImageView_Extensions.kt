/*
 * Extensions that load a Camera snapshot into an ImageView through Glide, or clear it. Both first
 * paint the view black. loadSnapshot hands the Camera to Glide as the model, so Glide needs a
 * ModelLoader for Camera. It reports success or failure through an optional callback and returns
 * the Glide target so the caller can manage the request. The private drawableToBitmap helper turns
 * any Drawable into a Bitmap by drawing it onto a fresh canvas.
 */
package br.com.pelretra.integrador.utils.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.glide.GlideApp

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget

fun ImageView.loadSnapshot(camera: Camera?, loadFinishedCallback: ((succeded: Boolean) -> Unit)? = null): ViewTarget<ImageView, Drawable> {
    // Blanking the view first keeps a previous snapshot from showing while the new one loads.
    setBackgroundResource(R.color.black)
    setImageResource(R.color.black)
    return GlideApp.with(this)
        .load(camera)
        .downsample(DownsampleStrategy.CENTER_INSIDE)
        .error(R.drawable.img_no_camera)
        .listener(object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                loadFinishedCallback?.invoke(true)
                // Returning false lets Glide go on and set the loaded drawable into the view.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                loadFinishedCallback?.invoke(false)
                // Returning false lets Glide show the img_no_camera error drawable after the
                // callback runs.
                return false
            }
        })
        .into(this)
}

fun ImageView.clearSnapshot() {
    setBackgroundResource(R.color.black)
    setImageResource(R.color.black)
    // Clearing cancels any pending request for this view and releases its resource, so a late
    // result cannot overwrite the black image.
    GlideApp.with(this).clear(this)
}

private fun ImageView.drawableToBitmap(drawable: Drawable): Bitmap {
    // A bitmap-backed drawable already holds its pixels, so that bitmap is returned without
    // copying.
    if (drawable is BitmapDrawable && drawable.bitmap != null) {
        return drawable.bitmap
    }

    // Drawables with no intrinsic size, such as a plain colour, report -1 and get a 1x1 bitmap
    // instead.
    val bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
    } else {
        Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    }

    val canvas = Canvas(bitmap)
    // The bounds are set to the bitmap's size so the drawable fills the whole canvas.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}
