/*
 * Body for updateFirebaseId, which PATCHes the same profile path as ProfileRequest but sends a
 * firebase id instead of a name.
 */
package br.com.pelretra.integrador.utils.apis.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateFirebaseIdRequest(
        @Expose
        @SerializedName("firebase_id")
        var firebaseId: String? = null,
        @Expose
        @SerializedName("mobile_id")
        var mobileId: String? = null
)
