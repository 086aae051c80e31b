package br.com.pelretra.guardianrefactor.amt.sdk.wrappers

/**
 * Holds a value as the unsigned byte sent on the wire, so a negative byte such as -1 reads back
 * as 255.
 */
class AlarmSDKIntegerWrapper(value: Int) {
    var value: Int? = value and 0xFF
}
