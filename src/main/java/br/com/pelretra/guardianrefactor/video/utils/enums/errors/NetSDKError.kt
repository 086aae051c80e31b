/*
 * Maps integer result codes from a network SDK, plus a block of small negative app-level codes, to
 * enum constants that each carry an English text and an Android string resource id. `from` turns a
 * raw code into a constant through a lookup map built once from all constants, and falls back to
 * NET_ERROR for any code it does not know. `message` and `messageResource` then choose the text
 * for that constant. NetSDKException reads both properties.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums.errors

import br.com.pelretra.guardianrefactor.R

/**
 * Codes must stay unique. `associateBy` keeps only the last constant for a repeated key, so a
 * duplicate code would make `from` never return the earlier constant.
 */
enum class NetSDKError(val code: Int) {
    EVENTS_DEFAULT_ERROR(-7),
    NO_EVENT_FOUND(-6),
    SET_CONFIG_ERROR(-5),
    GET_CHANNEL_INFO_ERROR(-4),
    NO_CHANNEL(-3),
    DEFAULT_ERROR(-2),
    NET_ERROR(-1),
    NET_RETURN_DATA_ERROR(-2147483627),
    NET_NO_RECORD_FOUND(-2147483624),
    NET_NOT_AUTHORIZED(-2147483623),
    NET_EMPTY_LIST(-2147483617),
    NET_UNSUPPORTED(-2147483569),
    NET_ERROR_TALK_RIGHTLESS(-2147483269),
    NET_USER_PWD_NOT_STRONG(-2147483135),
    NET_USER_FALSE_PWD(-2147483498);

    companion object {
        //Usando uma HashMap, cada "busca" terá uma complexidade O(1) ao invés de O(N)
        private val map = values().associateBy(NetSDKError::code)
        /**
         * Never returns null. An unlisted code such as 0 or 42 yields NET_ERROR, the same result
         * as its real code -1.
         */
        fun from(code: Int) = map[code] ?: NET_ERROR
    }

    /**
     * DEFAULT_ERROR and NET_ERROR have no branch of their own and reach the else text "Connection
     * failure". Any constant added later without a branch does the same, with no compile error.
     */
    val message
        get() = when (this) {
            NET_NO_RECORD_FOUND -> "No records found"
            NET_NOT_AUTHORIZED, NET_ERROR_TALK_RIGHTLESS -> "User doesn't have permissions"
            NET_EMPTY_LIST -> "No recording in this period"
            NO_CHANNEL -> "Channel without camera"
            NET_USER_PWD_NOT_STRONG -> "Password strength is not enough"
            NET_USER_FALSE_PWD -> "password is not correct"
            SET_CONFIG_ERROR -> "set config failed"
            GET_CHANNEL_INFO_ERROR -> "get channel info failed"
            NO_EVENT_FOUND -> "No events found"
            EVENTS_DEFAULT_ERROR -> "Get events failure"
            NET_UNSUPPORTED -> "The device does not support current operation"
            NET_RETURN_DATA_ERROR -> "Error occurs when verify returned data"
            else -> "Connection failure"
        }

    /**
     * NET_NO_RECORD_FOUND and NET_EMPTY_LIST share one resource here even though their `message`
     * texts differ. DEFAULT_ERROR and NET_ERROR fall to connection_failure.
     */
    val messageResource
        get() = when (this) {
            NET_NO_RECORD_FOUND, NET_EMPTY_LIST -> R.string.no_record_found
            NET_NOT_AUTHORIZED, NET_ERROR_TALK_RIGHTLESS -> R.string.user_not_authorized
            NO_CHANNEL -> R.string.channel_without_camera
            NET_USER_PWD_NOT_STRONG -> R.string.password_strength_error
            NET_USER_FALSE_PWD -> R.string.invalid_current_password
            SET_CONFIG_ERROR -> R.string.set_config_error
            GET_CHANNEL_INFO_ERROR -> R.string.get_channels_info_error
            NO_EVENT_FOUND -> R.string.no_event_found
            EVENTS_DEFAULT_ERROR -> R.string.events_default_error
            NET_UNSUPPORTED -> R.string.device_not_supported
            NET_RETURN_DATA_ERROR -> R.string.operation_default_error_try_again
            else -> R.string.connection_failure
        }
}
