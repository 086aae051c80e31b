package br.com.pelretra.guardianrefactor.video.utils.extensions

// Keeps the leading run of characters in '!'..'Z', stopping at the first one outside that range.
fun String.removeUnknownChars(): String {
  var result = ""
  for (i in 0 until length) {
    // Lowercase or space ends the scan: "AB c" gives "AB".
    if (this[i] < '!' || this[i] > 'Z') {
      break
    }
    result += this[i]
  }
  return result
}
