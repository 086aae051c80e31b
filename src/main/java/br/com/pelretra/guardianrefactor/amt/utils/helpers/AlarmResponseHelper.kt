/*
 * Translates alarm SDK error responses into Android string resource IDs for messages shown to the
 * user. There is one overload per error category: CommandError, ConnectionError and SDKError. Each
 * overload switches on the error's reason with a when expression that has no else branch, so
 * Kotlin requires every reason to be covered. A new reason without a mapping therefore stops
 * compilation instead of silently falling back. The object keeps no state, so its methods can be
 * called in any order.
 */
package br.com.pelretra.guardianrefactor.amt.utils.helpers

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.CommandError
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.CommandErrorType.*
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.ConnectionError
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.ConnectionErrorType
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.SDKError
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.SDKErrorType

/**
 * Stateless singleton; the overload is picked at compile time from the static type of the error
 * passed in, so a value typed only as the parent AlarmError will not match any of them.
 */
object AlarmResponseHelper {
    /**
     * Get resource ID for an CommandError condition
     *
     * @param response - CommandError condition
     *
     * @return resource ID associated to this error type
     */
    fun getMessageResource(response: CommandError): Int {
        return when (response.reason) {
            // Both NO_ERROR and UNKNOWN_ERROR give the generic operation error string, so a
            // command response always maps to some message.
            NO_ERROR -> R.string.operation_default_error
            UNKNOWN_ERROR -> R.string.operation_default_error
            INVALID_PACKAGE -> R.string.alarm_response_invalid_package
            INCORRECT_PASSWORD -> R.string.alarm_response_incorrect_password
            INVALID_COMMAND -> R.string.alarm_response_invalid_command
            CENTRAL_DOES_NOT_HAVE_PARTITIONS -> R.string.alarm_response_no_partitions
            OPEN_ZONES -> R.string.alarm_response_open_zones
            COMMAND_DEPRECATED -> R.string.alarm_response_command_deprecated
            INVALID_MODEL -> R.string.alarm_response_invalid_model
            BYPASS_DENIED -> R.string.alarm_response_bypass_denied
            DEACTIVATION_DENIED -> R.string.alarm_response_deactivation_denied
            FIRMWARE_NOT_COMPATIBLE -> R.string.alarm_response_firmware_deprecated
            BYPASS_CENTRAL_ACTIVATED -> R.string.bypass_central_activated
            // Shares its resource with ConnectionError's ALREADY_CONNECTED and
            // CONNECTED_TO_OTHER_DEVICE, so a command failure and a connection failure for this
            // reason show the same text.
            CONNECTED_TO_OTHER_DEVICE -> R.string.alarm_connection_res_other_device
            DIGITS_NUMBER -> R.string.alarm_error_digits_number
            PASSWORD_DIGITS_NUMBER -> R.string.alarm_error_password_digits
            // Differs from INCORRECT_PASSWORD above, which maps to an alarm_response string rather
            // than an alarm_error one.
            WRONG_PASSWORD -> R.string.alarm_error_wrong_password
            NONEXISTENT_PARTITION -> R.string.alarm_error_nonexistent_partition
            PARTITION_PERMISSION_DENIED -> R.string.alarm_error_partition_denied
            PARTITION_WITHOUT_ZONES -> R.string.alarm_error_partition_without_zones
            COMMAND_DENIED -> R.string.alarm_error_command_denied
            USER_WITH_NO_PARTITIONS -> R.string.alarm_error_user_without_partitions
            CENTRAL_NOT_PARTITIONED -> R.string.alarm_error_central_not_partitioned
            MOBILE_ACCESS_DEACTIVATED -> R.string.alarm_error_mobile_deactivated
            NOT_ALLOWED -> R.string.alarm_error_not_allowed
            REPEATED_PASSWORD -> R.string.alarm_error_repeated_password
            ACTIVATION_DEACTIVATION_FAIL -> R.string.alarm_error_activation_fail
            ARM_STAY_DENIED -> R.string.alarm_error_arm_stay_denied
            DEACTIVATE_ALARM_CENTRAL -> R.string.alarm_error_deactivate_central
            // The same reason name in ConnectionErrorType maps to
            // alarm_connection_res_not_connected instead, so the text depends on which overload
            // handles it.
            CENTRAL_NOT_CONNECTED -> R.string.alarm_error_not_connected
            PARTITION_WITHOUT_STAY_ZONES -> R.string.alarm_error_without_stay_zones
            CORRUPTED_FIRMWARE -> R.string.alarm_error_corrupted_firmware
            // This reason and the picture or fragment index reasons below cover failures in the
            // picture transfer path.
            EVENT_WITH_NO_PICTURE -> R.string.alarm_error_event_without_picture
            INVALID_PICTURE_INDEX -> R.string.alarm_error_invalid_picture_index
            INVALID_FRAGMENT_INDEX -> R.string.alarm_error_invalid_fragment
            INVALID_PICTURE -> R.string.alarm_error_invalid_picture
            RECORDING_PICTURE -> R.string.alarm_error_recording_picture
            CENTRAL_WITHOUT_ZONES -> R.string.alarm_error_central_without_zones
        }
    }

