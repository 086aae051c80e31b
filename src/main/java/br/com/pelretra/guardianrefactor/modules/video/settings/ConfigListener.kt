/*
 * Callback through which a settings row reports the EnumConfig that was tapped.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings

interface ConfigListener {
    fun onMenuPressed(config: EnumConfig)
}
