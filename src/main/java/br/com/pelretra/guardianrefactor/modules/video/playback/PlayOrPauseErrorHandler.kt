package br.com.pelretra.guardianrefactor.modules.video.playback

/**
 * Consumes any failure silently: no log, no message, no state change.
 */
internal object PlayOrPauseErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Errors are ignored
    }
}
