/*
 * Sends the same analytics calls to Google Analytics through one Tracker built from
 * R.xml.analytics. instantiateAnalytics must run before any tracking. Until it does,
 * getDefaultTracker returns null and events are dropped. Event methods use a category from
 * Constants, pass action and label unchanged, and put optional dimensions in custom slots 1 to 3.
 */
package br.com.pelretra.integrador.utils.analytics

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

object GAHelper : AnalyticsInterface {

    /**
     * Set only by instantiateAnalytics; while it is null, no tracker can be created.
     */
    var analytics: GoogleAnalytics? = null
    /**
     * Cached after it is first created and reused for every hit.
     */
    private var tracker: Tracker? = null

    // Tracker is created lazily on first use
    private fun getDefaultTracker(): Tracker? {
        // If analytics is still null, tracker stays null and creation is tried again on the next
        // call, so early calls send nothing instead of failing.
        if (tracker == null) {
            tracker = analytics?.newTracker(R.xml.analytics)
        }
        return tracker
    }

    override fun startTrackingUserId() {
        val placeId = PreferencesHelper.selectedPlaceId
        // Stored on the tracker, so all later hits carry this id until it is set again.
        getDefaultTracker()?.set("&uid", placeId.toString())
    }

    @SuppressLint("RestrictedApi")
    override fun instantiateAnalytics(context: Context) {
        analytics = GoogleAnalytics.getInstance(context)
    }

    override fun logScreen(activity: Activity, screenName: String) {
        // The screen name stays on the tracker, so later event hits also carry it until another
        // screen is logged.
        getDefaultTracker()?.setScreenName(screenName)
        getDefaultTracker()?.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun sendUIEvent(action: String, label: String?, dimensionEventType: String?,
                             dimensionProfileName: String?, dimensionSource: String?) {
        // Action and label go out exactly as given, without the lowercasing, slug or truncation
        // that FirebaseHelper applies.
        val eventBuilders = HitBuilders.EventBuilder()
                .setCategory(Constants.Analytics.Category.UI_EVENT)
                .setAction(action)
                .setLabel(label)

        // The slots are event type 1, profile name 2 and source 3. Each number is the custom
        // dimension index the value is reported under.
        dimensionEventType?.let {
            eventBuilders.setCustomDimension(1, it)
        }
        dimensionProfileName?.let {
            eventBuilders.setCustomDimension(2, it)
        }

        dimensionSource?.let {
            eventBuilders.setCustomDimension(3, it)
        }

        getDefaultTracker()?.send(eventBuilders.build())
    }

    override fun sendSessionEvent(action: String, label: String?, dimensionEventType: String?) {
        val eventBuilders = HitBuilders.EventBuilder()
                .setCategory(Constants.Analytics.Category.SESSION_EVENT)
                .setAction(action)
                .setLabel(label)

        // Session events use slot 1 for event type, the same slot that UI events use.
        dimensionEventType?.let {
            eventBuilders.setCustomDimension(1, it)
        }
        getDefaultTracker()?.send(eventBuilders.build())
    }

    /**
     * Only category, action and label are sent for SDK events.
     */
    override fun sendSDKEvent(action: String, label: String?, exception: String?, isP2P: Boolean?) {
        val eventBuilders = HitBuilders.EventBuilder()
                .setCategory(Constants.Analytics.Category.SDK_EVENT)
                .setAction(action)
                .setLabel(label)

        getDefaultTracker()?.send(eventBuilders.build())
    }

}
