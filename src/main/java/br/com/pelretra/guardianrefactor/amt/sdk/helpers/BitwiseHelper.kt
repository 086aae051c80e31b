package br.com.pelretra.guardianrefactor.amt.sdk.helpers

/**
 * Splits a 16-bit EEPROM address into its high and low bytes.
 */
object BitwiseHelper {
    fun extractHigh(value: Short): Int = (value.toInt() shr 8) and 0xFF

    fun extractLow(value: Short): Int = value.toInt() and 0xFF
}
