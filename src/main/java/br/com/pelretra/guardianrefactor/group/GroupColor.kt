/*
 * Lists the fixed group colors, each tied to a color resource and a name string resource. Colors
 * map to and from "#"-prefixed hex strings by resolving the resource through the application
 * context. Parceling sends only the constant's name, and Creator turns it back into the same
 * constant.
 */
package br.com.pelretra.guardianrefactor.group

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R

// Keeps the RGB part of a color and drops its alpha channel
private const val RGB_MASK = 16777215

enum class GroupColor(@ColorRes val colorRes: Int, @StringRes val nameRes: Int) : Parcelable {
    BLUE(R.color.aqua_blue, R.string.blue),

    YELLOW(R.color.yellow, R.string.yellow),

    AQUA(R.color.aqua, R.string.aqua),

    PURPLE(R.color.purple, R.string.purple),

    GREEN(R.color.green, R.string.green),

    BROWN(R.color.brown, R.string.brown),

    RED(R.color.group_red, R.string.red),

    ORANGE(R.color.orange, R.string.orange),

    PINK(R.color.pink, R.string.pink),

    INDIGO(R.color.indigo, R.string.indigo),

    UNKNOWN(R.color.transparent, R.string.unknown);

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    /**
     * Integer.toHexString gives lowercase digits with no leading zeros. For example, a resolved
     * color 0xFF00FF00 masks to 0x00FF00 and returns "#ff00".
     */
    fun getHexColor(): String {
        val colorString = Integer.toHexString(ContextCompat.getColor(GuardianApplication.applicationContext(), colorRes)
                and RGB_MASK)
        return "#$colorString"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupColor> = Creator()

        /**
         * Resolves every constant's color on each call and compares exact strings, so letter case
         * and digit count matter. It returns null when no constant matches.
         */
        fun fromHexColor(hexColor: String): GroupColor? {
            return values().firstOrNull { hexColor == it.getHexColor() }
        }
    }

    class Creator : Parcelable.Creator<GroupColor> {
        override fun createFromParcel(parcel: Parcel): GroupColor {
            // valueOf throws IllegalArgumentException for a name that is not one of the constants.
            return GroupColor.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GroupColor?> {
            return arrayOfNulls(size)
        }
    }

}
