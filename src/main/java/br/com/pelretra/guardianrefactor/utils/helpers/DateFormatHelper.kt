/*
 * Builds date and time formatters in the app's configured locale rather than the device locale.
 * Each getter reads the locale again and returns a new formatter. The combined date-plus-time
 * getters reuse the patterns of the single-part getters and join them with a literal " - ".
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatHelper {
    private fun getAppLocale(): Locale = LanguageHelper.getAppLocale()

    fun getAppLongDateFormat(): DateFormat =
        SimpleDateFormat.getDateInstance(java.text.DateFormat.LONG, getAppLocale())

    fun getAppShortDateFormat(): SimpleDateFormat =
        SimpleDateFormat.getDateInstance(java.text.DateFormat.SHORT, getAppLocale()) as SimpleDateFormat

    // Locale time pattern forced to 24-hour clock, without the AM/PM marker
    fun getAppHourMinuteSecFormat(): SimpleDateFormat {
        val timeFormat = SimpleDateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, getAppLocale()) as SimpleDateFormat
        val timePattern = timeFormat.toPattern()
        // A pattern such as h:mm:ss a becomes H:mm:ss. The 12-hour field turns into a 24-hour one,
        // the marker is removed, and trim drops the leftover space.
        val hour24pattern = timePattern.replace("h", "H").replace("a", "").trim()
        timeFormat.applyPattern(hour24pattern)

        return timeFormat
    }

    fun getAppsShortDateSecFormat(): SimpleDateFormat {
        val pattern = "${getAppShortDateFormat().toPattern()} - ${getAppHourMinuteSecFormat().toPattern()}"

        return SimpleDateFormat(pattern, getAppLocale())
    }

    fun getAppsLongDateSecFormat(): SimpleDateFormat {
        val pattern = "${(getAppLongDateFormat() as SimpleDateFormat).toPattern()} - ${getAppHourMinuteSecFormat().toPattern()}"

        return SimpleDateFormat(pattern, getAppLocale())
    }

    fun getAppHourMinuteFormat(): SimpleDateFormat {
        // This fixed 24-hour pattern ignores the locale's own time layout.
        val pattern = "HH:mm"

        return SimpleDateFormat(pattern, getAppLocale())
    }
}
