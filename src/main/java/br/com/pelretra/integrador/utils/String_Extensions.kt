/*
 * Parses text such as "5/03/1990" into a Date, throwing ParseException when the text does not fit.
 */
package br.com.pelretra.integrador.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

@Throws(ParseException::class)
fun String.birthDateStringtoDate() : Date {
    val format = SimpleDateFormat("d/MM/yyyy")
    return format.parse(this)
}
