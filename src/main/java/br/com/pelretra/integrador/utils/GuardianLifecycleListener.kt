/*
 * Tracks whether the app is in the foreground, through isForegrounded in the companion, which is
 * shared process-wide. Each time the app returns to the foreground, it carries out any logout
 * stored in preferences by reopening the welcome screen in a fresh task.
 */
package br.com.pelretra.integrador.utils

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.model.Notification
import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper

class GuardianLifecycleListener : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        isForegrounded = true

        // The stored notification is cleared after the welcome screen starts, so each stored
        // logout runs once.
        PreferencesHelper.pendingLogout?.let {
            doLogout(it)
            PreferencesHelper.pendingLogout = null
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        isForegrounded = false
    }

    private fun doLogout(notification: Notification) {
        val context = IntegradorApplication.applicationContext()
        val intent = Intent(context, WelcomeActivity::class.java)
        intent.putExtra("mobileName", notification.mobileName)
        intent.putExtra("mobileModel", notification.mobileModel)
        intent.putExtra("anotherLogin", true)
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // drops the existing back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    companion object {
        var isForegrounded = false
    }
}
