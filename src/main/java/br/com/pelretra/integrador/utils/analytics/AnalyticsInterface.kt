/*
 * Contract that each analytics backend implements: setup, user tracking, screen logging and three
 * event kinds with an optional label and dimensions.
 */
package br.com.pelretra.integrador.utils.analytics

import android.app.Activity
import android.content.Context

interface AnalyticsInterface {

    fun instantiateAnalytics(context: Context)

    fun startTrackingUserId()

    fun logScreen(activity: Activity, screenName: String)

    /**
     * Defaults declared here apply to calls made through this type; overrides cannot redeclare
     * them.
     */
    fun sendUIEvent(action: String, label: String? = null, dimensionEventType: String? = null,
                    dimensionProfileName: String? = null, dimensionSource: String? = null)

    fun sendSessionEvent(action: String, label: String? = null, dimensionEventType: String? = null)

    fun sendSDKEvent(action: String, label: String?, exception: String? = null, isP2P: Boolean? = null)

}
