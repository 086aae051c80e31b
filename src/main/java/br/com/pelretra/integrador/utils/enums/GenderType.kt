/*
 * Maps genders to their serialized names, string resources and list positions, with gendersArray
 * fixing the order used for positions.
 */
package br.com.pelretra.integrador.utils.enums

import androidx.annotation.StringRes
import br.com.pelretra.integrador.R

import com.google.gson.annotations.SerializedName

enum class GenderType {
    @SerializedName("None")
    NONE,

    @SerializedName("Male")
    MALE,

    @SerializedName("Female")
    FEMALE,

    @SerializedName("Other")
    OTHER;

    /**
     * Rebuilds the serialized form from the constant name, for example "FEMALE" becomes "female"
     * and then "Female", matching the SerializedName value.
     */
    val code: String
        get() = toString().lowercase().capitalize()

    @get:StringRes
    val nameResource: Int
        get() = when (this) {
            NONE -> R.string.gender_none
            MALE -> R.string.gender_male
            FEMALE -> R.string.gender_female
            OTHER -> R.string.gender_other
        }

    /**
     * Gives the index in gendersArray, so NONE is 0 and OTHER is 3; that list builds a new
     * ArrayList on every access.
     */
    val position: Int
        get() = gendersArray.indexOf(this)

    companion object {
        val gendersArray: ArrayList<GenderType>
            get() = arrayListOf(NONE, MALE, FEMALE, OTHER)
    }
}
