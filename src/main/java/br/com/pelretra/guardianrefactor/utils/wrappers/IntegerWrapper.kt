package br.com.pelretra.guardianrefactor.utils.wrappers

/**
 * Holds one Int. Callers hand [value] to the video SDK's count and error arguments and read it back
 * afterwards; the SDK receives it by value, so it keeps the value it was created with.
 */
class IntegerWrapper(initialValue: Int) {
    var value: Int = initialValue
}
