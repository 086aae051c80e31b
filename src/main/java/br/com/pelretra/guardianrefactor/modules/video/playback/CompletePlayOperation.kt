/*
 * Error fallback that discards the failure and resumes with whatever Single the supplied default
 * play action returns on each invoke.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

internal class CompletePlayOperation(
    private val defaultPlayAction: () -> Single<Any>
) : (Throwable) -> SingleSource<*> {

    override fun invoke(error: Throwable): SingleSource<*> {
        return defaultPlayAction()
    }
}
