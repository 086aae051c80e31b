/*
 * Carries optional face-search criteria, a similarity value and five attribute enums, and parcels
 * them by hand. writeToParcel emits each field in declaration order as a presence flag followed by
 * the value. CREATOR reads them back in the same order, so both sides must change together.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcel
import android.os.Parcelable

import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters

data class FaceEventFiltersModel(
    var similarity:     Int? = null,
    var gender:         FaceEventFilters.Gender? = null,
    var age:            FaceEventFilters.Age? = null,
    var beard:          FaceEventFilters.Beard? = null,
    var glasses:        FaceEventFilters.Glasses? = null,
    var mask:           FaceEventFilters.Mask? = null
) : Parcelable {

    // Each value is preceded by a 0/1 flag telling whether it is present
    override fun writeToParcel(dest: Parcel, flags: Int) {
        similarity.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }
        // The enum serializes itself, and createFromParcel reads that back as one string passed to
        // valueOf, so the enum must write exactly its name.
        gender.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
        age.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
        beard.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
        glasses.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
        // Example: similarity 80, gender set and the rest null gives 1, 80, 1, the gender string,
        // then four 0 flags.
        mask.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion compiles to the static CREATOR field that Android's
     * Parcelable machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<FaceEventFiltersModel> {
        /**
         * Arguments are evaluated left to right, so each flag read comes just before its value
         * read, and a 0 flag skips the value entirely.
         */
        override fun createFromParcel(parcel: Parcel) = FaceEventFiltersModel(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else FaceEventFilters.Gender.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else FaceEventFilters.Age.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else FaceEventFilters.Beard.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else FaceEventFilters.Glasses.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else FaceEventFilters.Mask.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<FaceEventFiltersModel?> {
            return arrayOfNulls(size)
        }
    }
}
