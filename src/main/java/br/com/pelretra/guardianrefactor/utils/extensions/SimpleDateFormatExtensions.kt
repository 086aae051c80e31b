/*
 * Builds date and time formatters tied to the app locale, which the appLocale getter reads from
 * LanguageHelper on every call. Each function returns a new formatter, so results follow the
 * current app language.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

private val appLocale: Locale get() = LanguageHelper.getAppLocale()

fun SimpleDateFormat.getAppLongDateFormat(): DateFormat {
    return DateFormat.getDateInstance(DateFormat.LONG, appLocale)
}

fun SimpleDateFormat.getAppHourMinuteFormat(): SimpleDateFormat {
    return SimpleDateFormat("HH:mm", appLocale)
}

fun SimpleDateFormat.getAppHourMinuteSecFormat(): SimpleDateFormat {
    return SimpleDateFormat("HH:mm:ss", appLocale)
}

fun SimpleDateFormat.getAppShortDateFormat(): DateFormat {
    return DateFormat.getDateInstance(DateFormat.SHORT, appLocale)
}

fun SimpleDateFormat.getDeviceVersionDateFormat(): DateFormat {
    return SimpleDateFormat("yyyy-MM-dd", appLocale)
}

fun SimpleDateFormat.getDeviceNewVersionDateFormat(newDateString: String): DateFormat {
    // A '-' at index 2 means a two-digit day comes first and selects day-first parsing; anything
    // else is treated as year-first. A string shorter than three characters throws.
    return SimpleDateFormat(if (newDateString[2] == '-') "dd-MM-yyyy" else "yyyy-MM-dd", appLocale)
}
