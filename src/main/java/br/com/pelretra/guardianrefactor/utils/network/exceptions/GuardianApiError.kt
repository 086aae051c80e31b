/*
 * Maps numeric API error codes to enum constants and each constant to a localized message. The
 * from function finds a constant by its code, messageResource picks its string resource, and
 * message resolves that resource through the application context.
 */
package br.com.pelretra.guardianrefactor.utils.network.exceptions

import android.content.Context
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R

enum class GuardianApiError(val code: Int) {
    /**
     * Code 0 maps to the default error message.
     */
    DEFAULT_ERROR(0),
    ALARM_CENTRAL_NOT_FOUND(4041),
    VIDEO_DEVICE_NOT_FOUND(4042),
    CAMERA_NOT_FOUND(4043),
    ASSOCIATION_NOT_FOUND(4044),
    BOOKMARK_NOT_FOUND(4045),
    MAX_NUMBER_OF_ALLOWED_DEVICES_REACHED(4091),
    ALARM_DEVICE_ALREADY_REGISTERED(4095),
    MAC_CANNOT_BE_UPDATED(4096),
    SERIAL_CANNOT_BE_UPDATED(4097),
    VIDEO_DEVICE_ALREADY_REGISTERED(4098),
    GROUP_NOT_FOUND(4099),
    ASSOCIATION_RULE_ALREADY_EXISTS(4101);

    /**
     * Resolved through GuardianApplication's context on every access and never cached, so it
     * follows the current locale.
     */
    val message: String
        get() {
            val context: Context = GuardianApplication.applicationContext()
            return context.getString(messageResource)
        }

    /**
     * The when covers every constant with no else branch, so a new constant without a resource
     * here will not compile.
     */
    val messageResource: Int
        get() = when (this) {
            ALARM_CENTRAL_NOT_FOUND -> R.string.device_not_found
            VIDEO_DEVICE_NOT_FOUND -> R.string.device_not_found
            CAMERA_NOT_FOUND -> R.string.device_not_found
            ASSOCIATION_NOT_FOUND -> R.string.association_not_found
            BOOKMARK_NOT_FOUND -> R.string.bookmark_not_found
            MAX_NUMBER_OF_ALLOWED_DEVICES_REACHED -> R.string.max_number_of_allowed_devices_reached
            ALARM_DEVICE_ALREADY_REGISTERED -> R.string.device_already_registered
            MAC_CANNOT_BE_UPDATED -> R.string.mac_cannot_be_updated
            SERIAL_CANNOT_BE_UPDATED -> R.string.serial_cannot_be_updated
            VIDEO_DEVICE_ALREADY_REGISTERED -> R.string.device_already_registered
            GROUP_NOT_FOUND -> R.string.group_not_found
            ASSOCIATION_RULE_ALREADY_EXISTS -> R.string.rule_register_error_already_exists
            DEFAULT_ERROR -> R.string.default_error_message
        }

    companion object {
        /**
         * Linear scan over values(): from(4042) gives VIDEO_DEVICE_NOT_FOUND, while an unlisted
         * code such as 4000 gives null, not DEFAULT_ERROR.
         */
        fun from(code: Int): GuardianApiError? {
            for (e in values()) {
                if (e.code == code) {
                    return e
                }
            }
            return null
        }
    }
}
