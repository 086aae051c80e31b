package br.com.pelretra.guardianrefactor.amt.sdk

object AlarmSDKLog {

    private const val TAG = "AlarmSDK"

    // logging is disabled in this build
    fun debug(message: String) {
    }

    fun error(message: String, error: Throwable? = null) {
    }

}
