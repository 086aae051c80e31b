/*
 * Tracks whether the app process is in the foreground, driven by ProcessLifecycleOwner once
 * GuardianApplication registers it, and on every move to the foreground refreshes the session and
 * reconnects to alarm devices.
 */
package br.com.pelretra.guardianrefactor

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import java.util.concurrent.atomic.AtomicBoolean

class GuardianLifecycleListener : DefaultLifecycleObserver {

    companion object {
        val isForegrounded: Boolean
            get() = _isForegrounded.get()
        /**
         * Atomic so reads from any thread see the latest value.
         */
        private val _isForegrounded: AtomicBoolean = AtomicBoolean(false)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        _isForegrounded.set(true)

        SessionHelper.onAppMovedToForeground()

        AlarmManager.connectWithAlarmDevices()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)

        _isForegrounded.set(false)
    }
}
