/*
 * Rebuilds a Calendar in the default zone from NET_TIME fields, so toMillis returns epoch
 * milliseconds.
 */
package br.com.pelretra.integrador.SDK.Utils

import com.company.NetSDK.NET_TIME
import java.util.Calendar

fun NET_TIME.toCalendar(): Calendar {
    return Calendar.getInstance().also {
        it.set(Calendar.YEAR, dwYear.toInt())
        // NET_TIME months are one-based, so a dwMonth of 3 becomes Calendar.MARCH (2).
        it.set(Calendar.MONTH, dwMonth.toInt() - 1)
        it.set(Calendar.DATE, dwDay.toInt())
        it.set(Calendar.HOUR_OF_DAY, dwHour.toInt())
        it.set(Calendar.MINUTE, dwMinute.toInt())
        it.set(Calendar.SECOND, dwSecond.toInt())
        // getInstance starts from the current time, so without this step its milliseconds would
        // leak into toMillis.
        it.set(Calendar.MILLISECOND, 0)
    }
}

fun NET_TIME.toMillis(): Long{
    return this.toCalendar().timeInMillis
}
