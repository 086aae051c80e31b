/*
 * Tears down the local session: clears stored preferences, deletes the Firebase instance ID off
 * the calling thread, cancels every shown notification and clears alarms through AlarmHelper.
 */
package br.com.pelretra.integrador.utils.helpers

import android.app.NotificationManager
import android.content.Context
import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.amt.AlarmHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import com.google.firebase.iid.FirebaseInstanceId

object SessionHelper {
    fun logout() {
        PreferencesHelper.clear()
        unsubscribeFirebase()
        clearNotifications()
        AlarmHelper.clearAll()
    }
    fun unsubscribeFirebase() {
        // The observable never emits. Subscribing on the io scheduler only serves to run the
        // blocking delete off the caller's thread.
        Observable.create<Unit> { FirebaseInstanceId.getInstance().deleteInstanceId() }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun clearNotifications() {
        (IntegradorApplication.applicationContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
            cancelAll()
        }
    }
}
