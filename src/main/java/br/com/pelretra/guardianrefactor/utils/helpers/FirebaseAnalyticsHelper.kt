/*
 * Records user actions as Firebase Analytics events through one singleton. The Firebase Analytics
 * instance is fetched lazily, on the first call to any send method. Each send method picks an
 * event name, builds a parameter bundle with ParametersBuilder, and passes both to logEvent.
 * Events with no details pass a null bundle. Booleans go out as 0 or 1 longs through toLong, and
 * enum arguments are logged by their constant name. Some methods log only for certain operation or
 * request kinds and return silently for the rest. The nested objects Event, Values and Parameter
 * hold the string constants for event names, parameter values and parameter keys, and AccountEvent
 * maps account outcomes to their own event strings.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.PictureRequest
import br.com.pelretra.guardianrefactor.utils.enums.HelpItem
import br.com.pelretra.guardianrefactor.utils.models.LogoutData
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Holds no state besides the lazily created analytics instance, so callers can use it from any
 * screen without setup, provided Firebase itself has been initialized before the first send call.
 */
object FirebaseAnalyticsHelper {

    /**
     * The default lazy delegate is synchronized, so concurrent first calls still get a single
     * instance. Firebase.analytics is not touched until an event is actually sent.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    // Account
    fun sendAccountEvent(event: AccountEvent, errorReason: String? = null) {
        // The bundle gets a "reason" entry only when errorReason is non-null; otherwise an empty
        // bundle is sent. The logged name is the enum's event string, not its constant name, so
        // REFRESH_TOKEN_FAILURE is recorded as "refresh_token_error". The "reason" key is a
        // literal and is not one of the Parameter constants.
        firebaseAnalytics.logEvent(event.event, ParametersBuilder().apply { errorReason?.let { param("reason", it) } }.bundle)
    }

    // Alarm
    fun sendPgmEvent(index: Int) {
        // ParametersBuilder.param has overloads for String, Long, Double and Bundle but none for
        // Int, so the index is widened to Long, as in every other index and size parameter below.
        firebaseAnalytics.logEvent(Event.PGM_OPERATION, ParametersBuilder().apply { param(Parameter.INDEX, index.toLong()) }.bundle)
    }

    fun sendPanicEvent(type: AlarmDevice.AlarmOperation) {
        // Every other operation is dropped without logging, so a non-panic operation can be passed
        // here safely.
        if (type == AlarmDevice.AlarmOperation.PANIC || type == AlarmDevice.AlarmOperation.SILENT_PANIC) {
            firebaseAnalytics.logEvent(Event.ALARM_PANIC, ParametersBuilder().apply {
                // The value is the enum constant's name, so renaming PANIC or SILENT_PANIC changes
                // what appears in reports.
                param(Parameter.PANIC_TYPE, type.name)
            }.bundle)
        }
    }

    fun sendGroupCreatedEvent(origin: String) {
        // All five group methods differ only in the event name and share
        // sendEventWithOriginParameter for the single origin entry.
        sendEventWithOriginParameter(Event.GROUP_CREATION, origin)
    }

    fun sendGroupUpdatedEvent(origin: String) {
        sendEventWithOriginParameter(Event.GROUP_UPDATE, origin)
    }

    fun sendLinkDevicesWithGroupEvent(origin: String) {
        sendEventWithOriginParameter(Event.LINK_DEVICES_GROUP, origin)
    }

    fun sendUnlinkDevicesWithGroupEvent(origin: String) {
        sendEventWithOriginParameter(Event.UNLINK_DEVICES_GROUP, origin)
    }

    fun sendGroupDeletedEvent(origin: String) {
        sendEventWithOriginParameter(Event.GROUP_DELETE, origin)
    }

    fun sendDashboardFabOptionEvent(type: String) {
        firebaseAnalytics.logEvent(Event.DASHBOARD_FAB_OPTION, ParametersBuilder().apply {
            param(Parameter.TYPE, type)
        }.bundle)
    }

    fun sendAlarmActivation(type: AlarmDevice.AlarmOperation, model: AlarmModel?) {
        when (type) {
            // Only activate, deactivate and partial are logged; any other operation returns before
            // logging anything.
            AlarmDevice.AlarmOperation.ACTIVATE, AlarmDevice.AlarmOperation.DEACTIVATE, AlarmDevice.AlarmOperation.PARTIAL -> {
                firebaseAnalytics.logEvent(Event.ALARM_GENERAL_ACTIVATION, ParametersBuilder().apply {
                    param(Parameter.ALARM_ACTIVATION_TYPE, type.name)
                    // A null model is sent as an empty string, so the device_model key is present
                    // in every one of these events.
                    param(Parameter.DEVICE_MODEL, model?.name ?: "")
                }.bundle)
            }
            else -> return
        }
    }

    fun sendPartitionActivation(type: AlarmDevice.AlarmOperation, model: AlarmModel?, index: Int) {
        when (type) {
            // Same filtering and parameters as sendAlarmActivation, with the partition index
            // added. For example, PARTIAL with index 2 logs activation_type "PARTIAL" and index 2.
            AlarmDevice.AlarmOperation.ACTIVATE, AlarmDevice.AlarmOperation.DEACTIVATE, AlarmDevice.AlarmOperation.PARTIAL -> {
                firebaseAnalytics.logEvent(Event.ALARM_PARTITION_ACTIVATION, ParametersBuilder().apply {
                    param(Parameter.ALARM_ACTIVATION_TYPE, type.name)
                    param(Parameter.DEVICE_MODEL, model?.name ?: "")
                    param(Parameter.INDEX, index.toLong())
                }.bundle)
            }
            else -> return
        }
    }

    fun sendRetryAlarmConnectionSelectedEvent(isEletricfier: Boolean = false) {
        // The flag only chooses between two event names; neither event carries parameters. It
        // defaults to the alarm variant.
        if (isEletricfier) {
            firebaseAnalytics.logEvent(Event.ELETRICFIER_RETRY_CONNECTION_SELECTED, null)
        } else {
            firebaseAnalytics.logEvent(Event.ALARM_RETRY_CONNECTION_SELECTED, null)
        }
    }

    fun sendOpenAlarmProblemsEvent(origin: String) {
        // Builds the same single origin entry as sendEventWithOriginParameter but inline, so it
        // does not go through that helper.
        firebaseAnalytics.logEvent(Event.OPEN_ALARM_PROBLEMS_LIST, ParametersBuilder().apply {
            param(Parameter.ORIGIN, origin)
        }.bundle)
    }

    // Audiomarketing
    fun sendRuleAssociationCreatedEvent(origin: String) {
        // The rule-association events reuse the origin helper shared with the group events.
        sendEventWithOriginParameter(Event.ASSOCIATION_RULE_CREATION, origin)
    }

    fun sendRuleAssociationUpdatedEvent(origin: String) {
        sendEventWithOriginParameter(Event.ASSOCIATION_RULE_UPDATE, origin)
    }

    fun sendRuleAssociationDeletedEvent(origin: String) {
        sendEventWithOriginParameter(Event.ASSOCIATION_RULE_DELETE, origin)
    }

    // CloudEvents/Events
    fun sendOpenEventDetailsEvent() {
        firebaseAnalytics.logEvent(Event.OPENING_EVENT_DETAILS, null)
    }

    // Emergency
    fun sendEmergencyNumberDialEvent(isNumberEmpty: Boolean) {
        firebaseAnalytics.logEvent(Event.EMERGENCY_NUMBER_DIAL, ParametersBuilder().apply {
            // The flag is encoded by toLong, so true is logged as 1 and false as 0.
            param(Parameter.IS_NUMBER_EMPTY, toLong(isNumberEmpty))
        }.bundle)
    }

    // Video
    fun sendEditMosaicEvent() {
        firebaseAnalytics.logEvent(Event.VIDEO_GRID_CUSTOMIZATION, null)
    }

    fun sendChipFilterUseEvent(chipType: String) {
        firebaseAnalytics.logEvent(Event.CHIPS_FILTER_USE, ParametersBuilder().apply {
            param(Parameter.TYPE, chipType)
        }.bundle)
    }

    fun sendVideoIntervalSelectedEvent(interval: TimelineInterval) {
        firebaseAnalytics.logEvent(Event.VIDEO_INTERVAL_SELECTED, ParametersBuilder().apply {
            // The interval is logged by its enum constant name.
            param(Parameter.VALUE, interval.name)
        }.bundle)
    }

    fun sendSelectedRecordTypesEvent() {
        firebaseAnalytics.logEvent(Event.VIDEO_SELECTED_RECORD_TYPES, null)
    }

    fun sendSelectedRecordDateEvent() {
        firebaseAnalytics.logEvent(Event.VIDEO_SELECTED_RECORD_DATE, null)
    }

    fun sendVideoFrameAdvanceEvent() {
        firebaseAnalytics.logEvent(Event.VIDEO_FRAME_ADVANCE, null)
    }

    fun sendVideoPlayPauseEvent(isPlaying: Boolean) {

        // isPlaying true is logged as value 1, and false as 0.
        firebaseAnalytics.logEvent(Event.VIDEO_PLAY_PAUSE, ParametersBuilder().apply {
            param(Parameter.VALUE, toLong(isPlaying))
        }.bundle)
    }

    fun sendPtzControllerEvent() {
        firebaseAnalytics.logEvent(Event.PTZ_CONTROLLER, null)
    }

    fun sendVideoPictureEvent() {
        firebaseAnalytics.logEvent(Event.VIDEO_PICTURE_STREAM, null)
    }

    fun sendVideoRecordEvent() {
        firebaseAnalytics.logEvent(Event.VIDEO_RECORD_STREAM, null)
    }

    fun sendVideoAudioEvent() {
        firebaseAnalytics.logEvent(Event.VIDEO_AUDIO_ENABLED, null)
    }

    fun sendVideoTwoWayAudioEvent() {
        firebaseAnalytics.logEvent(Event.VIDEO_TWO_WAY_AUDIO_ENABLED, null)
    }

    fun sendAddedChannelsToGridEvent(size: Int) {
        firebaseAnalytics.logEvent(Event.VISUALIZATION_ADDED_CHANNELS, ParametersBuilder().apply {
            // The channel count is widened to Long. A count of 0 is still logged as an event with
            // size 0.
            param(Parameter.SIZE, size.toLong())
        }.bundle)
    }

    fun sendRemovedChannelsToGridEvent(size: Int) {
        firebaseAnalytics.logEvent(Event.VISUALIZATION_REMOVED_CHANNELS, ParametersBuilder().apply {
            param(Parameter.SIZE, size.toLong())
        }.bundle)
    }

    fun sendVisualizationSelectedGridEvent(size: Int) {
        firebaseAnalytics.logEvent(Event.VISUALIZATION_SELECTED_GRID, ParametersBuilder().apply {
            param(Parameter.SIZE, size.toLong())
        }.bundle)
    }

    fun sendUpdateStreamQualityEvent(videoQuality: VideoQuality, isPlayback: Boolean) {
        // The quality change is logged under one of two event names, depending on whether playback
        // or the live stream is active. Reports show the string values, so
        // PLAYBACK_UPDATE_VIDEO_QUALITY appears as "playback_update_stream_quality".
        val event = if (isPlayback) Event.PLAYBACK_UPDATE_VIDEO_QUALITY else Event.UPDATE_STREAM_QUALITY
        firebaseAnalytics.logEvent(event, ParametersBuilder().apply {
            param(Parameter.VALUE, videoQuality.name)
        }.bundle)
    }

    fun sendGoToLiveEvent() {
        firebaseAnalytics.logEvent(Event.GO_TO_LIVE, null)
    }

    fun sendChangePlaybackSpeedEvent(speed: PlaybackSpeed) {
        firebaseAnalytics.logEvent(Event.PLAYBACK_SPEED, ParametersBuilder().apply {
            // The speed is logged by its enum constant name.
            param(Parameter.VALUE, speed.name)
        }.bundle)
    }

    fun sendVideoTimelineViewMode(mode: String) {
        firebaseAnalytics.logEvent(Event.VIDEO_TIMELINE_MODE, ParametersBuilder().apply {
            param(Parameter.TYPE, mode)
        }.bundle)
    }

    // Help
    fun sendHelpOptionEvent(option: HelpItem) {
        firebaseAnalytics.logEvent(Event.HELP_OPTION, ParametersBuilder().apply {
            // The help option is logged by its enum constant name.
            param(Parameter.TYPE, option.name)
        }.bundle)
    }

    // Settings
    fun sendVideoPasswordUpdate() {
        firebaseAnalytics.logEvent(Event.VIDEO_PASSWORD_UPDATE, null)
    }

    // Devices
    fun sendOverflowActionEvent(type: String, action: String) {
        firebaseAnalytics.logEvent(Event.OVERFLOW_ACTION, ParametersBuilder().apply {
            param(Parameter.TYPE, type)
            // Both values are free-form strings from the caller; nothing here checks them against
            // the Values constants.
            param(Parameter.ACTION, action)
        }.bundle)
    }

    fun sendRegisteredDeviceEvent(type: String, fromSearch: Boolean, usedQrCode: Boolean) {
        firebaseAnalytics.logEvent(Event.REGISTER_DEVICE, ParametersBuilder().apply {
            param(Parameter.TYPE, type)
            // Each flag becomes its own 0/1 entry. For example, fromSearch true and usedQrCode
            // false give local_search 1 and used_qr_code 0.
            param(Parameter.LOCAL_SEARCH, toLong(fromSearch))
            param(Parameter.USED_QR_CODE, toLong(usedQrCode))
        }.bundle)
    }

    fun sendRegisteredDahuaDeviceEvent() {
        firebaseAnalytics.logEvent(Event.REGISTER_DAHUA_DEVICE, null)
    }

    fun sendPlayChannelEvent(index: Int) {
        firebaseAnalytics.logEvent(Event.PLAY_CHANNEL, ParametersBuilder().apply {
            param(Parameter.INDEX, index.toLong())
        }.bundle)
    }

    fun sendOpenChannelVisualizationEvent(index: Int) {
        firebaseAnalytics.logEvent(Event.OPEN_CHANNEL_VISUALIZATION, ParametersBuilder().apply {
            param(Parameter.INDEX, index.toLong())
        }.bundle)
    }

    fun sendPlayAllVisualizationEvent(type: String) {
        firebaseAnalytics.logEvent(Event.PLAY_ALL_VISUALIZATION, ParametersBuilder().apply {
            param(Parameter.TYPE, type)
        }.bundle)
    }

    fun sendLogoutEvent(data: LogoutData) {
        // The branches are checked in order and the first true flag wins. If anotherLogin and
        // tokenExpired are both true, the type is ANOTHER_LOGIN. If no flag is set, the type falls
        // back to USER_LOGOUT.
        val type = when {
            data.anotherLogin -> Values.ANOTHER_LOGIN
            data.tokenExpired -> Values.EXPIRED_TOKEN
            data.accountDeleted -> Values.REVOKED_OR_DELETED_ACCOUNT
            else -> Values.USER_LOGOUT
        }
        firebaseAnalytics.logEvent(Event.LOGOUT, ParametersBuilder().apply {
            param(Parameter.TYPE, type)
        }.bundle)
    }

    fun sendFlaggedToBypassEvent(isEnabled: Boolean) {
        firebaseAnalytics.logEvent(Event.FLAGGED_TO_BYPASS, ParametersBuilder().apply {
            // The enabled state is encoded as 1 or 0 under is_enabled.
            param(Parameter.IS_ENABLED, toLong(isEnabled))
        }.bundle)
    }

    fun sendReloadSensorPictureEvent(index: Int) {
        firebaseAnalytics.logEvent(Event.RELOAD_SENSOR_PICTURE, ParametersBuilder().apply {
            param(Parameter.INDEX, index.toLong())
        }.bundle)
    }

    fun sendSensorPictureErrorEvent(index: Int, request: PictureRequest) {
        // The type is resolved before any bundle is built, so any PictureRequest other than the
        // two error kinds returns early and nothing is logged.
        val type = when (request) {
            is PictureRequest.PictureReloadError -> Values.PICTURE_RELOAD_ERROR
            is PictureRequest.PictureRequestError -> Values.PICTURE_REQUEST_ERROR
            else -> return
        }

        firebaseAnalytics.logEvent(Event.SENSOR_PICTURE_ERROR, ParametersBuilder().apply {
            param(Parameter.INDEX, index.toLong())
            param(Parameter.TYPE, type)
        }.bundle)
    }

    /**
     * Shared by the group and rule-association methods; it sends one origin entry under the given
     * event name.
     */
    private fun sendEventWithOriginParameter(event: String,origin: String) {
        firebaseAnalytics.logEvent(event, ParametersBuilder().apply {
            param(Parameter.ORIGIN, origin)
        }.bundle)
    }

