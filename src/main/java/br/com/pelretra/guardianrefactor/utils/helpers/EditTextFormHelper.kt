/*
 * Checks the text in Material TextInputLayout fields and switches their error and helper messages.
 * Each public check method picks an error string, an optional helper string, a lenient "filling"
 * predicate and a strict validity predicate, then passes them to validateField. That method
 * branches on focus and on the useFullValidator flag. While the field is focused in lenient mode,
 * text that still looks like a partial entry gets the helper instead of an error. Once focus
 * leaves, blank text gets the blank-field error and any other text is judged by the strict
 * predicate alone.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.extensions.isAlarmPassword
import br.com.pelretra.guardianrefactor.utils.extensions.isBookmarkName
import br.com.pelretra.guardianrefactor.utils.extensions.isDeviceUser
import br.com.pelretra.guardianrefactor.utils.extensions.isDomain
import br.com.pelretra.guardianrefactor.utils.extensions.isIpAddress
import br.com.pelretra.guardianrefactor.utils.extensions.isIpAddressOrDomain
import br.com.pelretra.guardianrefactor.utils.extensions.isMAC
import br.com.pelretra.guardianrefactor.utils.extensions.isSerial
import br.com.pelretra.guardianrefactor.utils.extensions.isTcpPort
import br.com.pelretra.guardianrefactor.utils.extensions.isValidIpReceiverUser
import br.com.pelretra.guardianrefactor.utils.extensions.isValidName
import br.com.pelretra.guardianrefactor.utils.extensions.removeColons
import br.com.pelretra.guardianrefactor.utils.extensions.hideError
import br.com.pelretra.guardianrefactor.utils.extensions.hideHelperText
import br.com.pelretra.guardianrefactor.utils.extensions.showError
import br.com.pelretra.guardianrefactor.utils.extensions.showHelperText
import com.google.android.material.textfield.TextInputLayout

/**
 * Holds no state: every check reads the field's current text and focus at the time of the call, so
 * the shown message reflects only that moment.
 */
