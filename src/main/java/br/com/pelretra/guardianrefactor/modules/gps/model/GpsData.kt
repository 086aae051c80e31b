/*
 * Pairs a device id with optional raw GpsInfo and turns the raw values into display values. It is
 * parcelled as the id, then a presence flag, then the nested info.
 */
package br.com.pelretra.guardianrefactor.modules.gps.model

import android.os.Parcel
import android.os.Parcelable
import java.math.RoundingMode
import java.text.NumberFormat

/**
 * Model to hold the GPS info callback data
 *
 * @property deviceId The device that the GPS info belongs to
 * @property gpsInfo The GPS information data class
 */
data class GpsData(
    val deviceId: String,
    val gpsInfo: GpsInfo? = null
) : Parcelable {
  /**
   * The raw value is offset by 90 after division. For example, a raw value of 130_000_000 gives
   * 130 − 90 = 40.0. Missing info gives -1.0.
   */
  val latitude get() = gpsInfo?.latitude?.div(1_000_000)?.minus(90) ?: -1.0
  val latitudeString get() = "%.5f".format(latitude)
  /**
   * The raw value is offset by 180. For example, a raw value of 100_000_000 gives 100 − 180 =
   * -80.0.
   */
  val longitude get() = gpsInfo?.longitude?.div(1_000_000)?.minus(180) ?: -1.0
  val longitudeString get() = "%.5f".format(longitude)
  /**
   * For example, a raw speed of 10_000 gives 10 × 1.852 = 18.52, which rounds up to 18.6 and is
   * formatted for the default locale. Missing info formats 0.
   */
  val speed: String get() = NumberFormat.getInstance().apply {
    roundingMode = RoundingMode.UP
    maximumFractionDigits = 1
  }.format(gpsInfo?.speed?.div(1_000)?.times(1.852) ?: 0)
  val height get() = "%.0f".format(gpsInfo?.height ?: 0.0)
  
  /**
   * The read order must match writeToParcel. A non-zero flag means the GpsInfo fields follow in
   * the same parcel.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      parcel.readInt().takeIf { it != 0 }?.let { GpsInfo(parcel) }
  )
  
  override fun writeToParcel(
      parcel: Parcel,
      flags: Int
  ) {
    parcel.writeString(deviceId)
    gpsInfo.run {
      // The 0/1 flag tells the parcel constructor whether to read a nested GpsInfo.
      if (this == null) parcel.writeInt(0)
      else {
        parcel.writeInt(1)
        this.writeToParcel(parcel, flags)
      }
    }
  }
  
  override fun describeContents(): Int {
    return 0
  }
  
  companion object CREATOR : Parcelable.Creator<GpsData> {
    override fun createFromParcel(parcel: Parcel): GpsData {
      return GpsData(parcel)
    }
    
    override fun newArray(size: Int): Array<GpsData?> {
      return arrayOfNulls(size)
    }
  }
}
