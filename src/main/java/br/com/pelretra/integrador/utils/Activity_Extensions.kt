/*
 * Hides the soft keyboard using the focused view, else the decor view; with neither, it returns
 * without doing anything.
 */
package br.com.pelretra.integrador.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard() {
    val view = this.currentFocus ?: this.window?.decorView ?: return
    val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Renamed so its JVM signature doesn't clash with the extension's.
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()
