/*
 * Body for updatePassword, written as current_password and new_password; both are mutable and
 * start as null, so they can be set after construction.
 */
package br.com.pelretra.integrador.utils.apis.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePasswordRequest(
        @Expose
        @SerializedName("current_password")
        var currentPassword: String? = null,
        @Expose
        @SerializedName("new_password")
        var newPassword: String? = null
)
