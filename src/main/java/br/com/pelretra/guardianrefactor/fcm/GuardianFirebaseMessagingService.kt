/*
 * Handles Firebase push messages by parsing the JSON under the "data" key into a LocalEvent and
 * then picking one path. A logged-in user who gets the deny-access or delete-account code is
 * logged out. An event with an event payload gets an alarm notification with text built from its
 * alarm model. Anything else gets a notification built straight from the payload's notification
 * fields. Both notification paths meet in buildNotification, which gets a builder, sets content,
 * sound and channel, attaches a PendingIntent and posts the notification under the event's id. New
 * tokens are saved and then sent to the server.
 */
package br.com.pelretra.guardianrefactor.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.utils.enums.EventCode
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.EventDetailsActivity
import br.com.pelretra.guardianrefactor.utils.extensions.getAMTEventDescription
import br.com.pelretra.guardianrefactor.utils.extensions.getAmt8000EventTitleAndDescription
import br.com.pelretra.guardianrefactor.utils.extensions.getDefaultTitleAndDescription
import br.com.pelretra.guardianrefactor.utils.extensions.getEletricfierEventTitleAndDescription
import br.com.pelretra.guardianrefactor.utils.helpers.MoshiHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.models.LogoutData
import br.com.pelretra.guardianrefactor.utils.models.Notification as GNotification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import timber.log.Timber

class GuardianFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Taken from the application rather than the service, and used for string lookups while
     * building notification text.
     */
    private val context: Context
        get() = GuardianApplication.applicationContext()

    override fun onMessageReceived(message: RemoteMessage) {
        Timber.tag(TAG).d("onMessageReceived: ${message.data["data"]}")
        // A message without a "data" entry posts nothing and goes straight to super.
        message.data["data"]?.let {
            // If the JSON is a literal null, event is null and every field below is null, so the
            // default notification is posted with null title and body.
            val event = MoshiHelper.getDefaultInstance().adapter(LocalEvent::class.java).fromJson(it)
            val notification = event?.notification
            val code = notification?.code
            val isUserLogged = SessionHelper.isUserLogged
            val isDenyAccess = code == 3021
            val isDeleteAccount = code == 2001

            // The logout codes only log out a logged-in user; otherwise they fall through to the
            // notification branches.
            if (isUserLogged && (isDenyAccess || isDeleteAccount)) {
                setupLogoutAction(notification, isDeleteAccount)
            } else if (event?.event != null) {
                buildAlarmNotification(event)
            } else {
                buildDefaultNotification(notification, event)
            }
        }
        super.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PreferencesHelper.firebaseToken = token
        SessionHelper.sendFirebaseTokenToServer()
    }

    private fun setupLogoutAction(notification: GNotification?, isDeleteAccount: Boolean) {
        val data = LogoutData(
            accountDeleted = isDeleteAccount,
            anotherLogin = !isDeleteAccount,
            mobileName = notification?.mobileName,
            mobileModel = notification?.mobileModel
        )
        // Delete-account gives accountDeleted true, anotherLogin false and no logout data sent;
        // deny-access gives the reverse on all three.
        val shouldSentLogoutData = !isDeleteAccount
        SessionHelper.tryToLogout(data, shouldSentLogoutData)
    }

    private fun buildAlarmNotification(event: LocalEvent?) {
        // The default title and description are only a starting point: the branches below replace
        // them, and each branch gets the current pair as input.
        var (title, message) = event.getDefaultTitleAndDescription(context, 15)

        val localEvent = event?.event
        var sound: String? = null
        var androidChannelId: String? = null

        if (event != null && localEvent != null) {
            // An AMT 8000 event with no sector id uses the 8000 text. Otherwise an electrifier
            // model gets its own text, and every other model gets the AMT description.
            if (localEvent.isAmt8000Event() && event.sector?.id == null) {
                val (auxTitle, auxDescription) = event.getAmt8000EventTitleAndDescription(context, title, message)
                title = auxTitle
                message = auxDescription
            } else {
                val isEletric = event.alarmCentral?.model?.isEletricfier() == true
                if (isEletric) {
                    val (auxTitle, auxDescription) = event.getEletricfierEventTitleAndDescription(context, title, message)
                    title = auxTitle
                    message = auxDescription
                } else {
                    val (auxTitle, auxDescription) = event.getAMTEventDescription(context, title, message)
                    title = auxTitle
                    message = auxDescription
                }
            }
            // Alert events, except silent panic, switch to the alarm channel id and the "sirene"
            // raw sound. Other events leave both null, so the builder keeps its defaults.
            if (localEvent.isAlertEvent() && localEvent.eventId != EventCode.SILENT_PANIC.code) {
                androidChannelId = context.getString(R.string.alarm_notification_channel_id)
                sound = "sirene"
            }
        }

        buildNotification(
            event = event,
            title = title,
            message = message,
            soundName = sound,
            androidChannelId = androidChannelId
        )
    }

    private fun buildDefaultNotification(notification: GNotification?, event: LocalEvent?) {
        buildNotification(
            event = event,
            title = notification?.title,
            message = notification?.body,
            soundName = notification?.sound,
            androidChannelId = notification?.androidChannelId
        )
    }

    private fun buildNotification(
        event: LocalEvent?,
        title: String?,
        message: String?,
        soundName: String?,
        androidChannelId: String?,
    ) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val builder = getBuilder(notificationManager)

        updateBuilder(
            builder = builder,
            title = title,
            message = message,
            soundName = soundName,
            androidChannelId = androidChannelId,
            pendingIntent = buildPendingIntent(event)
        )

        // The notification id is the event id, or 0 when it is missing. Events without an id
        // therefore replace each other's notification.
        notificationManager.notify(event?.id ?: 0, builder.build())
    }

    private fun getBuilder(notificationManager: NotificationManager): NotificationCompat.Builder {
        // From Android O a channel is required, so the "Guardian" channel is registered on every
        // call. Registering an existing id again leaves its importance unchanged.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "Guardian",
                "Guardian",
                NotificationManager.IMPORTANCE_DEFAULT
            ).also {
                notificationManager.createNotificationChannel(it)
            }
            // The builder starts on the "Guardian" channel; updateBuilder may later switch it with
            // androidChannelId.
            NotificationCompat.Builder(applicationContext, channel.id)

        } else {
            NotificationCompat.Builder(applicationContext)
        }
    }

    private fun updateBuilder(
        builder: NotificationCompat.Builder,
        title: String?,
        message: String?,
        soundName: String?,
        androidChannelId: String?,
        pendingIntent: PendingIntent,
    ) {
        builder
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_notification_transparent)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidChannelId?.let { channelId ->
                builder.setChannelId(channelId)
            }

            soundName?.let {
                // The sound name is resolved to a numeric raw resource id, and getIdentifier
                // returns 0 when no raw resource has that name.
                val sound = resources.getIdentifier(it, "raw", packageName)
                builder.setSound(Uri.parse("android.resource://$packageName/$sound"))
            }
        } else {
            // Before O the sound URI uses the raw/name path, and falls back to the system default
            // notification sound when no name is given.
            val sound = soundName?.let {
                Uri.parse("android.resource://$packageName/raw/$it")
            } ?: Settings.System.DEFAULT_NOTIFICATION_URI

            builder.setSound(sound)
        }
    }

    private fun buildPendingIntent(localEvent: LocalEvent?): PendingIntent {
        // The details screen opens only for a linked event that has pictures or a channel. For
        // example, numPictures 2 with isLinkedEvent true opens EventDetailsActivity. numPictures 0
        // with a null channel opens the dashboard with GO_TO_EVENTS.
        val intent: Intent =
            if (((localEvent?.numPictures ?: 0) > 0 ||
                localEvent?.channel != null) &&
                localEvent?.isLinkedEvent == true
            ) {
                Intent(this, EventDetailsActivity::class.java)
            } else {
                Intent(this, DashboardActivity::class.java).also {
                    it.putExtra("GO_TO_EVENTS", true)
                }
            }

        intent.run {
            // Both targets receive the event and a flag saying they were opened from a
            // notification.
            putExtra("LOCAL_EVENT", localEvent)
            putExtra("IS_FROM_NOTIFICATION", true)
        }

        // From Android S a mutability flag must be given, so FLAG_IMMUTABLE is added there.
        val flag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT

        // The event id is also the request code. With FLAG_UPDATE_CURRENT, a later notification
        // for the same id and target activity overwrites the extras of the earlier PendingIntent.
        return PendingIntent.getActivity(this, localEvent?.id ?: 0, intent, flag)
    }

    companion object {
        private const val TAG = "FCM"
    }

}
