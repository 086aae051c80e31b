/*
 * Maps integer storage operation codes to enum constants, each picking a display string resource.
 * A lookup map built once from every constant sends codes it lacks to DEFAULT. A separate helper
 * turns a raw operation code into a different integer code set.
 */
package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.R

enum class StorageOperationType(val code: Int) {
    READ_WRITE(0),
    READ_ONLY(1),
    BACKUP(2),
    REDUNDANT(3),
    SNAPSHOT(4),
    DEFAULT(99);

    /**
     * DEFAULT has no case of its own, so it falls to the else branch and shows the unknown string.
     */
    val messageResource: Int
        get() = when (this) {
            READ_WRITE -> R.string.storage_operation_read_write
            READ_ONLY -> R.string.storage_operation_read_only
            BACKUP -> R.string.storage_operation_backup
            REDUNDANT -> R.string.storage_operation_redundant
            SNAPSHOT -> R.string.storage_operation_snapshot
            else -> R.string.unknown
        }

    companion object {
        private val map = values().associateBy(StorageOperationType::code)
        /**
         * For example, from(4) gives SNAPSHOT and from(7) gives DEFAULT.
         */
        fun from(code: Int) = map[code] ?: DEFAULT

        // Maps a storage operation code to the SD card operation type code
        fun getSDCardOperationType(operationType: Int): Int = when (operationType) {
            // Only inputs 1 and 2 get their own results, 0 and 1; every other input, including 0,
            // returns 5.
            1 -> 0
            2 -> 1
            else -> 5
        }
    }
}
