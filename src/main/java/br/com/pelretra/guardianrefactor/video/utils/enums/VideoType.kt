/*
 * Device kinds that Moshi reads and writes as "dvr" and "camera" through @Json; the integer value
 * plays no part in that mapping.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import com.squareup.moshi.Json

enum class VideoType(val value: Int) {
	@Json(name = "dvr")
	DVR(0),
	@Json(name = "camera")
	CAMERA(1)
}
