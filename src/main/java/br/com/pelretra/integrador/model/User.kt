/*
 * User profile mapped to JSON by Gson, with string fields and a GenderType enum for gender.
 */
package br.com.pelretra.integrador.model

import br.com.pelretra.integrador.utils.enums.GenderType

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("date_of_birth")
    @Expose
    var dateOfBirth: String? = null

    @SerializedName("firebase_id")
    @Expose
    var firebaseId: String? = null

    @SerializedName("gender")
    @Expose
    var gender: GenderType? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("profile_picture")
    @Expose
    var profilePicture: String? = null

    /**
     * Only email is non-nullable, so a User built by its constructor always has one.
     */
    @SerializedName("email")
    @Expose
    var email: String = ""
}
