/*
 * Error callback for recorded-day lookups: it hands the caller an empty highlight list, then
 * disposes the lookup subscription held in the shared reference.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref

internal class OnDateChangeErrorHandler(
    private val callback: (List<HighlightDatesModel>) -> Unit,
    private val getRecordedDaysDisposable: Ref.ObjectRef<Disposable?>
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        callback.invoke(emptyList())
        // A null reference is skipped by the safe call.
        getRecordedDaysDisposable.element?.dispose()
    }
}
