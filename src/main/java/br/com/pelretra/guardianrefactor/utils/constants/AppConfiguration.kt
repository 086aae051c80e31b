package br.com.pelretra.guardianrefactor.utils.constants

import java.util.concurrent.TimeUnit

/**
 * App-wide values: the splash flag that BaseActivity checks, the timeout of alarm operations on
 * video devices, and the terms and privacy pages linked from device initialisation.
 */
object AppConfiguration {
    /**
     * Set by MainViewModel at start-up; an activity created while it is false (a cold start from a
     * notification) sends the user through MainActivity first.
     */
    @Volatile
    var STARTED_FROM_SPLASH = false

    val ALARM_TIMEOUT: Pair<Int, TimeUnit> = Pair(15, TimeUnit.SECONDS)

    const val TERMS_OF_USE_URL = "https://www.example.com/guardian/terms-of-use"
    const val PRIVACY_POLICY_URL = "https://www.example.com/guardian/privacy-policy"
}
