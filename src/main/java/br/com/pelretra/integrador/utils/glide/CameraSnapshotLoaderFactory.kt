/*
 * Glide factory that yields a CameraSnapshotLoader for Camera-to-Bitmap requests. It creates a new
 * stateless loader on each build call and keeps no resources of its own.
 */
package br.com.pelretra.integrador.utils.glide

import android.graphics.Bitmap

import br.com.pelretra.integrador.SDK.Models.Camera

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class CameraSnapshotLoaderFactory : ModelLoaderFactory<Camera, Bitmap> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Camera, Bitmap> {
        return CameraSnapshotLoader()
    }

    /**
     * Nothing is held by the factory, so there is nothing to release here.
     */
    override fun teardown() {}

}
