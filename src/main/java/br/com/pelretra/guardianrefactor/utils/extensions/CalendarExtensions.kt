/*
 * Formats months, year-months and weekdays in the app's locale, and resolves color resources for
 * views.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import android.content.Context
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import java.time.DayOfWeek
import java.time.Month
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

/**
 * This is a getter, not a stored value, so each call reads the current app locale.
 */
private val appLocale: Locale
    get() = LanguageHelper.getAppLocale()

fun YearMonth.displayText(short: Boolean = false) = "${month.displayText(short)} - $year"

fun Month.displayText(short: Boolean = true): String {
    val displayName = getDisplayName(
        if (short) TextStyle.SHORT else TextStyle.FULL,
        appLocale
    )
    // Keeps first() below from failing on an empty name.
    if (displayName.isEmpty()) return displayName
    return buildString {
        val firstChar = displayName.first()
        // Only the first character is title-cased, so a lowercase short name such as mar becomes
        // Mar; names that are already capitalised pass through unchanged.
        append(if (firstChar.isLowerCase()) firstChar.titlecase(appLocale) else firstChar.toString())
        append(displayName.substring(1))
    }
}

fun DayOfWeek.displayText(uppercase: Boolean = false): String {
    // Uses the narrow style, and uppercasing follows the app locale rather than the device
    // default.
    val value = getDisplayName(TextStyle.NARROW, appLocale)
    return if (uppercase) value.uppercase(appLocale) else value
}

fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)
fun TextView.setTextColorRes(@ColorRes color: Int) = setTextColor(context.getColorCompat(color))
