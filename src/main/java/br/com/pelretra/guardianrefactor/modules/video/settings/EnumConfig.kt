/*
 * Lists the settings menu entries, each pairing a title, a subtitle and an icon resource that the
 * row holder displays.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import br.com.pelretra.guardianrefactor.R

enum class EnumConfig(
    @StringRes val menuTitle: Int,
    @StringRes val menuSubtitle: Int,
    @DrawableRes val menuIcon: Int
) {
    // Ordem em que vão aparecer na tela
    CONFIG_PASSWORD(
        R.string.change_password, R.string.change_password_description, R.drawable.ic_password_config
    ),
    CONFIG_ALARM_OUTPUT(
        R.string.config_alarm_outputs_title,
        R.string.config_alarm_outputs_description,
        R.drawable.ic_alarm_outputs_config
    ),
    CONFIG_CHANNEL(
        R.string.config_channel_title, R.string.config_channel_description, R.drawable.ic_channel_config
    ),
    CONFIG_WEB_INTERFACE(
        R.string.web_interface_menu_title, R.string.web_interface_menu_desc, R.drawable.ic_web_interface
    ),
    CONFIG_DATE_TIME(
        R.string.date_time, R.string.date_time_description, R.drawable.ic_date_time
    ),
    CONFIG_REBOOT_DEVICE(
        R.string.reboot_device, R.string.reboot_device_description, R.drawable.ic_reboot_device
    );

    companion object {
        /**
         * Enums compare by ordinal, so sorting keeps declaration order, which is the on-screen
         * order; each access builds a new list that callers may copy and filter.
         */
        val allMenus: List<EnumConfig> get() = values().sorted()
    }
}