    /**
     * Firebase parameters have no Boolean type, so every flag in this object passes through here
     * and is sent as 1 or 0.
     */
    private fun toLong(flag: Boolean): Long {
        return if (flag) 1L else 0L
    }

    /**
     * Event names as they appear in Firebase reports. Changing a value starts a new event series
     * there, so existing dashboards stop receiving data under the old name.
     */
    object Event {
        // Alarm
        const val PGM_OPERATION = "pgm_operation"
        const val ALARM_PANIC = "alarm_panic"
        const val ALARM_GENERAL_ACTIVATION = "alarm_general_activation"
        const val ALARM_PARTITION_ACTIVATION = "alarm_partition_activation"
        const val GROUP_CREATION = "group_creation"
        const val GROUP_DELETE = "group_delete"
        const val GROUP_UPDATE = "group_update"
        const val LINK_DEVICES_GROUP = "link_devices_group"
        const val UNLINK_DEVICES_GROUP = "unlink_devices_group"
        const val DASHBOARD_FAB_OPTION = "dashboard_fab_option"
        const val OPEN_ALARM_PROBLEMS_LIST = "open_alarm_problems_list"
        const val ALARM_RETRY_CONNECTION_SELECTED = "alarm_retry_connection_selected"
        const val ELETRICFIER_RETRY_CONNECTION_SELECTED = "eletricfier_retry_connection_selected"
        // AudioMarketing
        const val ASSOCIATION_RULE_CREATION = "association_rule_creation"
        const val ASSOCIATION_RULE_UPDATE = "association_rule_update"
        const val ASSOCIATION_RULE_DELETE = "association_rule_delete"
        // CloudEvents/Events
        const val OPENING_EVENT_DETAILS = "opening_event_details"
        // Emergency
        const val EMERGENCY_NUMBER_DIAL = "emergency_number_dial"
        // Video
        const val VIDEO_GRID_CUSTOMIZATION = "video_grid_customization"
        const val CHIPS_FILTER_USE = "chips_filter_use"
        const val VIDEO_INTERVAL_SELECTED = "video_interval_selected"
        const val VIDEO_SELECTED_RECORD_TYPES = "video_selected_record_types"
        const val VIDEO_SELECTED_RECORD_DATE = "video_selected_record_date"
        const val VIDEO_FRAME_ADVANCE = "video_frame_advance"
        const val VIDEO_PLAY_PAUSE = "video_play_pause"
        const val PTZ_CONTROLLER = "ptz_controller"
        const val VIDEO_PICTURE_STREAM = "video_picture_stream"
        const val VIDEO_RECORD_STREAM = "video_record_stream"
        const val VIDEO_AUDIO_ENABLED = "video_audio_enabled"
        const val VIDEO_TWO_WAY_AUDIO_ENABLED = "video_two_way_audio_enabled"
        const val VISUALIZATION_ADDED_CHANNELS = "visualization_added_channels"
        const val VISUALIZATION_REMOVED_CHANNELS = "visualization_removed_channels"
        const val VISUALIZATION_SELECTED_GRID = "visualization_selected_grid"
        const val UPDATE_STREAM_QUALITY = "update_stream_quality"
        const val PLAYBACK_UPDATE_VIDEO_QUALITY = "playback_update_stream_quality"
        const val GO_TO_LIVE = "go_to_live"
        const val PLAYBACK_SPEED = "playback_speed"
        const val VIDEO_TIMELINE_MODE = "video_timeline_mode"
        // Help
        const val HELP_OPTION = "help_option"
        // Settings
        const val VIDEO_PASSWORD_UPDATE = "video_password_update"
        // Devices
        const val OVERFLOW_ACTION = "overflow_action"
        const val REGISTER_DEVICE = "register_device"
        const val REGISTER_DAHUA_DEVICE = "register_dahua_device"
        const val PLAY_CHANNEL = "play_channel"
        const val OPEN_CHANNEL_VISUALIZATION = "open_channel_visualization"
        const val PLAY_ALL_VISUALIZATION = "play_all_visualization"
        // Sensor Picture
        const val RELOAD_SENSOR_PICTURE = "reload_sensor_picture"
        const val SENSOR_PICTURE_ERROR = "sensor_picture_error"
        // Misc
        const val LOGOUT = "logout"
        const val FLAGGED_TO_BYPASS = "flagged_to_bypass"
    }

