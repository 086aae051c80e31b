/*
 * Turns numeric storage status codes into enum constants and their display string resources.
 * DEFAULT stands in for any code the lookup map lacks. A companion helper also translates a raw
 * status code into a different numeric scale, independent of the enum constants.
 */
package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.R

/**
 * code	status
 *
 * 0	hibernation
 * 1	active
 * 2	malfunction
 * 3	initializing
 */
enum class StorageStatus(val code: Int) {
    HIBERNATION(0),
    ACTIVE(1),
    MALFUNCTION(2),
    INITIALIZING(3),
    DEFAULT(99);

    /**
     * DEFAULT has no string of its own and resolves to the unknown text.
     */
    val messageResource
        get() = when (this) {
            HIBERNATION -> R.string.storage_status_hibernation
            ACTIVE -> R.string.storage_status_active
            MALFUNCTION -> R.string.storage_status_malfunction
            INITIALIZING -> R.string.storage_status_initializing
            else -> R.string.unknown
        }

    companion object {
        private val map = values().associateBy(StorageStatus::code)
        fun from(code: Int) = map[code] ?: DEFAULT

        // Maps a storage status code to the SD card status code
        fun getSDCardStatus(status: Int): Int {
            return when (status) {
                // Codes are reordered: 1 gives 2, 2 gives 3 and 3 gives 1, while 0 or anything
                // else gives 4.
                1 -> 2
                2 -> 3
                3 -> 1
                else -> 4
            }
        }
    }
}
