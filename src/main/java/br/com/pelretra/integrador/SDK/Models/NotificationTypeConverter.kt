/*
 * Lets Room store NotificationType as its ordinal Int.
 */
package br.com.pelretra.integrador.SDK.Models

import androidx.room.TypeConverter

class NotificationTypeConverter {

    @TypeConverter
    fun notificationTypeToTnt(value: Notification.NotificationType): Int {
        return value.ordinal
    }

    /**
     * Stored values follow constant order, so reordering constants remaps rows; out-of-range
     * values throw.
     */
    @TypeConverter
    fun intToNotificationType(value: Int): Notification.NotificationType {
        return Notification.NotificationType.values()[value]
    }

}
