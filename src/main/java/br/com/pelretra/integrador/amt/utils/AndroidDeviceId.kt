package br.com.pelretra.integrador.amt.utils

import android.content.Context

/**
 * The function form of [androidDeviceId] that the screens and view holders call.
 */
fun Context.getAndroidDeviceId(): String = androidDeviceId
