/*
 * Reads a Long as epoch milliseconds and builds a Calendar in the default time zone, then a
 * NET_TIME from it.
 */
package br.com.pelretra.integrador.SDK.Utils

import com.company.NetSDK.NET_TIME
import java.util.Calendar

fun Long.toNET_TIME(): NET_TIME{
    return this.toCalendar().toNET_TIME()
}

fun Long.toCalendar(): Calendar {
    val result = Calendar.getInstance()
    result.timeInMillis = this
    return result
}
