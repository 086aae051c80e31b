/*
 * Pairs a camera id with its position, mapped by Gson to id and order.
 */
package br.com.pelretra.integrador.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CameraOrdering (

    @Expose
    @SerializedName("id")
    var id: Int? = null,

    @Expose
    @SerializedName("order")
    var order: Int? = null
)
