package br.com.pelretra.guardianrefactor.modules.gps.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Model to hold the GPS info
 *
 * @property longitude The stored longitude
 * @property latitude The stored latitude
 * @property height The stored height
 * @property speed The stored speed
 * @property antennaState The antenna state
 */
data class GpsInfo(
    val longitude: Double,
    val latitude: Double,
    val height: Double,
    val speed: Double,
    val antennaState: Boolean
) :
    Parcelable {
  /**
   * Field order must match writeToParcel exactly. A Parcel carries no field names, so swapping two
   * doubles silently mixes their values.
   */
  constructor(parcel: Parcel) : this(
      parcel.readDouble(),
      parcel.readDouble(),
      parcel.readDouble(),
      parcel.readDouble(),
      parcel.readInt() != 0
  )
  
  override fun writeToParcel(
      parcel: Parcel,
      flags: Int
  ) {
    parcel.writeDouble(longitude)
    parcel.writeDouble(latitude)
    parcel.writeDouble(height)
    parcel.writeDouble(speed)
    // Stored as an int; any nonzero value reads back as true.
    parcel.writeInt(if (antennaState) 1 else 0)
  }
  
  override fun describeContents(): Int {
    return 0
  }
  
  companion object CREATOR : Parcelable.Creator<GpsInfo> {
    override fun createFromParcel(parcel: Parcel): GpsInfo {
      return GpsInfo(parcel)
    }
    
    override fun newArray(size: Int): Array<GpsInfo?> {
      return arrayOfNulls(size)
    }
  }
}
