package br.com.pelretra.integrador.SDK.Utils

fun String.nullIfEmpty(): String?{
    return if (this.isEmpty())  null else this
}

/**
 * Unlike nullIfEmpty, a whitespace-only string such as "  " also becomes null.
 */
fun String.nullIfBlank(): String?{
    return if (this.isBlank()) null else this
}

// Keeps the leading characters up to the first one outside '!'..'Z'
fun String.removeUnknownChars(): String{
    var editString = ""
    // Example: "AB-1 x" gives "AB-1". A space or a lowercase letter ends the result.
    for (i in this.indices){
        if(this[i] < '!' || this[i] > 'Z'){
            break
        }else{
            editString += this[i]
        }
    }
    return editString
}

// Keeps the leading characters up to the first one outside ' '..'z'
fun String.removeUnknownCharsWithLowerCase(): String{
    var editString = ""
    // Example: "Ab c~" gives "Ab c", because '~' is above 'z'.
    for (i in this.indices){
        if(this[i] < ' ' || this[i] > 'z'){
            break
        }else{
            editString += this[i]
        }
    }
    return editString
}