object EditTextFormHelper {
    fun checkDeviceNameField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_name,
            R.string.name_helper,
            String::isEmpty,
            String::isValidName,
            useFullValidator
        )
    }

    fun checkSerialCloudField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_serial,
            R.string.serial_helper,
            ::fillingSerialValidator,
            String::isSerial,
            useFullValidator
        )
    }

    fun checkMacField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_mac,
            R.string.mac_helper,
            ::fillingMacValidator,
            String::isMAC,
            useFullValidator
        )
    }

    fun checkIpField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_ip,
            R.string.ip_helper,
            ::fillingIpValidator,
            String::isIpAddress,
            useFullValidator
        )
    }

    fun checkIpOrDomainField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.ip_or_domain_error_hint,
            R.string.ip_or_domain_helper,
            ::fillingIpOrDomainValidator,
            String::isIpAddressOrDomain,
            useFullValidator
        )
    }

    /**
     * Error and helper both use communication_port_helper, so an invalid port shows the helper
     * wording as its error.
     */
    fun checkReceiverPortField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.communication_port_helper,
            R.string.communication_port_helper,
            String::isEmpty,
            String::isTcpPort,
            useFullValidator
        )
    }

    fun checkTcpPortField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_tcp_port,
            R.string.tcp_port_helper,
            String::isEmpty,
            String::isTcpPort,
            useFullValidator
        )
    }

    fun checkDomainField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_Domain,
            R.string.domain_helper,
            ::fillingDomainValidator,
            String::isDomain,
            useFullValidator
        )
    }

    fun checkUserField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_user,
            R.string.user_helper,
            String::isEmpty,
            String::isDeviceUser,
            useFullValidator
        )
    }

    /**
     * In lenient focused mode this never shows an error: empty text passes the filling predicate
     * and any other text passes isNotEmpty. An error appears only in full mode with empty text, or
     * when the field is unfocused and blank.
     */
    fun checkVideoPasswordField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_password,
            R.string.video_password_helper,
            String::isEmpty,
            String::isNotEmpty,
            useFullValidator
        )
    }

    fun checkAlarmPasswordField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_alarm_password,
            R.string.alarm_password_helper,
            ::fillingAlarmPasswordValidator,
            String::isAlarmPassword,
            useFullValidator
        )
    }

    fun checkRuleNameField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.invalid_name,
            R.string.rule_name_helper,
            String::isEmpty,
            String::isValidName,
            useFullValidator
        )
    }

    fun checkBookmarkNameField(field: TextInputLayout, useFullValidator: Boolean) {
        // errorId is picked at call time: non-blank text gets bookmark_name_error_hint and blank
        // text gets blank_field_error. No helper id is passed, so null reaches showHelperText.
        validateField(
            field,
            if (!field.editText?.text.isNullOrBlank()) R.string.bookmark_name_error_hint else R.string.blank_field_error,
            null,
            ::fillingBookmarkValidator,
            String::isBookmarkName,
            useFullValidator
        )
    }

    fun checkChannelNameField(field: TextInputLayout, useFullValidator: Boolean) {
        // Blank text maps to blank_field_error; any other text maps to invalid_name.
        validateField(
            field,
            if (field.editText?.text?.isBlank() == true) R.string.blank_field_error else R.string.invalid_name,
            null,
            ::fillingChannelNameValidator,
            String::isValidName,
            useFullValidator
        )
    }

    fun checkReceiverAccountNameField(field: TextInputLayout, useFullValidator: Boolean) {
        validateField(
            field,
            R.string.account_error_hint,
            R.string.receiver_account_helper,
            ::fillingReceiverAccountValidator,
            String::isValidIpReceiverUser,
            useFullValidator
        )
    }

    /**
     * Unlike the check methods, this touches no UI. A missing EditText falls back to "", which is
     * blank, so the result is false.
     */
    fun isRuleNameFieldValid(field: TextInputLayout): Boolean {
        val text = field.editText?.text ?: ""
        return text.isNotBlank() && text.toString().isValidName()
    }

    private fun validateField(
        field: TextInputLayout,
        errorId: Int,
        helperId: Int?,
        fillingValidator: (String) -> Boolean,
        isValidField: (String) -> Boolean,
        useFullValidator: Boolean
    ) {
        // Read once, so every branch below judges the same string.
        val fieldText = getFieldText(field)

        if (field.editText?.isFocused == true) {
            // Full mode skips the filling predicate and shows an error for any text the strict
            // predicate rejects, even while the user is still typing.
            if (useFullValidator) {
                if (!isValidField(fieldText)) {
                    field.showError(errorId)
                } else {
                    field.showHelperText(helperId)
                }
            } else {
                // A true filling result means the text is an acceptable partial entry, so any
                // earlier error is cleared before the helper is shown.
                if (fillingValidator(fieldText)) {
                    field.hideError()
                    field.showHelperText(helperId)
                } else if (!isValidField(fieldText)) {
                    field.hideHelperText()
                    field.showError(errorId)
                } else {
                    field.showHelperText(helperId)
                }
            }
        } else {
            // Unfocused fields never show the helper. The blank check comes first, so empty input
            // gets blank_field_error rather than the field's own errorId.
            field.hideHelperText()
            if (fieldText.isBlank()) {
                field.showError(R.string.blank_field_error)
            } else {
                if (!isValidField(fieldText)) {
                    field.showError(errorId)
                } else {
                    field.hideError()
                }
            }
        }
    }

    private fun getFieldText(field: TextInputLayout): String {
        return field.editText?.text.toString()
    }

    internal fun fillingSerialValidator(text: String): Boolean {
        // Example: "A1" gives true; "A1B" (length 3) gives false and leaves the decision to
        // isSerial; "A-" gives false because '-' is not a word character.
        return (text.length < 3 && text.matches(Regex("^\\w*$")))
    }

    /**
     * Each match is either an IPv4 octet with an optional dot or a run of hex digits with an
     * optional colon. Example: "192.168." is fully covered and gives true; in "192.168.x" the "x"
     * stays unmatched and gives false.
     */
    internal fun fillingIpValidator(text: String): Boolean =
        Regex("\\b([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])\\b\\.?|\\p{XDigit}+:?").doesTextMatch(
            text
        )

    internal fun fillingIpOrDomainValidator(text: String): Boolean {
        // Also accepts text that already passes isDomain, so a partial entry may be IP-like or a
        // domain.
        return Regex("\\b([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])\\b\\.?|\\p{XDigit}+:?").doesTextMatch(
            text
        ) || text.isDomain()
    }

    /**
     * Colons are stripped first. Example: "AA:BB:CC" becomes "AABBCC", six hex digits, which is
     * fewer than 12 and gives true. Twelve or more digits give false, so the strict isMAC check
     * decides.
     */
    internal fun fillingMacValidator(value: String): Boolean =
        value.removeColons().let { text ->
            text.length < 12 && Regex("\\p{XDigit}*").matches(text)
        }

    internal fun fillingAlarmPasswordValidator(text: String): Boolean {
        // Checks length only: up to six characters of any content count as filling.
        return text.length <= 6
    }

    /**
     * Example: "mail.exa" is covered by the matches "mail." and "exa" and gives true; "mail..x"
     * leaves a dot unmatched and gives false.
     */
    internal fun fillingDomainValidator(text: String) = Regex("\\w+\\.?").doesTextMatch(text)

    /**
     * Any text of length 3 to 50 counts as filling whatever its content. Shorter or longer text
     * falls through to isBookmarkName in lenient mode.
     */
    internal fun fillingBookmarkValidator(text: String): Boolean = text.length in 3..50

    /**
     * Lengths 1 to 32 count as filling, so empty text is not treated as a partial entry here.
     */
    internal fun fillingChannelNameValidator(text: String): Boolean = text.length in 1..32

    internal fun fillingReceiverAccountValidator(text: String): Boolean {
        // Checks length only: up to four characters count as filling.
        return text.length <= 4
    }

    // True when the text is fully covered, from its start, by the concatenated regex matches
    private fun Regex.doesTextMatch(text: String): Boolean {
        // findAll returns non-overlapping matches from left to right, so the joined string keeps
        // the text's order but drops any characters between matches.
        val joinedMatches = findAll(text).map { result ->
            result.value
        }.joinToString("")

        // The result is empty only when the text equals the joined matches, so any unmatched
        // character makes this false. Example: "1x1" yields matches "1" and "1", joined "11"; the
        // text does not start with "11", so nothing is removed and the result is false. Empty text
        // gives true.
        return text.removePrefix(joinedMatches).isEmpty()
    }
}
