/*
 * Implements the settings repository over PelretraClient and returns null when RetrofitHelper
 * supplies no Retrofit instance. Updating the emergency number wraps it in SettingsData, then in a
 * Settings tagged with the mobileId read from PreferencesHelper at call time.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.model.Settings
import br.com.pelretra.integrador.model.SettingsData
import br.com.pelretra.integrador.utils.apis.PelretraClient
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.helpers.RetrofitHelper
import io.reactivex.Observable

class SettingsApiRepositoryImpl : SettingsApiRepository {

    override fun fetchSettings(): Observable<Settings>? {

        return RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)?.fetchSettings()
    }

    override fun updateEmergencyNumber(number: String): Observable<Settings>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        val emergencyData = SettingsData(number)
        val emergencySettings = Settings(
            PreferencesHelper.mobileId,
            emergencyData
        )

        // A missing client gives null here, not an error stream.
        return client?.updateEmergencyNumber(emergencySettings)
    }
}
