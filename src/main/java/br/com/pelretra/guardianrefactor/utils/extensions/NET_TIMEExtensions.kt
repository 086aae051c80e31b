/*
 * Converts an SDK NET_TIME into a Calendar in the default time zone, then into epoch milliseconds.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import com.company.NetSDK.NET_TIME
import java.util.Calendar

/**
 * Months shift down by one because Calendar counts them from zero, and milliseconds are cleared.
 */
fun NET_TIME.toCalendar() = Calendar.getInstance().apply {
    set(Calendar.YEAR, this@toCalendar.dwYear.toInt())
    set(Calendar.MONTH, this@toCalendar.dwMonth.toInt() - 1)
    set(Calendar.DAY_OF_MONTH, this@toCalendar.dwDay.toInt())
    set(Calendar.HOUR_OF_DAY, this@toCalendar.dwHour.toInt())
    set(Calendar.MINUTE, this@toCalendar.dwMinute.toInt())
    set(Calendar.SECOND, this@toCalendar.dwSecond.toInt())
    set(Calendar.MILLISECOND, 0)
}

fun NET_TIME.toMillis() = this.toCalendar().timeInMillis
