/*
 * Maps integer channel codes 0–5 to states and tells which states count as having a camera.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

enum class ChannelState(var value: Int) {
    UNKNOWN(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECT(3),
    EMPTY(4),
    DISABLE(5);

    companion object {
        fun fromValue(value: Int): ChannelState {
            // The map is rebuilt on every call, and any code outside 0–5, such as 9, yields
            // UNKNOWN.
            val map = ChannelState.values().associateBy(ChannelState::value)
            return map[value] ?: UNKNOWN
        }
    }

    /**
     * True only for UNKNOWN, CONNECTING and CONNECTED.
     */
    fun hasCamera(): Boolean {
        return this != DISCONNECT && this != EMPTY && this != DISABLE
    }
}
