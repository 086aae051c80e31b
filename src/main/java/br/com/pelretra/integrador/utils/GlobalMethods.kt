package br.com.pelretra.integrador.utils

import android.os.Handler
import android.os.Looper

/**
 * Posts a block to the main looper, so it runs later on the main thread.
 */
fun mainThread(method: () -> Unit) {
    Handler(Looper.getMainLooper()).post(object : Runnable {
        override fun run() {
            method()
        }
    })
}
