/*
 * Lists place categories, each with a numeric id, a list position, two background drawables and a
 * name resource. fromId and fromPosition turn ids or positions back into entries and give null for
 * anything they do not cover. Ids and positions follow different orders, so the two lookups must
 * not be mixed up.
 */
package br.com.pelretra.integrador.utils.enums

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import br.com.pelretra.integrador.R

enum class PlaceType {
    HOME, OFFICE, BEACH, FARM, OTHERS;

    /**
     * Ids do not follow declaration order: HOME 1, BEACH 2, FARM 3, OFFICE 4, OTHERS 5.
     */
    val id
        get() = when(this) {
            HOME -> 1
            OFFICE -> 4
            BEACH -> 2
            FARM -> 3
            OTHERS -> 5
        }

    companion object {
        /**
         * Accepts null, which matches no id and returns null, as does any value outside 1..5;
         * fromId(4) gives OFFICE.
         */
        fun fromId(id: Int?) =
            when(id) {
                HOME.id -> HOME
                OFFICE.id -> OFFICE
                BEACH.id -> BEACH
                FARM.id -> FARM
                OTHERS.id -> OTHERS
                else -> null
            }

        /**
         * Positions follow declaration order, so position 1 is OFFICE even though OFFICE has id 4.
         */
        fun fromPosition(position: Int) =
            when(position) {
                0 -> HOME
                1 -> OFFICE
                2 -> BEACH
                3 -> FARM
                4 -> OTHERS
                else -> null
            }
    }

    @get:DrawableRes
    val imageResource: Int
        get() = when(this) {
            HOME -> R.drawable.bg_residence
            OFFICE -> R.drawable.bg_office
            BEACH -> R.drawable.bg_beach
            FARM -> R.drawable.bg_site
            OTHERS -> R.drawable.bg_others_white
        }

    /**
     * Returns the green drawable for each place, where imageResource returns a different drawable
     * set.
     */
    @get:DrawableRes
    val collapsingImageResource: Int
        get() = when(this) {
            HOME -> R.drawable.bg_residence_green
            OFFICE -> R.drawable.bg_office_green
            BEACH -> R.drawable.bg_beach_green
            FARM -> R.drawable.bg_site_green
            OTHERS -> R.drawable.bg_others_green
        }

    @get:StringRes
    val categoryNameResource: Int
        get() = when(this) {
            HOME -> R.string.home
            OFFICE -> R.string.office
            BEACH -> R.string.beach
            FARM -> R.string.farm
            OTHERS -> R.string.others
        }
}
