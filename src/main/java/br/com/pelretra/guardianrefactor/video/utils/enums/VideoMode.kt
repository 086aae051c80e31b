/*
 * Separates live viewing from playback and adds boolean shortcuts for each.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

enum class VideoMode {
	LIVE,
	PLAYBACK;

	companion object {
		/**
		 * These extensions are declared in the companion, so outside code must import them from
		 * VideoMode.Companion.
		 */
		val VideoMode.isPlayback: Boolean
			get() { return this == PLAYBACK }
		val VideoMode.isLive: Boolean
			get() { return this == LIVE }
	}
}
