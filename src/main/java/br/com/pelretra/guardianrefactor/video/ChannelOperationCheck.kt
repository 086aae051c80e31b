package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoChannelException
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/**
 * Checks the result of a channel operation.
 * Emits the result when it is true, otherwise fails with VideoChannelException("Invalid SurfaceView").
 *
 * Captures nothing, so a single instance is used.
 */
internal object ChannelOperationCheck : (Boolean) -> SingleSource<out Boolean> {
    /**
     * Only a true result continues the chain; false becomes an error, so subscribers never receive
     * a false value.
     */
    override fun invoke(success: Boolean): SingleSource<out Boolean> =
        if (success) Single.just(success)
        else Single.error(VideoChannelException("Invalid SurfaceView"))
}
