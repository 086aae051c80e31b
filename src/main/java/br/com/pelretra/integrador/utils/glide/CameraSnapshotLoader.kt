/*
 * Maps a Camera model to Glide load data backed by CameraSnapshotDataFetcher. The cache key joins
 * the camera's string form with the current date in backend format, so requests made at different
 * times, as that format renders them, get separate keys.
 */
package br.com.pelretra.integrador.utils.glide

import android.graphics.Bitmap

import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.getBackendFormat

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey

import java.util.Date

class CameraSnapshotLoader : ModelLoader<Camera, Bitmap> {
    /**
     * Width, height and options are ignored; the fetcher always requests the full snapshot.
     */
    override fun buildLoadData(model: Camera, width: Int, height: Int, options: Options): ModelLoader.LoadData<Bitmap>? {
        return ModelLoader.LoadData<Bitmap>(ObjectKey("$model- ${Date().getBackendFormat()}"), CameraSnapshotDataFetcher(model))
    }

    /**
     * Every Camera is accepted, so this loader takes all Camera models given to it.
     */
    override fun handles(model: Camera): Boolean {
        return true
    }

}
