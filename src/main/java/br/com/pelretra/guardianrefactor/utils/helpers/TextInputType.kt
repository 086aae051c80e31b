/*
 * Lists the kinds of form text field. An extension in the companion picks the EditTextFormHelper
 * check for each kind, so forms can look up validation from the field kind alone.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import com.google.android.material.textfield.TextInputLayout
import java.io.Serializable

enum class TextInputType : Serializable {
    IP,
    MAC,
    SERIAL,
    USER,
    WLAN_PASSWORD,
    VIDEO_PASSWORD,
    ALARM_PASSWORD,
    DEVICE_NAME,
    CHANNEL_NAME,
    RULE_NAME,
    BOOKMARK_NAME,
    ;

    companion object {
        /**
         * Every kind except WLAN_PASSWORD maps to a check taking the layout and a Boolean;
         * WLAN_PASSWORD falls to else and yields null, so callers must handle a missing validator.
         */
        fun TextInputType.getFieldValidator(): ((TextInputLayout, Boolean) -> Unit)? = when (this) {
            IP -> EditTextFormHelper::checkIpField
            MAC -> EditTextFormHelper::checkMacField
            SERIAL -> EditTextFormHelper::checkSerialCloudField
            USER -> EditTextFormHelper::checkUserField
            VIDEO_PASSWORD -> EditTextFormHelper::checkVideoPasswordField
            ALARM_PASSWORD -> EditTextFormHelper::checkAlarmPasswordField
            DEVICE_NAME -> EditTextFormHelper::checkDeviceNameField
            CHANNEL_NAME -> EditTextFormHelper::checkChannelNameField
            RULE_NAME -> EditTextFormHelper::checkRuleNameField
            BOOKMARK_NAME -> EditTextFormHelper::checkBookmarkNameField
            else -> null
        }
    }
}
