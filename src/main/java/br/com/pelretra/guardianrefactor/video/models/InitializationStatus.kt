/*
 * Maps integer initialization codes to named states.
 */
package br.com.pelretra.guardianrefactor.video.models

enum class InitializationStatus(val value: Int) {
    UNKNOWN(0),
    NOT_INITIALIZED(1),
    INITIALIZED(2),
    ;

    companion object {
        private val map = entries.associateBy(InitializationStatus::value)

        fun from(value: Int): InitializationStatus {
            // Codes with no entry, such as 5 or -1, fall back to UNKNOWN.
            return map[value] ?: UNKNOWN
        }
    }
}
