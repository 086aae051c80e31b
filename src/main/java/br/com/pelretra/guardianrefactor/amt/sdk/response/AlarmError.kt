/*
 * Groups SDK failures into three kinds, each wrapping one enum reason: connection-phase outcomes,
 * command rejections, and local transport faults such as timeouts or dropped sockets.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.response

/**
 * Sealed, so a when over AlarmError covers exactly these three subclasses without an else branch.
 */
sealed class AlarmError {
    class ConnectionError(val reason: ConnectionErrorType) : AlarmError()

    class CommandError(val reason: CommandErrorType) : AlarmError()

    class SDKError(val reason: SDKErrorType) : AlarmError()

    /**
     * Includes non-failure outcomes such as NO_ERROR, ACK and ACCEPTED alongside the failure
     * reasons.
     */
    enum class ConnectionErrorType {
        NO_ERROR,
        NOT_COMPATIBLE,
        UNKNOWN_ERROR,
        MAC_DIFF_ERROR,
        DIFFERENT_CHECKSUM,
        CENTRAL_NOT_CONNECTED,
        CONNECTED_TO_OTHER_DEVICE,
        ACK,
        NACK,
        NOT_CONNECTED,
        ALREADY_CONNECTED,
        ACCEPTED,
        INCORRECT_PASSWORD,
        INCORRECT_SOFTWARE_VERSION,
        ALARM_PANEL_WILL_CALL_BACK,
        WAITING_FOR_USER_PERMISSION,
    }

    /**
     * Includes NO_ERROR besides the rejection reasons; isSensorPictureError picks out the
     * picture-related subset.
     */
    enum class CommandErrorType {
        NO_ERROR,
        INVALID_COMMAND,
        OPEN_ZONES,
        BYPASS_DENIED,
        DEACTIVATION_DENIED,
        FIRMWARE_NOT_COMPATIBLE,
        UNKNOWN_ERROR,
        INVALID_PACKAGE,
        INCORRECT_PASSWORD,
        CENTRAL_DOES_NOT_HAVE_PARTITIONS,
        COMMAND_DEPRECATED,
        INVALID_MODEL,
        BYPASS_CENTRAL_ACTIVATED,
        CONNECTED_TO_OTHER_DEVICE,
        DIGITS_NUMBER,
        PASSWORD_DIGITS_NUMBER,
        WRONG_PASSWORD,
        NONEXISTENT_PARTITION,
        PARTITION_PERMISSION_DENIED,
        PARTITION_WITHOUT_ZONES,
        COMMAND_DENIED,
        USER_WITH_NO_PARTITIONS,
        CENTRAL_NOT_PARTITIONED,
        MOBILE_ACCESS_DEACTIVATED,
        NOT_ALLOWED,
        REPEATED_PASSWORD,
        ACTIVATION_DEACTIVATION_FAIL,
        ARM_STAY_DENIED,
        DEACTIVATE_ALARM_CENTRAL,
        CENTRAL_NOT_CONNECTED,
        PARTITION_WITHOUT_STAY_ZONES,
        CORRUPTED_FIRMWARE,
        EVENT_WITH_NO_PICTURE,
        INVALID_PICTURE_INDEX,
        INVALID_FRAGMENT_INDEX,
        RECORDING_PICTURE,
        CENTRAL_WITHOUT_ZONES,
        INVALID_PICTURE;

        /**
         * True only for the five picture or fragment reasons listed; every other constant,
         * NO_ERROR included, gives false.
         */
        fun isSensorPictureError(): Boolean {
            return listOf(
                RECORDING_PICTURE,
                EVENT_WITH_NO_PICTURE,
                INVALID_FRAGMENT_INDEX,
                INVALID_PICTURE_INDEX,
                INVALID_PICTURE
            ).contains(this)
        }
    }

    enum class SDKErrorType {
        TIMEOUT,
        SOCKET_CLOSED,
        CONNECTION_DROPPED,
        UNKNOWN_ERROR
        ;

        /**
         * Replaces the constant name with a readable message wherever the value is turned into a
         * string; because the when is exhaustive, any new constant needs its own message to
         * compile.
         */
        override fun toString(): String {
            return when (this) {
                TIMEOUT -> "Timeout Response Expired"
                SOCKET_CLOSED -> "Connection was not started"
                CONNECTION_DROPPED -> "Connection dropped. Must be initialized again"
                UNKNOWN_ERROR -> "Unknown error. Must connect again"
            }
        }
    }
}
