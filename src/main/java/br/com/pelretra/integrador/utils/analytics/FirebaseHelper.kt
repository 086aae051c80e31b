/*
 * Sends the app's analytics calls to Firebase Analytics. instantiateAnalytics must run first;
 * until then analyticsInstance is null and every method returns without logging. Each send method
 * builds a Bundle from its non-null arguments, cutting strings to FIREBASE_PARAMETER_LIMIT
 * characters, and names the event after its action.
 */
package br.com.pelretra.integrador.utils.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

import br.com.pelretra.integrador.utils.helpers.PreferencesHelper

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Locale

object FirebaseHelper : AnalyticsInterface {
    /**
     * Shared by every method below, whose safe calls silently drop events while this is null.
     */
    var analyticsInstance: FirebaseAnalytics? = null

    override fun instantiateAnalytics(context: Context) {
        analyticsInstance = FirebaseAnalytics.getInstance(context)
    }

    override fun startTrackingUserId() {
        val placeId = PreferencesHelper.selectedPlaceId
        // The place id is read at call time, so after the selected place changes this must be
        // called again for the new value to be used.
        analyticsInstance?.setUserId(placeId.toString())
    }

    override fun logScreen(activity: Activity, screenName: String) {
        analyticsInstance?.setCurrentScreen(activity, screenName, null)
    }

    override fun sendUIEvent(action: String, label: String?, dimensionEventType: String?,
                             dimensionProfileName: String?, dimensionSource: String?) {
        // Null arguments are left out of the bundle instead of being sent as empty values.
        val data = Bundle()
        label?.let {
            data.putString("label", it.truncateForFirebase)
        }
        dimensionEventType?.let {
            data.putString("event_type", it.truncateForFirebase)
        }
        dimensionProfileName?.let {
            data.putString("profile_name", it.truncateForFirebase)
        }
        dimensionSource?.let {
            data.putString("source", it.truncateForFirebase)
        }

        // Lowercases with the default locale, then applies slug, so "Alarme: Ativar" becomes
        // "alarme:_ativar".
        analyticsInstance?.logEvent(action.toLowerCase(Locale.getDefault()).slug, data)
    }

    override fun sendSessionEvent(action: String, label: String?, dimensionEventType: String?) {
        val data = Bundle()
        label?.let {
            data.putString("label", it.truncateForFirebase)
        }
        dimensionEventType?.let {
            data.putString("event_type", it.truncateForFirebase)
        }
        // LOG_IN and SIGN_UP get the fixed names "login" and "sign_up". Any other action is
        // lowercased and slugged the same way as the other events.
        val sessionAction = when (action) {
            Constants.Analytics.Action.LOG_IN -> "login"
            Constants.Analytics.Action.SIGN_UP -> "sign_up"
            else -> action.toLowerCase(Locale.getDefault()).slug
        }

        analyticsInstance?.logEvent(sessionAction, data)
    }

    override fun sendSDKEvent(action: String, label: String?, exception: String?, isP2P: Boolean?) {
        val data = Bundle()
        label?.let {
            data.putString("label", it.truncateForFirebase)
        }
        exception?.let {
            data.putString("exception_message", it.truncateForFirebase)
        }

        isP2P?.let {
            // Sent as the text "true" or "false", without truncation.
            data.putString("is_p2p", it.toString())
        }

        analyticsInstance?.logEvent(action.toLowerCase(Locale.getDefault()).slug, data)
    }
}
