/*
 * Exposes the device's Android ID from secure settings, upper-cased, as a property on any Context.
 */
package br.com.pelretra.integrador.amt.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

val Context.androidDeviceId: String
    @SuppressLint("HardwareIds")
    get() {
        return Settings.Secure
            .getString(contentResolver, Settings.Secure.ANDROID_ID).toUpperCase()
    }
