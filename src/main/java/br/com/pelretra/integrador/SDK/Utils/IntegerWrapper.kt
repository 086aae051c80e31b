package br.com.pelretra.integrador.SDK.Utils

/**
 * Holds one Int. A Byte is widened with its sign, as Byte.toInt() does. Callers hand [value] to
 * the video SDK's error argument and read it back afterwards; the SDK receives it by value.
 */
class IntegerWrapper(initialValue: Int) {
    var value: Int = initialValue

    constructor(initialValue: Byte) : this(initialValue.toInt())
}
