/*
 * Declares string lookup by resource id, with one format argument or a list of them, plus a device
 * id lookup.
 */
package br.com.pelretra.integrador.utils.providers

import androidx.annotation.StringRes

interface BaseResourceProvider {
    fun getString(@StringRes id: Int): String
    fun <T> getString(@StringRes id: Int, formatArgument: T): String
    fun <T> getString(@StringRes id: Int, formatArguments: List<T>): String
    fun getAndroidDeviceId(): String
}
