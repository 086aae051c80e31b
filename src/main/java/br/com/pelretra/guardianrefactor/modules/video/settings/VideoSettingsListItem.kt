/*
 * Holds an icon resource, a title, a description and a no-argument callback.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings

class VideoSettingsListItem(
    val icon: Int,
    val title: String,
    val description: String,
    val callback: () -> Unit,
)
