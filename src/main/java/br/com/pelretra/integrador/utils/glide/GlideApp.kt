package br.com.pelretra.integrador.utils.glide

import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The entry point Glide's annotation processor generates next to the app's @GlideModule: requests
 * start from Glide, whose registry the module fills in through
 * com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
object GlideApp {

    @JvmStatic
    fun with(view: View): RequestManager = Glide.with(view)
}
