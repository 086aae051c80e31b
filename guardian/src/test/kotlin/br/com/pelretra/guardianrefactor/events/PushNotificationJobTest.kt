/*
 * Each test builds the messaging service afresh, hands it a push message directly through
 * onMessageReceived and then reads back what the shadowed notification manager recorded. The
 * payload travels as a JSON string under the bundle's "data" key, so no Firebase connection is
 * needed. The checks look at the channel of each posted notification and, for an alarm trigger, at
 * the intent its tap would send.
 */
package br.com.pelretra.guardianrefactor.events

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.fcm.GuardianFirebaseMessagingService
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import device.PhoneTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages become notifications on the channel each kind of message calls for. */
@RunWith(PhoneTestRunner::class)
class PushNotificationJobTest {

    /**
     * A getter rather than a stored value: each access asks Robolectric for the application the
     * running test uses.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * A new service for each message; setupService runs its creation lifecycle first, so
     * onMessageReceived sees a created service. The bundle holds only the "data" key.
     */
    private fun deliver(data: String) {
        val service = Robolectric.setupService(GuardianFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("data", data) }))
    }

    @Test
    fun alarmTriggerRingsOnTheAlarmChannel() {
        deliver("""{"id":7,"event":{"id":1,"name":"Disparo","event_id":1130},"notification":{"title":"Casa","body":"Disparo"}}""")
        // single() fails when nothing was posted or when more than one notification was, so this
        // message must yield exactly one.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals(context.getString(R.string.alarm_notification_channel_id), posted.channelId)
        // The pending intent's saved intent is what a tap on the notification would start: the
        // dashboard, asked to go to its events.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(DashboardActivity::class.java.name, tap.component?.className)
        assertTrue(tap.getBooleanExtra("GO_TO_EVENTS", false))
    }

    @Test
    fun silentPanicAndGenericMessagesKeepTheirChannel() {
        // An event with no notification block, then a message naming its own channel; only the
        // absence of the alarm channel and the presence of "news" are checked, not how many were
        // posted.
        deliver("""{"id":8,"event":{"id":2,"name":"Panico","event_id":1122}}""")
        deliver("""{"id":9,"notification":{"title":"Aviso","body":"Novidade","android_channel_id":"news"}}""")
        val channels = shadowOf(manager).allNotifications.map { it.channelId }
        assertTrue(channels.toString(), context.getString(R.string.alarm_notification_channel_id) !in channels)
        assertTrue(channels.toString(), "news" in channels)
    }
}
