/*
 * A Room data access interface for the notification table: single rows are looked up by id, and
 * bulk reads and deletes go by deviceId and notificationType.
 */
package br.com.pelretra.integrador.SDK.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import br.com.pelretra.integrador.SDK.Models.Notification
import br.com.pelretra.integrador.SDK.Models.Notification.NotificationType

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notification WHERE id=:id")
    fun findById(id: Int): Notification

    /**
     * A row whose primary key already exists is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg notifications: Notification)

    @Delete
    fun delete(notification: Notification)

    @Update
    fun update(notification: Notification)

    /**
     * Removes every notification of one device, not the whole table.
     */
    @Query("DELETE FROM notification WHERE notification.deviceId = :deviceId")
    fun deleteAll(deviceId: Int)

    @Query("SELECT * FROM notification WHERE notification.deviceId = :deviceId AND notification.notificationType = :notificationType")
    fun getDeviceNotificationsTypeConfig(deviceId: Int, notificationType: NotificationType) : List<Notification>

    /**
     * Because of the GROUP BY, each notification type present for the device comes back once.
     */
    @Query("SELECT n.notificationType FROM notification n WHERE n.deviceId = :deviceId GROUP BY n.notificationType")
    fun getDeviceNotificationsType(deviceId: Int) : List<NotificationType>


}
