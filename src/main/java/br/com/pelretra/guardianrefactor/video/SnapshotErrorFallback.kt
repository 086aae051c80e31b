package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * Error fallback for takeSnapshot(): on error, continues with a
 * null channel and a null bitmap.
 */
internal object SnapshotErrorFallback : (Throwable) -> ObservableSource<out Pair<Int?, Bitmap?>> {
    override fun invoke(error: Throwable): ObservableSource<out Pair<Int?, Bitmap?>> {
        // Any error becomes one (null, null) item followed by completion, so subscribers never
        // receive onError.
        return Observable.just(Pair(null, null))
    }
}
