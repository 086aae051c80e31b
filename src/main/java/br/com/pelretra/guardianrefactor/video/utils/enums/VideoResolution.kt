/*
 * Names known video frame sizes with display labels and finds the entry that matches a given width
 * and height. A size with no entry falls back to the single UNKNOWN constant. UNKNOWN's mutable
 * fields hold the size from the most recent miss, so every caller shares that state. Parcelling
 * writes only the constant name.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import android.os.Parcel
import android.os.Parcelable

enum class VideoResolution(val width: Int, val height: Int): Parcelable {
	_4K(3840, 2160),
	_6M_IP(3072, 2048),
	_6M_HDCVI(2880, 1920),
	_5M(3072, 1728),
	_5M_16_9(2880, 1620),
	_5M_LITE(1536, 1728),
	_5M_16_9_LITE(1440, 1620),
	_5M_4_3(2592, 1944),
	_5M_4_3_LITE(1296, 1944),
	_4M(2560, 1440),
	_4M_LITE(1280, 1440),
	_3M_16_9(2304, 1296),
	_3M(2048, 1536),
	FULLHD(1920, 1080),
	UXGA(1600, 1200),
	FULLHD_LITE(960, 1080),
	SXGA(1280, 1024),
	_1_3M(1280, 960),
	HD(1280, 720),
	_960H(960, 480),
	D1_IP(704, 576),
	D1(704, 480),
	VGA(640, 480),
	HD1(352, 480),
	_2CIF(704, 288),
	BCIF(704, 240),
	CIF(352, 240),
	CIF_NTSC(352, 288),
	QVGA(320, 240),
	QCIF(176, 120),
	UNKNOWN(-1, -1);

	/**
	 * Enum constants are singletons, so these fields are shared across the whole app. They start
	 * at 0, so UNKNOWN prints "0 x 0 - 0 x 0" until the first miss. fromResolution sets them only
	 * on UNKNOWN.
	 */
	var unknownWidth = 0
	var unknownHeight = 0

	override fun toString(): String {
		return when (this) {
			_4K -> "3840 x 2160 - 4K"
			_6M_IP -> "3072 x 2048 - 6M (IP)"
			_6M_HDCVI -> "2880 x 1920 - 6M (HDCVI)"
			_5M -> "3072 x 1728 - 5M"
			_5M_16_9 -> "2880 x 1620 - 5M 16:9"
			_5M_LITE -> "1536 x 1728 - 5M Lite"
			_5M_16_9_LITE -> "1440 x 1620 - 5M 16:9 Lite"
			_5M_4_3 -> "2592 x 1944 - 5M 4:3"
			_5M_4_3_LITE -> "1296 x 1944 - 5M 4:3 Lite"
			_4M -> "2560 x 1440 - 4M"
			_4M_LITE -> "1280 x 1440 - 4M Lite"
			_3M_16_9 -> "2304 x 1296 - 3M 16:9"
			_3M -> " 2048 x 1536 - 3M"
			FULLHD -> "1920 x 1080 - 1080p"
			UXGA -> "1600 x 1200 - UXGA"
			FULLHD_LITE -> "960 x 1080 - 1080p Lite"
			SXGA -> "1280 x 1024 - SXGA"
			_1_3M -> "1280 x 960 - 1.3M"
			HD -> "1280 x 720 - 720p"
			_960H -> "960 x 480 - 960H"
			D1_IP -> "704 x 576 - D1 (IP)"
			D1 -> "704 x 480 - D1"
			VGA -> "640 x 480 - VGA"
			HD1 -> "352 x 480 - HD1"
			_2CIF -> "704 x 288 - 2CIF"
			BCIF -> "704 x 240 - BCIF"
			CIF -> "352 x 240 - CIF"
			CIF_NTSC -> "352 x 288 - CIF"
			QVGA -> "320 x 240 - QVGA"
			QCIF -> "176 x 120 - QCIF"
			// For example, after fromResolution(1000, 500) this returns "1000 x 500 - 1000 x 500".
			UNKNOWN -> "$unknownWidth x $unknownHeight - $unknownWidth x $unknownHeight"
		}
	}

	override fun describeContents() = 0
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// The unknown size is not written, so after unparcelling, UNKNOWN shows whatever size the
		// receiving process last stored.
		parcel.writeString(name)
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<VideoResolution> {
			override fun createFromParcel(parcel: Parcel): VideoResolution {
				return VideoResolution.valueOf(parcel.readString()!!)
			}

			override fun newArray(size: Int): Array<VideoResolution?> {
				return arrayOfNulls(size)
			}
		}

		/**
		 * Matching is exact on both dimensions and takes the first entry in declaration order. A
		 * call with (-1, -1) matches UNKNOWN itself and leaves the stored size unchanged.
		 */
		fun fromResolution(width: Int, height: Int): VideoResolution {
			// Sizes without a matching entry are reported through UNKNOWN, which keeps the last requested size
			return VideoResolution.values().firstOrNull {
				(it.width == width && it.height == height)
			} ?: UNKNOWN.apply {
				unknownWidth = width
				unknownHeight = height
			}
		}
	}
}
