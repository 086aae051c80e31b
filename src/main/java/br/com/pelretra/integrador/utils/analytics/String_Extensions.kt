/*
 * String helpers that shape Firebase event names and parameter values.
 */
package br.com.pelretra.integrador.utils.analytics

/**
 * Replaces every occurrence of oldChar, so "a b" with ' ' to '_' gives "a_b".
 */
fun String.replaceCompat(oldChar: Char, newChar: Char) : String {
    return this.toCharArray().map {
        if (it == oldChar) newChar else it
    }.joinToString("")
}

val String.slug: String
    get() = replaceCompat(' ', '_')

val String.truncateForFirebase: String
    get() {
        // Keeps the first FIREBASE_PARAMETER_LIMIT characters; shorter strings are returned as
        // they are.
        return if (this.length > Constants.Analytics.FIREBASE_PARAMETER_LIMIT) {
            take(Constants.Analytics.FIREBASE_PARAMETER_LIMIT)
        } else {
            this
        }
    }
