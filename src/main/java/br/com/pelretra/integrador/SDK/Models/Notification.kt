/*
 * Holds a per-device notification setting as a Room table row, keyed by device, notification type
 * and channel, with an on/off flag; the nested enum names the notification kinds and renders them
 * as localized text.
 */
package br.com.pelretra.integrador.SDK.Models

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.R
import java.io.Serializable

/**
 * At most one row may exist per device, type and channel; a second insert with the same three
 * values breaks the unique index.
 */
@Entity(
    tableName = "notification",
    indices = [
        Index(
            value = ["deviceId", "notificationType", "channel"],
            unique = true
        )
    ]
)
data class Notification(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val deviceId: Int,
    var notificationType: NotificationType,
    var channel: Int,
    var enabled: Boolean = false
) : Serializable {

    enum class NotificationType : Serializable {
        MOVEMENT_DETECTION,
        VIDEO_LOSS,
        VIDEO_MASK,
        LOCAL_ALARM_IN,
        MULTIBOX_ALARM_IN;

        /**
         * Reads the label from string resources on every call, rather than returning the constant
         * name.
         */
        override fun toString(): String {
            return when (this) {
                MOVEMENT_DETECTION -> IntegradorApplication.applicationContext().getString(R.string.movement_detection)
                VIDEO_LOSS -> IntegradorApplication.applicationContext().getString(R.string.video_loss)
                VIDEO_MASK -> IntegradorApplication.applicationContext().getString(R.string.video_mask)
                LOCAL_ALARM_IN -> IntegradorApplication.applicationContext().getString(R.string.local_alarm_in)
                MULTIBOX_ALARM_IN -> IntegradorApplication.applicationContext().getString(R.string.multibox_alarm_in)
            }
        }

    }
}
