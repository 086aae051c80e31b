/*
 * Parses JSON with Gson and turns any thrown exception, such as one from malformed input, into
 * null.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import com.google.gson.Gson

fun <T> Gson.fromJsonOrNull(json: String, javaClass: Class<T>): T? =
    try {
        fromJson(json, javaClass)
    } catch (e: Exception) {
        null
    }
