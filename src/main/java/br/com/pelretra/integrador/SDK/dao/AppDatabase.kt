/*
 * A Room database holding Notification rows, with NotificationTypeConverter for the column types,
 * handed out as one shared instance per process. getInstance builds it lazily, checking for null
 * both before and inside a lock. destroyInstance closes it, so the next call builds a new one.
 */
package br.com.pelretra.integrador.SDK.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.SDK.Models.Notification
import br.com.pelretra.integrador.SDK.Models.NotificationTypeConverter

@Database(entities = [(Notification::class)], version = 1)
@TypeConverters(value = [(NotificationTypeConverter::class)])

abstract  class AppDatabase()  : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao


    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(
            context: Context = IntegradorApplication.applicationContext(),
            database: String = "guardian.db"
        ): AppDatabase? {
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    // Always builds from the application context, whatever context is passed. The
                    // database name matters only on this first build, and queries are allowed on
                    // the main thread.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        IntegradorApplication.applicationContext(),
                        AppDatabase::class.java,
                        database
                    ).allowMainThreadQueries().build()
                }
            }
            return INSTANCE
        }

        /**
         * Closes the database and drops the reference; the next getInstance builds a new database object.
         */
        fun destroyInstance() {
            INSTANCE?.close()
            INSTANCE = null
        }
    }
}
