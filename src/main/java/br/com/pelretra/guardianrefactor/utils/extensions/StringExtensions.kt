/*
 * Validates user-entered text (MAC, serial, QR payload, credentials, hosts, ports, UUIDs) and
 * reshapes strings by stripping characters, accents or whitespace, or by wrapping them in HTML and
 * styled spans. Each function is independent and stateless. Most validators build their pattern on
 * every call and match the whole string, so a partial match fails.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import br.com.pelretra.guardianrefactor.utils.custom.GuardianTypefaceSpan
import java.text.Normalizer
import java.util.UUID
import java.util.regex.Pattern

///Validate MAC entry not accepting anything other than MAC format
fun String.isMAC(): Boolean {
    // Twelve hex digits in six pairs; each of the first five pairs may be followed by ':', '.' or
    // '-', so separators can be left out or mixed.
    val regex = "^(\\p{XDigit}{2}[:.-]?){5}\\p{XDigit}{2}$"
    return matches(Regex(regex))
}

/* QR format
  Accepts either 12 hexadecimal chars alone, or
  12 hexadecimal chars followed by '#' followed by either 4 or 6 digits followed by '#' followed by any non-whitespace chars
*/
fun String.isAlarmQR(): Boolean {
    return matches(Regex("^\\p{XDigit}{12}#([0-9]{4}|[0-9]{6})#\\S*")) || matches(Regex("\\p{XDigit}{12}"))
}

fun String.isSerial(): Boolean {
    // \w is letters, digits and underscore, so a space or '-' anywhere fails.
    val regex = "^\\w{3,}$" // 3 or more characters
    return matches(Regex(regex))
}

/**
 * If all characters are '0' serial is blank
 */
fun String.isBlankSerial(): Boolean {
    // "0000" gives true and "0100" gives false; "" and whitespace-only strings give false because
    // of isNotBlank.
    return isNotBlank() && none { it.toString() != "0" }
}

/**
 * Checks whether the firmware string contains "IB"
 */
fun String.isPelretraFirmware(): Boolean {
    // The check is case-sensitive and matches anywhere in the string, so "ib" fails.
    return contains("IB")
}

/**
 * Returns True if string matches only accepted characters for username
 */
fun String.isDeviceUser(): Boolean {
    // Needs at least one character.
    return matches(Regex("[a-zA-Z0-9@_.]+"))
}

fun String.isValidUserPassword(): Boolean {
    // Length must be 8 to 32 from this alphabet; any other character, including a space, fails at
    // once.
    val regex = Regex("^[a-zA-Z0-9!?@#\$%=+*_,-]{8,32}$")
    val isOk = regex.matches(this)
    // Must mix at least two character classes
    val regexValidation1 = Regex("^(?=.*[a-zA-Z])(?=.*[0-9!?@#\$%=+*_,-]).+$")
    val regexValidation1Passed = regexValidation1.matches(this)
    val regexValidation2 = Regex("^(?=.*[0-9])(?=.*[a-zA-Z!?@#\$%=+*_,-]).+$")
    val regexValidation2Passed = regexValidation2.matches(this)
    val regexValidation3 = Regex("^(?=.*[!?@#\$%=+*_,-])(?=.*[a-zA-Z0-9]).+$")
    val regexValidation3Passed = regexValidation3.matches(this)

    // Each lookahead pair needs one character from one class and one from another. "abcdefgh" and
    // "12345678" fail all three, while "abcdefg1" passes the first.
    return isOk && (regexValidation1Passed || regexValidation3Passed || regexValidation2Passed)
}

fun String.isEmail(): Boolean {
    val isValidEmailPattern = (android.util.Patterns.EMAIL_ADDRESS.matcher(this).matches() && this.length > 0)
    return isValidEmailPattern
}

fun String.isDomain(): Boolean = android.util.Patterns.DOMAIN_NAME.matcher(this).matches()

fun String.isIpOrDomain(): Boolean = isDomain() || isIpAddress()

/**
 * Only digits pass the first check, so signs fail. A digit string too long for Int becomes -1
 * through toIntOrNull and is rejected.
 */
