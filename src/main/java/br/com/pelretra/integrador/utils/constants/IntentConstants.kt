/*
 * Keys that the sender and the receiver of intent extras share, so both sides name the same value.
 * Each key must stay distinct, because a duplicate would make one extra overwrite another in the
 * same bundle.
 */
package br.com.pelretra.integrador.utils.constants

/**
 * Constants to avoid typos in Intent Keys
 */
object IntentConstants {
    const val VIDEO_DEVICE: String = "videoDevice"
    const val VIDEO_DEVICES: String = "videoDevices"

    const val ALARM_CENTRAL: String = "alarmCentral"

    const val SERIAL: String = "serial"

    const val CAMERA: String = "camera"

    const val CAMERAS: String = "cameras"

    const val PLACE: String = "place"

    const val PLACES: String = "places"

    /**
     * ZONE maps to the string sector, so any code that reads the literal must use sector, not
     * zone.
     */
    const val ZONE: String = "sector"

    const val IS_FROM_DASHBOARD: String = "isFromDashboard"

    const val IS_FROM_ROOT: String = "isFromRoot"

    const val SHOW_DEVICES: String = "showDevices"

    const val FROM_EVENT_LIST: String = "fromEventList"

    const val LOCAL_EVENT: String = "localEvent"

    const val EVENT_TIME: String = "eventTime"

    const val NEW_DEVICE_INFO: String = "newDeviceInfo"

    const val ANOTHER_LOGIN: String = "anotherLogin"

    const val LANGUAGE_CHANGED_MESSAGE: String = "languageChangedMessage"

    const val EMAIL: String = "email"

    const val ALARM_CENTRALS: String = "alarmCentrals"

    /**
     * The name and the value differ here, so senders and receivers must both go through the
     * constant.
     */
    const val FILTER_IP_DDNS_DVR: String = "isFromLinkSectors"

    const val MULTIPLE_SELECTION_ENABLED: String = "multipleSelectionEnabled"

    const val LOGIN_EXPIRED: String = "loginExpired"

    const val IGNORE_RESULT: String = "ignoreResult"

    const val SELECTED_VIEW_INDEX: String = "selectedViewIndex"

    const val WARNING_MESSAGE: String = "warningMessage"

    const val CAMERA_ID: String = "cameraId"
}
