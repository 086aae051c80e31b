/*
 * Maps each alarm button state to a start and end pair from one of two sets, picked by extra, and
 * gives the span covering a whole set.
 */
package br.com.pelretra.guardianrefactor.utils.enums

enum class AlarmButtonState {
    IDLE, LOADING, ACTIVATED, DEACTIVATING;

    /**
     * Each extra bound is the plain bound plus 80, so LOADING gives 23 to 49, or 103 to 129 with
     * extra.
     */
    fun getFramesInterval(extra: Boolean = false): Pair<Int, Int> = if (extra) {
        when (this) {
            IDLE -> 80
            LOADING -> 103
            ACTIVATED -> 134
            DEACTIVATING -> 153
        } to when (this) {
            IDLE -> 91
            LOADING -> 129
            ACTIVATED -> 152
            DEACTIVATING -> 158
        }
    } else {
        when (this) {
            IDLE -> 0
            LOADING -> 23
            ACTIVATED -> 54
            DEACTIVATING -> 73
        } to when (this) {
            IDLE -> 11
            LOADING -> 49
            ACTIVATED -> 72
            DEACTIVATING -> 78
        }
    }

    companion object {
        fun getFramesRange(extra: Boolean = false): Pair<Int, Int> = if (extra) 80 to 158 else 0 to 78
    }
}
