/*
 * Sets the screen orientation for a single-view operation and then runs that operation through the
 * view model.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.content.pm.ActivityInfo
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation

class RecordOperationAction(
    private val activity: PlaybackActivity,
    private val operation: ChannelOperation
): () -> Unit {
    override fun invoke() {
        activity.requestedOrientation = if (operation == ChannelOperation.START_RECORD)
            ActivityInfo.SCREEN_ORIENTATION_LOCKED
        else if (activity.isLandscape)
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        else
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT

        // Starting a recording locks the current orientation. Any other operation pins the user
        // orientation that matches the current one, then calls setOrientationUnspecified.
        if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            activity.setOrientationUnspecified()
        }

        activity.viewModel.runSingleViewOperation(operation)
    }
}
