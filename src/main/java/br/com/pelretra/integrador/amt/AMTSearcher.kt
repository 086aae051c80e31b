package br.com.pelretra.integrador.amt

/**
 * Swaps the four bytes, so 0x11223344 becomes 0x44332211. ushr and the masks keep sign bits out.
 */
fun Int.reverseBytes() =
    (shl(24)) or (ushr(24)) or (and(0xFF00).shl(8)) or (shr(8).and(0xFF00))
