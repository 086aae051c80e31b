/*
 * Wraps one nullable string that is read and written under the JSON key "firebase_id".
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirebaseIdRequest(
    @Json(name = "firebase_id")
    var firebaseId: String? = null
)
