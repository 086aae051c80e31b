/*
 * Copies a Calendar's local date and time fields into the SDK's NET_TIME, one field at a time, and
 * drops milliseconds.
 */
package br.com.pelretra.integrador.SDK.Utils

import com.company.NetSDK.NET_TIME
import java.util.Calendar

fun Calendar.toNET_TIME(): NET_TIME{
    val netTime = NET_TIME()

    netTime.dwYear = this.get(Calendar.YEAR).toLong()
    // Calendar months are zero-based, so March (2) is stored as 3. This matches the minus one in
    // NET_TIME.toCalendar.
    netTime.dwMonth = (this.get(Calendar.MONTH) + 1).toLong()
    netTime.dwDay = this.get(Calendar.DAY_OF_MONTH).toLong()
    netTime.dwHour = this.get(Calendar.HOUR_OF_DAY).toLong()
    netTime.dwMinute = this.get(Calendar.MINUTE).toLong()
    netTime.dwSecond = this.get(Calendar.SECOND).toLong()

    return netTime
}
