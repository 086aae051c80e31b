/*
 * Holds a push notification's title, body, numeric code, device name and model, sound and Android
 * channel id. Gson maps each field to a JSON key, and the class can be written to a Parcel. Every
 * field is nullable and defaults to null, so an instance can be built with no arguments.
 */
package br.com.pelretra.integrador.model

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class Notification (
    @SerializedName ("title")
    @Expose
    var title: String? = null,
    @SerializedName ("body")
    @Expose
    var body: String? = null,
    @SerializedName ("code")
    @Expose
    var code: Int? = null,
    @SerializedName ("mobile_name")
    @Expose
    var mobileName: String? = null,
    @SerializedName ("mobile_model")
    @Expose
    var mobileModel: String? = null,
    @SerializedName ("sound")
    @Expose
    var sound: String? = null,
    @SerializedName ("android_channel_id")
    @Expose
    var androidChannelId: String? = null
): Parcelable {
    /**
     * Lists all seven constructor properties, so a new property needs adding here too.
     */
    override fun toString(): String {
        return "Notification(title=$title, body=$body, code=$code, mobileName=$mobileName, mobileModel=$mobileModel, sound=$sound, androidChannelId=$androidChannelId)"
    }

}
