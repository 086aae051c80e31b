/*
 * Reads a Long as epoch milliseconds, builds a Calendar in the default time zone and locale, and
 * gets NET_TIME from it.
 */
package br.com.pelretra.guardianrefactor.video.utils.extensions

import com.company.NetSDK.NET_TIME
import java.util.Calendar

fun Long.toNET_TIME(): NET_TIME = this.toCalendar().toNET_TIME()

fun Long.toCalendar(): Calendar {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    return calendar
}

/**
 * Drops the sub-second part, e.g. 1234567 becomes 1234000.
 */
fun Long.truncateMillis(): Long = this - (this % 1000)
