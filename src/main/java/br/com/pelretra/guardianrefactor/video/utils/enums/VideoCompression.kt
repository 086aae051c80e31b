/*
 * Maps integer codec codes to compression formats with display labels, and lets a format travel in
 * an Android Parcel by its constant name. fromValue scans every constant and returns null for a
 * code that none uses.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import android.os.Parcel
import android.os.Parcelable

enum class VideoCompression(val value: Int): Parcelable {
	MPEG4(0),
	MS_MPEG4(1),
	MPEG2(2),
	MPEG1(3),
	H263(4),
	MJPEG(5),
	FCC_MPEG4(6),
	H264(7),
	/**
	 * Codes do not follow declaration order; the H.264 variants use 17, 27, 37 and 47, so a code
	 * can't be derived from the ordinal.
	 */
	H264_BASELINE(17),
	H264_MAIN(27),
	H264_EXTENDED(37),
	H264_HIGH(47),
	H265(8),
	SVAC(9);

	override fun toString(): String {
		return when (this) {
			MPEG4 -> "MPEG4"
			MS_MPEG4 -> "MS MPEG4"
			MPEG2 -> "MPEG2"
			MPEG1 -> "MPEG1"
			H263 -> "H.263"
			MJPEG -> "MJPEG"
			FCC_MPEG4 -> "FCC MPEG4"
			H264_BASELINE -> "H.264B"
			H264 -> "H.264"
			// H264 and H264_MAIN both print "H.264", so a label can't be mapped back to a single
			// constant.
			H264_MAIN -> "H.264"
			H264_EXTENDED -> "H.264E"
			H264_HIGH -> "H.264H"
			H265 -> "H.265"
			SVAC -> "SVAC"
		}
	}

	override fun describeContents() = 0
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Only the name is written, and createFromParcel rebuilds the constant with valueOf, so
		// renaming a constant makes valueOf throw for any parcel that still holds the old name.
		parcel.writeString(name)
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<VideoCompression> {
			override fun createFromParcel(parcel: Parcel): VideoCompression {
				return VideoCompression.valueOf(parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<VideoCompression?> {
				return arrayOfNulls(size)
			}
		}

		fun fromValue(value: Int): VideoCompression? {
			return VideoCompression.values().firstOrNull {
				it.value == value
			}
		}
	}
}
