/*
 * Copies a Calendar's date and time fields into the SDK's NET_TIME and moves a Calendar to its
 * day's start or end; those two day-bound functions change the receiver in place.
 */
package br.com.pelretra.guardianrefactor.video.utils.extensions

import com.company.NetSDK.NET_TIME
import java.util.Calendar

fun Calendar.toNET_TIME(): NET_TIME {
        val tmAux = NET_TIME()
        tmAux.dwYear = get(Calendar.YEAR).toLong()
        // Calendar.MONTH counts from 0, so January (0) is stored as 1.
        tmAux.dwMonth = (get(Calendar.MONTH) + 1).toLong()
        tmAux.dwDay = get(Calendar.DAY_OF_MONTH).toLong()
        tmAux.dwHour = get(Calendar.HOUR_OF_DAY).toLong()
        tmAux.dwMinute = get(Calendar.MINUTE).toLong()
        tmAux.dwSecond = get(Calendar.SECOND).toLong()

        return tmAux
    }

fun Calendar.getStartOfDayTimestamp(): Long {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)

    return timeInMillis
}

/**
 * Milliseconds are set to 0, so the result is 23:59:59.000, leaving out the day's last 999 ms.
 */
fun Calendar.getEndOfDayTimestamp(): Long {
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)
    set(Calendar.MILLISECOND, 0)

    return timeInMillis
}
