/*
 * Logs a two-way audio analytics event and then runs the given operation on the view model. The
 * event is sent on every invocation, whatever the operation.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation

class TwoWayAudioAction(
    private val activity: PlaybackActivity,
    private val operation: ChannelOperation
): () -> Unit {
    override fun invoke() {
        FirebaseAnalyticsHelper.sendVideoTwoWayAudioEvent()
        activity.viewModel.runSingleViewOperation(operation)
    }
}
