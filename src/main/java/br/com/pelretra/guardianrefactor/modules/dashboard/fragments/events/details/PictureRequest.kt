/*
 * Sealed states for fetching a picture: loading, a loaded bitmap, a first-load error, or a reload
 * error that keeps the earlier bitmap.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details

import android.graphics.Bitmap

sealed class PictureRequest {

    object PictureLoading: PictureRequest()

    class PictureLoaded(val image: Bitmap): PictureRequest()

    class PictureRequestError(val errorMessage: Int): PictureRequest()

    class PictureReloadError(val previousImage: Bitmap, val errorMessage: Int): PictureRequest()
}