    /**
     * Get resource ID for an ConnectionError condition
     *
     * @param response - ConnectionError condition
     *
     * @return resource ID associated to this error type
     */
    fun getMessageResource(response: ConnectionError) = when (response.reason) {
        // ACK and ACCEPTED are positive replies, so this overload can return the success string
        // rather than an error message.
        ConnectionErrorType.ACK,
        ConnectionErrorType.ACCEPTED -> R.string.success
        // An explicit NO_ERROR, a checksum mismatch and an unknown reason all fall to the same
        // generic connection error.
        ConnectionErrorType.NO_ERROR,
        ConnectionErrorType.DIFFERENT_CHECKSUM,
        ConnectionErrorType.UNKNOWN_ERROR -> R.string.error_connecting_to_device
        ConnectionErrorType.NOT_CONNECTED,
        ConnectionErrorType.CENTRAL_NOT_CONNECTED -> R.string.alarm_connection_res_not_connected
        ConnectionErrorType.ALREADY_CONNECTED,
        ConnectionErrorType.CONNECTED_TO_OTHER_DEVICE -> R.string.alarm_connection_res_other_device
        // A NACK is shown to the user as the not-compatible message.
        ConnectionErrorType.NOT_COMPATIBLE,
        ConnectionErrorType.NACK -> R.string.not_compatible
        // Uses the same resource as the command overload's INCORRECT_PASSWORD, so both paths show
        // identical text.
        ConnectionErrorType.INCORRECT_PASSWORD -> R.string.alarm_response_incorrect_password
        ConnectionErrorType.INCORRECT_SOFTWARE_VERSION -> R.string.alarm_response_incorrect_software_version
        ConnectionErrorType.ALARM_PANEL_WILL_CALL_BACK -> R.string.alarm_auth_callback
        ConnectionErrorType.WAITING_FOR_USER_PERMISSION -> R.string.alarm_waiting_permission
        ConnectionErrorType.MAC_DIFF_ERROR -> R.string.mac_diff_error
    }

    /**
     * Get resource ID for an SDKError condition
     *
     * @param response - SDKError condition
     *
     * @return resource ID associated to this error type
     */
    fun getMessageResource(response: SDKError) = when (response.reason) {
        // Dropped connections, closed sockets and unknown SDK failures collapse into the default
        // resource of AlarmConnectionException.
        SDKErrorType.CONNECTION_DROPPED,
        SDKErrorType.SOCKET_CLOSED,
        SDKErrorType.UNKNOWN_ERROR -> R.string.cant_connect_with_device
        // Matches the default resource of AlarmTimeoutException, so an SDK timeout and a thrown
        // timeout show the same text.
        SDKErrorType.TIMEOUT -> R.string.timeout_connection
    }
}