    /**
     * Parameter values. Inside this object only the logout reasons and the two picture-error types
     * are referenced. The rest are public constants available to callers that pass type, action or
     * origin strings.
     */
    object Values {
        // Misc
        const val EXPIRED_TOKEN = "expired_token"
        const val ANOTHER_LOGIN = "another_login"
        const val USER_LOGOUT = "user_logout"
        const val REVOKED_OR_DELETED_ACCOUNT = "revoked_or_deleted_account"
        // Overflow options
        const val OVERFLOW = "overflow"
        const val INFO = "info"
        const val UPDATE_SNAPSHOTS = "update_snapshots"
        const val INCLUDE_TO_GROUP = "include_to_group"
        const val REMOVE_FROM_GROUP = "remove_from_group"
        const val WARNING_LABEL = "warning_label"
        const val ALARM_DEVICE = "alarm_device"
        const val ELETRICFIER_DEVICE = "eletricfier_device"
        const val VIDEO_DEVICE = "video_device"
        const val ALARM_PROBLEMS = "alarm_problems"
        const val RULE_ASSOCIATION = "rule_association"
        const val CHANGE_GROUP = "change_group"
        const val DELETE = "delete"
        const val RENAME = "rename"
        const val UPDATE = "update"
        const val CREATE = "create"
        const val BOOKMARK = "bookmark"
        const val GROUP = "group"
        // Video settings
        const val SYNC_DATA = "sync_data"
        const val SETTINGS = "settings"
        // Video customize mosaic
        const val CUSTOMIZE_MOSAIC = "customize_mosaic"
        const val COMPACT_VIEW = "compact_view"
        const val FULL_VIEW = "full_view"
        const val LANDSCAPE_VIEW = "landscape_view"
        // Filters
        const val NO_FILTER = "no_filter"
        // Sensor Picture Error
        const val PICTURE_RELOAD_ERROR = "picture_reload_error"
        const val PICTURE_REQUEST_ERROR = "picture_request_error"
    }

