/*
 * Translates a one-byte reply code into a named enum entry and then into a CommandErrorType, with
 * from doing the byte lookup and error doing the mapping.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.enums

import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError.CommandErrorType

/**
 * Each hexValue must stay unique, because the lookup map built from them keeps only the last entry
 * for a repeated key.
 */
enum class ISECNetResponse(val hexValue: Int) : AlarmErrorResponse {
    SUCCESS(0xFE),
    INVALID_PACKAGE(0xE0),
    INCORRECT_PASSWORD(0xE1),
    INVALID_COMMAND(0xE2),
    CENTRAL_DOES_NOT_HAVE_PARTITIONS(0xE3),
    OPEN_ZONES(0xE4),
    COMMAND_DEPRECATED(0xE5),
    INVALID_MODEL(0xFF),
    BYPASS_DENIED(0xE6),
    DEACTIVATION_DENIED(0xE7),
    BYPASS_CENTRAL_ACTIVATED(0xE8),
    UNKNOWN_ERROR(0x00);

    override val error: CommandErrorType
        get() = when (this) {
            SUCCESS -> CommandErrorType.NO_ERROR
            INVALID_PACKAGE -> CommandErrorType.INVALID_PACKAGE
            INCORRECT_PASSWORD -> CommandErrorType.INCORRECT_PASSWORD
            INVALID_COMMAND -> CommandErrorType.INVALID_COMMAND
            CENTRAL_DOES_NOT_HAVE_PARTITIONS -> CommandErrorType.CENTRAL_DOES_NOT_HAVE_PARTITIONS
            OPEN_ZONES -> CommandErrorType.OPEN_ZONES
            COMMAND_DEPRECATED -> CommandErrorType.COMMAND_DEPRECATED
            INVALID_MODEL -> CommandErrorType.INVALID_MODEL
            BYPASS_DENIED -> CommandErrorType.BYPASS_DENIED
            DEACTIVATION_DENIED -> CommandErrorType.DEACTIVATION_DENIED
            BYPASS_CENTRAL_ACTIVATED -> CommandErrorType.BYPASS_CENTRAL_ACTIVATED
            UNKNOWN_ERROR -> CommandErrorType.UNKNOWN_ERROR
        }

    companion object {
        private val map = entries.associateBy(ISECNetResponse::hexValue)

        /**
         * Returns null for bytes that are not listed, e.g. from(0xE9) is null, while from(0x00)
         * yields UNKNOWN_ERROR, so callers must handle both outcomes.
         */
        fun from(hexValue: Int): ISECNetResponse? = map[hexValue]
    }
}
