/*
 * Lists the onboarding news items in display order. Each entry holds a string resource id that
 * OnboardingNewsViewHolder resolves to text. Adding or reordering entries changes the rows,
 * because the activity submits every entry.
 */
package br.com.pelretra.guardianrefactor.modules.migration.onboarding

import br.com.pelretra.guardianrefactor.R

enum class OnboardingNewsEnum(val newsItem : Int) {
    ONBOARDING_NAVIGATION(R.string.onboarding_navigation),
    ONBOARDING_NEW_EVENTS(R.string.onboarding_new_events),
    ONBOARDING_NEW_WELCOME(R.string.onboarding_new_welcome),
    ONBOARDING_EXTRA_PLAYBACK(R.string.onboarding_extra_playback),
    ONBOARDING_MAC_INFORMATION(R.string.onboarding_mac_information),
    ONBOARDING_FOUR_CHANNELS_TIMELINE(R.string.onboarding_four_channels_timeline),
    ONBOARDING_FW_UPDATE(R.string.onboarding_fw_update),
    ONBOARDING_CAM_ALERTS(R.string.onboarding_cam_alerts)
}
