/*
 * Wraps integer playback error codes 0 through 25 as constants. Each constant has its own English
 * message, but all of them share one Android string resource for display. fromValue never returns
 * null: any code outside the table, such as 26 or -1, becomes PLAY_UNKNOWN_ERROR.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums.errors

import br.com.pelretra.guardianrefactor.R

enum class IPlaySDKError(val value: Int) {
	PLAY_NO_ERROR(0),
	PLAY_PARA_OVER(1),
	PLAY_ORDER_ERROR(2),
	PLAY_TIMER_ERROR(3),
	PLAY_DEC_VIDEO_ERROR(4),
	PLAY_DEC_AUDIO_ERROR(5),
	PLAY_ALLOC_MEMORY_ERROR(6),
	PLAY_OPEN_FILE_ERROR(7),
	PLAY_CREATE_OBJ_ERROR(8),
	PLAY_CREATE_DDRAW_ERROR(9),
	PLAY_CREATE_OFFSCREEN_ERROR(10),
	PLAY_BUF_OVER(11),
	PLAY_CREATE_SOUND_ERROR(12),
	PLAY_SET_VOLUME_ERROR(13),
	PLAY_SUPPORT_FILE_ONLY(14),
	PLAY_SUPPORT_STREAM_ONLY(15),
	PLAY_SYS_NOT_SUPPORT(16),
	PLAY_FILEHEADER_UNKNOWN(17),
	PLAY_VERSION_INCORRECT(18),
	PLAY_INIT_DECODER_ERROR(19),
	PLAY_CHECK_FILE_ERROR(20),
	PLAY_INIT_TIMER_ERROR(21),
	PLAY_BLT_ERROR(22),
	PLAY_UPDATE_ERROR(23),
	PLAY_MEMORY_TOOSMALL(24),
	PLAY_UNKNOWN_ERROR(25);

	/**
	 * This keeps the per-code distinction that getMessageResource collapses into one string.
	 */
	fun getMessage(): String {
		return when (this) {
			PLAY_NO_ERROR -> "Iplay no error"
			PLAY_PARA_OVER	-> "Iplay parameters over"
			PLAY_ORDER_ERROR -> "Iplay order error"
			PLAY_TIMER_ERROR	-> "Iplay timer error"
			PLAY_DEC_VIDEO_ERROR	-> "Iplay decode video error"
			PLAY_DEC_AUDIO_ERROR	-> "Iplay decode audio error"
			PLAY_ALLOC_MEMORY_ERROR	-> "Iplay memoru alocation error"
			PLAY_OPEN_FILE_ERROR	-> "Iplay open file error"
			PLAY_CREATE_OBJ_ERROR	-> "Iplay create object error"
			PLAY_CREATE_DDRAW_ERROR	-> "Iplay create ddraw error"
			PLAY_CREATE_OFFSCREEN_ERROR	-> "Iplay create offscreen error"
			PLAY_BUF_OVER	-> "Iplay buffer over error"
			PLAY_CREATE_SOUND_ERROR	-> "Iplay create sound error"
			PLAY_SET_VOLUME_ERROR	-> "Iplay set volume error"
			PLAY_SUPPORT_FILE_ONLY	-> "Iplay support file only error"
			PLAY_SUPPORT_STREAM_ONLY	-> "Iplay support stream only error"
			PLAY_SYS_NOT_SUPPORT	-> "Iplay system not supported error"
			PLAY_FILEHEADER_UNKNOWN	-> "Iplay fileheader unknown error"
			PLAY_VERSION_INCORRECT	-> "Iplay version incorrect error"
			PLAY_INIT_DECODER_ERROR	-> "Iplay init decoder error"
			PLAY_CHECK_FILE_ERROR	-> "Iplay check file error"
			PLAY_INIT_TIMER_ERROR -> "Iplay init timer error"
			PLAY_BLT_ERROR	-> "Iplay blt error"
			PLAY_UPDATE_ERROR	-> "Iplay update error"
			PLAY_MEMORY_TOOSMALL	-> "Iplay memory too small error"
			PLAY_UNKNOWN_ERROR -> "Unknown error"
		}
	}

	fun getMessageResource(): Int {
		return when (this) {
			// Every constant, PLAY_NO_ERROR included, yields cant_play_video, so this result alone
			// can't tell success from failure. Listing each case instead of using else means a new
			// constant won't compile until it is placed here.
			PLAY_NO_ERROR,
			PLAY_PARA_OVER,
			PLAY_ORDER_ERROR,
			PLAY_TIMER_ERROR,
			PLAY_DEC_VIDEO_ERROR,
			PLAY_DEC_AUDIO_ERROR,
			PLAY_ALLOC_MEMORY_ERROR,
			PLAY_OPEN_FILE_ERROR,
			PLAY_CREATE_OBJ_ERROR,
			PLAY_CREATE_DDRAW_ERROR,
			PLAY_CREATE_OFFSCREEN_ERROR,
			PLAY_BUF_OVER,
			PLAY_CREATE_SOUND_ERROR,
			PLAY_SET_VOLUME_ERROR,
			PLAY_SUPPORT_FILE_ONLY,
			PLAY_SUPPORT_STREAM_ONLY,
			PLAY_SYS_NOT_SUPPORT,
			PLAY_FILEHEADER_UNKNOWN,
			PLAY_VERSION_INCORRECT,
			PLAY_INIT_DECODER_ERROR,
			PLAY_CHECK_FILE_ERROR,
			PLAY_INIT_TIMER_ERROR,
			PLAY_BLT_ERROR,
			PLAY_UPDATE_ERROR,
			PLAY_MEMORY_TOOSMALL,
			PLAY_UNKNOWN_ERROR-> R.string.cant_play_video
		}
	}

	companion object {
		/**
		 * Builds a value-to-constant map on each call and then looks the code up. For example,
		 * fromValue(4) gives PLAY_DEC_VIDEO_ERROR and fromValue(99) gives PLAY_UNKNOWN_ERROR.
		 */
		fun fromValue(value: Int): IPlaySDKError {
			val map = IPlaySDKError.values().associateBy { it.value }
			// Because of this fallback, a returned PLAY_UNKNOWN_ERROR can come from a real 25 or
			// from an unlisted code.
			return map[value] ?: PLAY_UNKNOWN_ERROR
		}
	}
}
