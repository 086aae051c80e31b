/*
 * Holds the app-wide user settings in a single mutable slot. setUserSettings forwards the
 * encryption flag to VideoDevice before storing the settings. Each getter reads a Gson copy and
 * falls back to the UserSettings defaults when nothing is stored.
 */
package br.com.pelretra.guardianrefactor.settings

import br.com.pelretra.guardianrefactor.video.VideoDevice
import com.google.gson.Gson

object SettingsManager {
    /**
     * The renamed JVM accessors keep the property's getter and setter from clashing with the
     * explicit getUserSettings and setUserSettings functions.
     */
    @get:JvmName("userSettingsGet") @set:JvmName("userSettingsSet")
    var userSettings: UserSettings? = null

    fun setUserSettings(userSettings: UserSettings) {
        VideoDevice.setVideoAndAudioEncryption(userSettings.isAudioAndVideoEncryptionEnabled)
        this.userSettings = userSettings
    }

    /**
     * Returns a deep copy of the stored settings, made through a Gson round trip.
     */
    fun getUserSettings(): UserSettings? {
        val gson = Gson()
        return gson.fromJson(gson.toJson(userSettings, UserSettings::class.java), UserSettings::class.java)
    }

    fun getEmergencyNumber(): String {
        return this.getUserSettings()?.emergencyNumber.orEmpty()
    }

    fun isAudioAndVideoEncryptionEnabled(): Boolean {
        return getUserSettings()?.isAudioAndVideoEncryptionEnabled ?: false
    }

    fun isIvsDrawingEnabled(): Boolean {
        return getUserSettings()?.isIvsDrawingEnabled ?: true
    }

    fun getNoiseReductionLevel(): Int {
        return getUserSettings()?.noiseReductionLevel ?: 2
    }

    fun clearUserSettings() {
        userSettings = null
    }
}
