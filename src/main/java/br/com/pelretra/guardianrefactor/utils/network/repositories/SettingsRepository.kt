/*
 * Fetches and updates the user's settings through the shared guardian network client. Each call
 * unwraps the response's data field and re-emits any failure as the result of
 * toGuardianApiException.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.settings.SettingsRequest
import br.com.pelretra.guardianrefactor.settings.UserSettings
import br.com.pelretra.guardianrefactor.utils.extensions.getAndroidDeviceId
import br.com.pelretra.guardianrefactor.utils.extensions.toGuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.NetworkClientHelper
import io.reactivex.rxjava3.core.Single

class SettingsRepository {

    fun getUserSettings(): Single<UserSettings> {
        return NetworkClientHelper.guardianClient
            .getUserSettings()
            .map { it.data }
            .onErrorResumeNext {
                Single.error(it.toGuardianApiException())
            }
    }

    fun updateUserSettings(data: UserSettings): Single<UserSettings> {
        // The device id is read from the application-wide context on every update. It is sent
        // together with the settings in a single SettingsRequest.
        val context = GuardianApplication.applicationContext()
        val deviceId = context.getAndroidDeviceId()
        val request = SettingsRequest(deviceId, data)

        return NetworkClientHelper.guardianClient
            .updateUserSettings(request)
            .map { it.data }
            .onErrorResumeNext {
                Single.error(it.toGuardianApiException())
            }
    }
}
