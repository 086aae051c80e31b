/*
 * Defines the contract for parcelable face attribute types: a bottom-sheet icon pair and title, a
 * chip icon, a chip group title and an integer value.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import android.os.Parcelable

interface FaceAttributes : Parcelable {
    fun getBottomSheetIconResource(): Pair<Int, Int>
    fun getBottomSheetTitle(): Int
    fun getChipIconResource(): Int
    fun getChipGroupTitle(): Int
    fun getEnumValue(): Int
    override fun toString(): String
}