    /**
     * Parameter keys shared by all events. Note that ALARM_ACTIVATION_TYPE is sent as
     * "activation_type".
     */
    object Parameter {
        // Misc
        const val TYPE = "type"
        const val ORIGIN = "origin"
        // Parameters key
        const val IS_ENABLED = "is_enabled"
        const val IS_NUMBER_EMPTY = "is_number_empty"
        const val LOCAL_SEARCH = "local_search"
        const val USED_QR_CODE = "used_qr_code"
        const val DEVICE_MODEL = "device_model"
        const val ALARM_ACTIVATION_TYPE = "activation_type"
        const val PANIC_TYPE = "panic_type"
        const val SIZE = "size"
        const val INDEX = "index"
        const val ACTION = "action"
        const val VALUE = "value"
    }

    /**
     * Each constant carries the exact event string that sendAccountEvent logs. Several strings
     * differ from their constant names, so searching reports by constant name will not always
     * match.
     */
    enum class AccountEvent(val event: String) {
        WSO2_LOGIN("wso2_login"),
        WSO2_LOGIN_ERROR("wso2_login_error"),
        APP_LOGIN("app_login"),
        APP_LOGIN_ERROR("app_login_error"),
        APP_LOGOUT( "app_logout"),
        APP_LOGOUT_ERROR("app_logout_error"),
        APP_LOGGED("app_logged"),
        APP_LOGGED_ERROR("app_logged_error"),
        REFRESH_TOKEN_FAILURE("refresh_token_error"),
        REFRESH_TOKEN_NULL("refresh_token_null_and"),
        ACCOUNT_REMOVED("account_removed"),
        TOKEN_REFRESHED("token_refreshed"),
        ANOTHER_LOGIN("another_alogin")
    }

}
