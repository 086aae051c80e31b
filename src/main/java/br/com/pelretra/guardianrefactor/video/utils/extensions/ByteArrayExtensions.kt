package br.com.pelretra.guardianrefactor.video.utils.extensions

// The text in an SDK byte field, up to its first NUL, as UTF-8 with control characters and spaces trimmed from both ends.
fun ByteArray.parseString(): String {
    val end = indexOf(0.toByte()).takeIf { it >= 0 } ?: size
    return String(this, 0, end, Charsets.UTF_8).trim { it <= ' ' }
}

fun ByteArray.parseStringWithLowerCase(): String = parseString().lowercase()
