/*
 * Steps an alarm button through four states in a fixed cycle and gives each state a frame range
 * for its animation, with a separate loop range only for ACTIVATING.
 */
package br.com.pelretra.integrador.utils.enums

enum class AlarmButtonState(value: Int) {
    IDLE(0),
    ACTIVATING(1),
    ACTIVE(2),
    DEACTIVATING(3);

    fun nextState(): AlarmButtonState {
        // Wraps around by ordinal, so DEACTIVATING goes back to IDLE; reordering the constants
        // changes the cycle.
        return AlarmButtonState.values()[(ordinal + 1) % AlarmButtonState.values().size]
    }

    fun shouldLoop(): Boolean = when (this) {
        ACTIVATING -> true
        else -> false
    }

    fun getStartFrame(): Int = when (this) {
        IDLE -> 100
        ACTIVATING -> 111
        ACTIVE -> 212
        DEACTIVATING -> 309
    }

    fun getEndFrame(): Int = when (this) {
        IDLE -> 110
        ACTIVATING -> 145
        ACTIVE -> 308
        DEACTIVATING -> 329
    }

    /**
     * States that do not loop return 0 here and in getLoopEndFrame.
     */
    fun getLoopStartFrame(): Int = when (this) {
        ACTIVATING -> 146
        else -> 0
    }

    fun getLoopEndFrame(): Int = when (this) {
        ACTIVATING -> 163
        else -> 0
    }
}