fun String.isTcpPort(): Boolean = if (matches(Regex("\\d+"))) {
    (toIntOrNull() ?: -1) in 0..65535
} else {
    false
}

/**
 * "AA:BB" becomes "AABB".
 */
fun String.removeColons(): String = this.replace(Regex(":"), "")


/**
 * Returns this string if it's not blank or `null` otherwise.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun String.nullIfBlank(): String? {
    return if (isBlank()) null else this
}

/**
 * Name must start with a word character
 */
fun String.isValidName(): Boolean {
    val regex = "^\\w.*"
    return matches(Regex(regex))
}

/**
 * Returns True if alarm password is 4 or 6 characters long
 */
fun String.isAlarmPassword(): Boolean {
    // Only the length is checked; any characters are accepted.
    return length == 4 || length == 6
}

fun String.isValidIpReceiverUser(): Boolean {
    // Exactly four characters from digits and uppercase B through F; 'A' and lowercase letters are
    // rejected.
    return matches(Regex("[B-F0-9]+")) && length == 4
}

/**
 * The bounds are inclusive and the content is not checked.
 */
fun String.isBookmarkName(): Boolean = length in 3..50

fun String.isIpAddress(): Boolean {
    // Each octet alternative covers 0-255 without leading zeros, so an octet such as "01" or "256"
    // fails.
    val ipv4Regex =
        Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9])\\.){3}(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9])$")
    val ipv6Regex = Pattern.compile("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$")
    // Accepts one "::" with zero or more colon-separated groups on either side, so "::" alone
    // matches.
    val ipv6ZeroCompressedRegex = Pattern.compile("^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$")

    return ipv4Regex.matcher(this).matches() || ipv6Regex.matcher(this).matches() || ipv6ZeroCompressedRegex.matcher(this).matches()
}

/**
 * Same result as isIpOrDomain; only the order of the checks differs.
 */
fun String.isIpAddressOrDomain(): Boolean = isIpAddress() || isDomain()


fun String.asHtmlBold(): String = "<b>$this</b>"

fun String?.spannedHtml(): Spanned {
    // A null receiver is parsed as empty text and yields an empty Spanned.
    return HtmlCompat.fromHtml(this ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * Each vararg entry is a start and end-exclusive pair; the default is one pair covering the whole
 * string.
 */
fun String.toSpannableString(
    context: Context,
    @FontRes fontRes: Int,
    @ColorInt colorInt: Int? = null,
    vararg indexes: IntArray = arrayOf(intArrayOf(0, length))
): SpannableString {
    val spannable = SpannableString(this)
    for (index in indexes) {
        val first = index[0]
        val last = index[1]
        // The font is resolved again for each pair. setSpan throws if a pair falls outside the
        // string.
        val regularTypeFace = ResourcesCompat.getFont(context, fontRes)
        spannable.setSpan(
            GuardianTypefaceSpan(Typeface.create(regularTypeFace, Typeface.NORMAL)),
            first,
            last,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The colour span is added only when colorInt is given, over the same range as the font.
        colorInt?.let { color ->
            spannable.setSpan(ForegroundColorSpan(color), first, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return spannable
}

fun String.isUUID(): Boolean {
    return try {
        // UUID.fromString throws for malformed input, and any exception is mapped to false.
        UUID.fromString(this)
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * Removes every U+0000 character.
 */
fun String.removeNullChars(): String = this.replace(Regex("\\x00"), "")

fun String.removeAccents(): String {
    // NFD splits an accented letter into its base and a combining mark, so "é" becomes "e" plus a
    // mark, which the pattern then removes. Letters with no decomposition, such as "ø", stay as
    // they are.
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
    val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
    return pattern.matcher(temp).replaceAll("")
}

/**
 * Keeps only ASCII digits, so "a-1b2" becomes "12".
 */
fun String.filterOnlyNumbers(): String = this.replace(Regex("[^0-9]"), "")

/**
 * Whitespace is removed only from the receiver, so "AB 12" matches "AB12" but not "ab12". The
 * argument is compared as given.
 */
fun String.isModel(model: String): Boolean = replace(Regex("\\s"), "") == model
