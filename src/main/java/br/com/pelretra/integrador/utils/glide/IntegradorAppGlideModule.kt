package br.com.pelretra.integrador.utils.glide

import android.content.Context
import android.graphics.Bitmap

import br.com.pelretra.integrador.SDK.Models.Camera

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module: a Camera model loads as the camera's current snapshot
 * (CameraSnapshotLoaderFactory → DahuaSnapshooter).
 */
@GlideModule
class IntegradorAppGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(Camera::class.java, Bitmap::class.java, CameraSnapshotLoaderFactory())
    }

    override fun isManifestParsingEnabled(): Boolean = false
}
