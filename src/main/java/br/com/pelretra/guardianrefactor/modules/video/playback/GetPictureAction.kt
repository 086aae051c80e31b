/*
 * Function object that forwards each invocation to the activity's getPicture.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

class GetPictureAction(
    private val activity: PlaybackActivity
): () -> Unit {
    override fun invoke() {
        activity.getPicture()
    }
}
