/*
 * Implements the resource lookups by passing each call to the wrapped Context, and gets the device
 * id from a Context extension function.
 */
package br.com.pelretra.integrador.utils.providers

import android.content.Context

import androidx.annotation.StringRes

import br.com.pelretra.integrador.amt.utils.getAndroidDeviceId

/**
 * A wrapper class for the App, Activity, or Context instance.
 */
class ResourceProvider constructor(private var context: Context) : BaseResourceProvider {

    override fun getString(@StringRes id: Int): String {
        return context.getString(id)
    }

    override fun <T> getString(@StringRes id: Int, formatArgument: T): String {
        return context.getString(id, formatArgument)
    }

    override fun <T> getString(@StringRes id: Int, formatArguments: List<T>): String {
        // The list is turned into an array and spread, so each element becomes its own format
        // argument instead of the whole list being one argument.
        return context.getString(id, *formatArguments.toTypedArray<Any?>())

    }

    override fun getAndroidDeviceId(): String {
        return context.getAndroidDeviceId()
    }
}
