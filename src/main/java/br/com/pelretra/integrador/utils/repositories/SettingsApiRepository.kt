/*
 * Settings repository contract that fetches settings or updates the emergency number, each as a
 * nullable Observable.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.model.Settings
import io.reactivex.Observable

interface SettingsApiRepository {

    fun fetchSettings(): Observable<Settings>?

    fun updateEmergencyNumber(number: String): Observable<Settings>?

}
