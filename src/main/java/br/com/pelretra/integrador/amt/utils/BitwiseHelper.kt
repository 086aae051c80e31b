package br.com.pelretra.integrador.amt.utils

/**
 * Byte helpers of IPReceiverProtocol's EEPROM and identify frames: the high and low byte of a
 * 16-bit value, and the frame's 16-bit CRC (CCITT: polynomial 0x1021, start 0xFFFF).
 */
object BitwiseHelper {

    fun extractHigh(value: Short): Int = (value.toInt() shr 8) and 0xFF

    fun extractLow(value: Short): Int = value.toInt() and 0xFF

    fun calculateCRC(data: List<Int>): Short {
        var crc = 0xFFFF
        for (byte in data) {
            crc = crc xor ((byte and 0xFF) shl 8)
            for (i in 0 until 8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
                crc = crc and 0xFFFF
            }
        }
        return crc.toShort()
    }
}
