/*
 * Fans every analytics call out to GAHelper and then FirebaseHelper, so a single
 * AnalyticsInterface instance can drive both backends. Each override forwards its arguments
 * unchanged, in list order.
 */
package br.com.pelretra.integrador.utils.analytics

import android.app.Activity
import android.content.Context

object AllAnalyticsHelper : AnalyticsInterface {

    /**
     * Order here is the dispatch order; if one backend throws, forEach stops and the later
     * backends miss that call.
     */
    private var interfaces: List<AnalyticsInterface> = listOf(GAHelper, FirebaseHelper)

    /**
     * Both backends are instantiated with the same context; this is what initializeAnalytics
     * triggers for the ALL type.
     */
    override fun instantiateAnalytics(context: Context) {
        interfaces.forEach {
            it.instantiateAnalytics(context)
        }
    }

    override fun startTrackingUserId() {
        interfaces.forEach {
            it.startTrackingUserId()
        }
    }

    override fun logScreen(activity: Activity, screenName: String) {
        interfaces.forEach {
            it.logScreen(activity, screenName)
        }
    }

    override fun sendUIEvent(action: String, label: String?, dimensionEventType: String?, dimensionProfileName: String?, dimensionSource: String?) {
        interfaces.forEach {
            it.sendUIEvent(action, label, dimensionEventType, dimensionProfileName, dimensionSource)
        }
    }

    override fun sendSessionEvent(action: String, label: String?, dimensionEventType: String?) {
        interfaces.forEach {
            it.sendSessionEvent(action, label, dimensionEventType)
        }
    }

    override fun sendSDKEvent(action: String, label: String?, exception: String?, isP2P: Boolean?) {
        interfaces.forEach {
            it.sendSDKEvent(action, label, exception, isP2P)
        }
    }

}
