/*
 * Two quality levels, each giving separate numeric codes for live and for playback streams, and a
 * toggle between the two.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

enum class VideoQuality(val value: Int) {
	LOW(3),
	HIGH(2);

	fun liveQuality(): Int {
		return when (this) {
			LOW -> 3
			HIGH -> 2
		}
	}

	fun playbackQuality(): Int {
		return when (this) {
			// Playback codes differ from value: LOW gives 4 and HIGH gives 1.
			LOW -> 4
			HIGH -> 1
		}
	}

	fun changeQuality(): VideoQuality {
		return if (this == LOW) HIGH else LOW;
	}
}
