/*
 * Channel record exchanged as JSON, where the wire key "channel" fills index, and id may be null
 * and defaults to -1. The @Transient fields are left out by Moshi and keep their defaults.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelModel(
    @Json(name = "id")
    var id: Int? = -1,
    @Json(name = "name")
    var name: String,
    @Json(name = "channel")
    val index: Int,
    @Json(name = "order")
    var order: Int,
    @Transient
    var deviceId: String = "",
    @Transient
    var isVisible: Boolean = true,
    @Transient
    var supportsLightControl: Boolean = false,
    @Transient
    var supportsSirenControl: Boolean = false
) {
    /**
     * Only name and index appear, for example "ChannelModel Front | Index 2".
     */
    override fun toString(): String {
        return "ChannelModel $name | Index $index"
    }
}
