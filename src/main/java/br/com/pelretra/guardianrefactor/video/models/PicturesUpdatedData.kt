/*
 * Carries a map from integer keys to sets of integers across Android Parcels. writeToParcel
 * flattens it into plain ints, and createFromParcel rebuilds it by reading the same ints in the
 * same order.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcel
import android.os.Parcelable

data class PicturesUpdatedData(val data: Map<Int, Set<Int>>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // Layout: entry count, then per entry the key, the set size and the set's elements;
            // createFromParcel depends on exactly this sequence.
            writeInt(data.size)
            for ((k, set) in data) {
                writeInt(k)
                writeInt(set.size)
                for (v in set) {
                    writeInt(v)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<PicturesUpdatedData> {

        override fun createFromParcel(parcel: Parcel): PicturesUpdatedData {
            val sz = parcel.readInt()
            // Linked collections keep entries in the order they were written, so the source map's
            // iteration order survives the round trip; an empty map writes only the count 0.
            return LinkedHashMap<Int, Set<Int>>(sz).also { data ->
                (0 until sz).forEach { _ ->
                    val key = parcel.readInt()
                    val those = parcel.readInt().let { ofThose ->
                        LinkedHashSet<Int>(ofThose).also { ids ->
                            for (x in 0 until ofThose) {
                                ids.add(parcel.readInt())
                            }
                        }
                    }
                    data[key] = those;
                }
            }.let {
                PicturesUpdatedData(it)
            }
        }

        override fun newArray(size: Int): Array<PicturesUpdatedData?> {
            return arrayOfNulls(size)
        }
    }
}
