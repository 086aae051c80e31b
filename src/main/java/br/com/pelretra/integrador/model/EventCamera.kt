/*
 * Holds a camera record that Gson reads from the keys in its annotations, and is parcelable so it
 * can pass between Android components. It converts itself into an SDK Camera tied to a given video
 * device.
 */
package br.com.pelretra.integrador.model

import android.annotation.SuppressLint
import android.os.Parcelable

import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class EventCamera (
    @Expose
    @SerializedName("id")
    var id: Int?,

    @Expose
    @SerializedName("name")
    var name: String?,

    @Expose
    @SerializedName("channel")
    var channel: Long?,

    @Expose
    @SerializedName("url_thumbnail")
    var urlThumbnail: String?
): Parcelable {

    fun toCamera(videoDevice: VideoDevice): Camera? {
        // Yields null unless both name and channel are set, while id may stay null; the !! is
        // needed because mutable properties are not smart-cast after the check.
        return if (name != null && channel != null)
            Camera(name!!, channel!!, device = videoDevice, id = id)
        else null
    }

    override fun toString(): String {
        return "EventCamera(id=$id, name=$name, channel=$channel, urlThumbnail=$urlThumbnail)"
    }
}
