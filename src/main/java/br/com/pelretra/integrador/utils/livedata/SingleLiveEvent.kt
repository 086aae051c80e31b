/*
 * A MutableLiveData that delivers each set value to observers at most once. setValue raises a
 * pending flag, and the wrapped observer forwards a change only after it atomically clears that
 * flag. With several observers, only the first one to see the flag is notified.
 */
package br.com.pelretra.integrador.utils.livedata

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class SingleLiveEvent<T>() : MutableLiveData<T>() {
    companion object {
        private var TAG: String = "SingleLiveEvent"
    }

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Timber.tag(TAG).w("Multiple observers registered but only one will be notified of changes.")
        }

        // When a stored value is re-delivered, for example to an observer that restarts, the flag
        // is already cleared, so the value is dropped.
        super.observe(owner, Observer { o ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(o)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    @MainThread
    fun call() {
        // Setting null still raises the pending flag, so observers get one null notification.
        value = null
    }
}
