/*
 * Lists the video controls' display states (live or playback, single or grid, loading and error),
 * with helpers that group them.
 */
package br.com.pelretra.guardianrefactor.modules.timeline

enum class VideoControlsHelper {
    LIVE_SINGLE_VIEW,
    LIVE_GRID,
    PLAYBACK_SINGLE_VIEW,
    PLAYBACK_GRID,
    LOADING_LIVE,
    LOADING_PLAYBACK,
    LIVE_ERROR,
    PLAYBACK_ERROR;

    companion object {
        /**
         * Declared inside the companion, so callers need that scope or an import.
         */
        fun VideoControlsHelper.isLoadingOrHasError(): Boolean {
            return this in listOf(LOADING_LIVE, LOADING_PLAYBACK, LIVE_ERROR, PLAYBACK_ERROR)
        }

        fun VideoControlsHelper.hasError(): Boolean {
            return this in listOf(LIVE_ERROR, PLAYBACK_ERROR)
        }
    }
}
