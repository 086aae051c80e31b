/*
 * Adds the subscription to the composite, so disposing or clearing the composite also disposes it.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

fun Disposable.disposedBy(disposables: CompositeDisposable) {
    disposables.add(this)
}
