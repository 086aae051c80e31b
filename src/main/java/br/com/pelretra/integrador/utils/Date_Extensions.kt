/*
 * Formats a Date as text in fixed patterns using the default locale.
 */
package br.com.pelretra.integrador.utils

import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

fun Date.getUserFriendly(): String = SimpleDateFormat("d 'de' MMMM 'de' yyyy").format(this)
fun Date.getBackendFormat(): String = SimpleDateFormat("d/MM/yyyy").format(this)
fun Date.getHourFriendly(): String = SimpleDateFormat("'Hora:' HH:mm").format(this)
/**
 * capitalize() uppercases only the first character, so the month name starts with a capital.
 */
fun Date.getMonthFriendly(): String = DateFormat.format("MMMM", this).toString().capitalize()
fun Date.getHourMinSec(): String = SimpleDateFormat("HH:mm:ss").format(this)
fun Date.getYearFriendly(): String = DateFormat.format("yyyy", this).toString()
/**
 * JvmName keeps this getter from clashing on the JVM with getBackendFormat in the same file.
 */
@get:JvmName("backendFormatOf")
val Date.backendFormat: String get() = this.getBackendFormat()
