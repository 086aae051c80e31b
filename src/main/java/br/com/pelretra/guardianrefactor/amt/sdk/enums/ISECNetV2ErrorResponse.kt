/*
 * Decodes an error byte into an enum entry and maps it one to one onto a same-named
 * CommandErrorType. Unlike the sibling enums, from never returns null, so every byte yields a
 * usable error. The constants are not declared in numeric order, which does not affect lookup
 * because the map is keyed by hexValue.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.enums

import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.CommandErrorType

/**
 * hexValue must stay unique across entries, because associateBy keeps only the last entry per key
 * and would silently hide the earlier one.
 */
enum class ISECNetV2ErrorResponse(val hexValue: Int) : AlarmErrorResponse {
    DIGITS_NUMBER(0x17),
    PASSWORD_DIGITS_NUMBER(0x18),
    WRONG_PASSWORD(0x19),
    NONEXISTENT_PARTITION(0x1A),
    PARTITION_PERMISSION_DENIED(0x1B),
    DEACTIVATION_DENIED(0x1E),
    PARTITION_WITHOUT_ZONES(0x20),
    COMMAND_DENIED(0x21),
    USER_WITH_NO_PARTITIONS(0x22),
    CENTRAL_NOT_PARTITIONED(0x26),
    OPEN_ZONES(0x27),
    MOBILE_ACCESS_DEACTIVATED(0x29),
    NOT_ALLOWED(0x2A),
    REPEATED_PASSWORD(0x2D),
    ACTIVATION_DEACTIVATION_FAIL(0x2E),
    ARM_STAY_DENIED(0x2F),
    DEACTIVATE_ALARM_CENTRAL(0x30),
    CENTRAL_NOT_CONNECTED(0x34),
    PARTITION_WITHOUT_STAY_ZONES(0x36),
    BYPASS_DENIED(0x37),
    CORRUPTED_FIRMWARE(0x38),
    /**
     * 0xFE means INVALID_COMMAND here but SUCCESS in ISECNetResponse and ISECNetServerResponse, so
     * each byte must be decoded with the enum of the protocol that produced it.
     */
    INVALID_COMMAND(0xFE),
    UNKNOWN_ERROR(0x00),
    /**
     * These picture-related codes and CENTRAL_WITHOUT_ZONES follow UNKNOWN_ERROR in declaration
     * order, which changes their ordinal but not the hexValue lookup.
     */
    EVENT_WITH_NO_PICTURE(0x23),
    INVALID_PICTURE_INDEX(0x24),
    INVALID_FRAGMENT_INDEX(0x25),
    RECORDING_PICTURE(0x28),
    CENTRAL_WITHOUT_ZONES(0x3F);

    override val error: CommandErrorType
        get() = when (this) {
            DIGITS_NUMBER -> CommandErrorType.DIGITS_NUMBER
            PASSWORD_DIGITS_NUMBER -> CommandErrorType.PASSWORD_DIGITS_NUMBER
            WRONG_PASSWORD -> CommandErrorType.WRONG_PASSWORD
            NONEXISTENT_PARTITION -> CommandErrorType.NONEXISTENT_PARTITION
            PARTITION_PERMISSION_DENIED -> CommandErrorType.PARTITION_PERMISSION_DENIED
            DEACTIVATION_DENIED -> CommandErrorType.DEACTIVATION_DENIED
            PARTITION_WITHOUT_ZONES -> CommandErrorType.PARTITION_WITHOUT_ZONES
            COMMAND_DENIED -> CommandErrorType.COMMAND_DENIED
            USER_WITH_NO_PARTITIONS -> CommandErrorType.USER_WITH_NO_PARTITIONS
            CENTRAL_NOT_PARTITIONED -> CommandErrorType.CENTRAL_NOT_PARTITIONED
            OPEN_ZONES -> CommandErrorType.OPEN_ZONES
            MOBILE_ACCESS_DEACTIVATED -> CommandErrorType.MOBILE_ACCESS_DEACTIVATED
            NOT_ALLOWED -> CommandErrorType.NOT_ALLOWED
            REPEATED_PASSWORD -> CommandErrorType.REPEATED_PASSWORD
            ACTIVATION_DEACTIVATION_FAIL -> CommandErrorType.ACTIVATION_DEACTIVATION_FAIL
            ARM_STAY_DENIED -> CommandErrorType.ARM_STAY_DENIED
            DEACTIVATE_ALARM_CENTRAL -> CommandErrorType.DEACTIVATE_ALARM_CENTRAL
            CENTRAL_NOT_CONNECTED -> CommandErrorType.CENTRAL_NOT_CONNECTED
            PARTITION_WITHOUT_STAY_ZONES -> CommandErrorType.PARTITION_WITHOUT_STAY_ZONES
            BYPASS_DENIED -> CommandErrorType.BYPASS_DENIED
            CORRUPTED_FIRMWARE -> CommandErrorType.CORRUPTED_FIRMWARE
            INVALID_COMMAND -> CommandErrorType.INVALID_COMMAND
            UNKNOWN_ERROR -> CommandErrorType.UNKNOWN_ERROR
            EVENT_WITH_NO_PICTURE -> CommandErrorType.EVENT_WITH_NO_PICTURE
            INVALID_PICTURE_INDEX -> CommandErrorType.INVALID_PICTURE_INDEX
            INVALID_FRAGMENT_INDEX -> CommandErrorType.INVALID_FRAGMENT_INDEX
            RECORDING_PICTURE -> CommandErrorType.RECORDING_PICTURE
            CENTRAL_WITHOUT_ZONES -> CommandErrorType.CENTRAL_WITHOUT_ZONES
        }

    companion object {
        private val map = entries.associateBy(ISECNetV2ErrorResponse::hexValue)

        /**
         * Unlisted bytes fall back to UNKNOWN_ERROR, e.g. from(0x1C) returns UNKNOWN_ERROR, the
         * same result as the listed code 0x00, so the two cannot be told apart afterwards.
         */
        fun from(hexValue: Int): ISECNetV2ErrorResponse = map[hexValue] ?: UNKNOWN_ERROR
    }
}
