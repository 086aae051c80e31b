/*
 * Turns named app actions into analytics events by picking one AnalyticsInterface backend at
 * startup and forwarding every call to it. initializeAnalytics has to run first: it stores the
 * chosen backend in a lateinit field and instantiates it, and every other method reads that field.
 * Each method fixes a Portuguese action name, builds a label from its arguments, then sends it as
 * a session, UI or SDK event. Nothing is returned or buffered.
 */
package br.com.pelretra.integrador.utils.analytics

import android.app.Activity
import android.content.Context
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.utils.getBackendFormat
import br.com.pelretra.integrador.utils.getHourMinSec
import br.com.pelretra.integrador.utils.pokos.LinkDeviceRequest
import java.util.Date

object AnalyticsHelper {

    /**
     * Every other method reads this; touching it before initializeAnalytics throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var analyticsInterface: AnalyticsInterface

    /**
     * Calling again swaps the backend and instantiates the new one, and the previous backend is
     * not told anything.
     */
    fun initializeAnalytics(context: Context, type: AnalyticsType) {
        // The when is exhaustive over AnalyticsType, so adding an enum constant will not compile
        // until it is mapped here.
        analyticsInterface = when (type) {
            AnalyticsType.GOOGLEANALYTICS -> GAHelper
            AnalyticsType.FIREBASE -> FirebaseHelper
            AnalyticsType.ALL -> AllAnalyticsHelper
        }
        analyticsInterface.instantiateAnalytics(context)
    }

    fun startTrackingUserId() {
        analyticsInterface.startTrackingUserId()
    }

    fun logScreen(activity: Activity, screenName: String?) {
        // Null names are dropped silently because the interface only accepts a non-null screen
        // name.
        if (screenName == null) return
        analyticsInterface.logScreen(activity, screenName)
    }

    fun logSignIn(succeeded: Boolean) {
        // Boolean.toString yields the label "true" or "false".
        analyticsInterface.sendSessionEvent("Login", succeeded.toString())
    }

    fun logSignUp(succeeded: Boolean) {
        analyticsInterface.sendSessionEvent("Cadastro", succeeded.toString())
    }

    fun logSignOut() {
        // Logout has no failure path here, so its label is always "true".
        analyticsInterface.sendSessionEvent("Logout", true.toString())
    }

    fun notificationsAreEnabled(enabled: Boolean) {
        analyticsInterface.sendUIEvent("Push Notification Ativa", enabled.toString())
    }

    fun onboardingSkipped(skipped: Boolean) {
        analyticsInterface.sendUIEvent("Pular Onboarding", skipped.toString())
    }

    fun camerasAdded(cameraCount: Long) {
        // The count becomes the label; for example, 4 cameras gives "4".
        analyticsInterface.sendUIEvent("Videos visualizados em grid", cameraCount.toString())
    }

    fun playerIntervalChanged(interval: String) {
        analyticsInterface.sendUIEvent("Playback: mudan\u00e7a de amostragem", interval)
    }

    fun playerDateChanged(timestamp: Long) {
        // timestamp is epoch milliseconds, wrapped in a Date and formatted by the getBackendFormat
        // extension.
        analyticsInterface.sendUIEvent("Playback: mudan\u00e7a de data", Date(timestamp).getBackendFormat())
    }

    fun playerTimelineScrolled(timestamp: Long) {
        analyticsInterface.sendUIEvent("Playback: scroll na timeline", Date(timestamp).getHourMinSec())
    }

    fun dashboardVideoPlay(success: Boolean) {
        analyticsInterface.sendUIEvent("Dashboard: Play de V\u00eddeo", Constants.Analytics.STATES.success(success))
    }

    fun videoReconnect(success: Boolean) {
        analyticsInterface.sendUIEvent("Tentar Novamente V\u00eddeo", Constants.Analytics.STATES.success(success))
    }

    fun eventDetailsReplayVideo() {
        // Only the action is passed, so the label and dimensions take the interface defaults of
        // null.
        analyticsInterface.sendUIEvent("Detalhe do Evento: Replay")
    }

    fun linkSector(sector: LinkDeviceRequest) {
        analyticsInterface.sendUIEvent("Setor Vinculado", sector.toString())
    }

    fun logOpenNotification(localEvent: LocalEvent) {
        // A null id gives a null label rather than the string "null", because of the safe call.
        analyticsInterface.sendUIEvent("Abrir Push Notification", localEvent.id?.toString())
    }

    fun alarmActivated(success: Boolean) {
        analyticsInterface.sendUIEvent("Alarme: Ativar", Constants.Analytics.STATES.success(success))
    }

    fun alarmDeactivated(success: Boolean) {
        analyticsInterface.sendUIEvent("Alarme: Desativar", Constants.Analytics.STATES.success(success))
    }

    fun alarmPartiallyActivated(success: Boolean) {
        analyticsInterface.sendUIEvent("Alarme: Parcial", Constants.Analytics.STATES.success(success))
    }

    fun alarmPGMToggled(success: Boolean) {
        analyticsInterface.sendUIEvent("PGM Alarme: alternado", Constants.Analytics.STATES.success(success))
    }

    fun alarmReconnect(success: Boolean) {
        analyticsInterface.sendUIEvent("Dashboard: Play de V\u00eddeo", Constants.Analytics.STATES.success(success))
    }

    fun callPolice() {
        analyticsInterface.sendUIEvent("Detalhe do Evento: Ligar p/ Pol\u00edcia")
    }

    fun eventDetailsDeactivateAlarm(success: Boolean) {
        analyticsInterface.sendUIEvent("Detalhe do Evento: Desativar", Constants.Analytics.STATES.success(success))
    }

    /**
     * SDK events put the success state in the label and the exception text in its own field, which
     * is null when omitted.
     */
    fun fetchRecordEvents(success: Boolean, exception: String? = null) {
        analyticsInterface.sendSDKEvent("Fetch Record Events", Constants.Analytics.STATES.success(success), exception)
    }

    /**
     * isP2P stays null unless the caller passes it.
     */
    fun createConnection(success: Boolean, exception: String? = null, isP2P: Boolean? = null) {
        analyticsInterface.sendSDKEvent("Conex\u00e3o Dispositivo de Video", Constants.Analytics.STATES.success(success), exception, isP2P)
    }

    fun livePlay(success: Boolean, exception: String? = null) {
        analyticsInterface.sendSDKEvent("Live Event", Constants.Analytics.STATES.success(success), exception)
    }

    fun playback(success: Boolean, exception: String? = null) {
        analyticsInterface.sendSDKEvent("Playback", Constants.Analytics.STATES.success(success), exception)
    }

}
