/*
 * Declares the operations the app runs against an alarm central, each returning an RxJava
 * Observable that carries the result. connectObservable emits a ConnectionResponse, the status
 * calls emit an updated AlarmCentral, and the arm, disarm, siren, panic, bypass and PGM commands
 * emit a Boolean. Only the name lookups and the sensor picture request have default bodies, so an
 * implementation that does not support them still compiles and returns harmless values.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector

import io.reactivex.Observable

interface AlarmCommunicationRepository {

    fun connectObservable(alarmCentral: AlarmCentral, deviceId: String): Observable<ConnectionResponse>

    fun disconnect()

    /**
     * Nullable, so callers must cope with a repository that reports no connection type.
     */
    val connectionMode: AMTServerProtocol.ConnectionType?

    fun getStatusObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral>

    fun getStatusNowObservable(alarmCentral: AlarmCentral): Observable<AlarmCentral>

    fun deactivateAlarmObservable(alarmCentral: AlarmCentral) : Observable<Boolean>

    fun activatePartiallyAlarmObservable(alarmCentral: AlarmCentral) : Observable<Boolean>

    fun activateAlarmObservable(alarmCentral: AlarmCentral) : Observable<Boolean>

    fun turnOffSirenObservable(alarmCentral: AlarmCentral) : Observable<Boolean>

    fun activatePanicObservable(alarmCentral: AlarmCentral, isAudible: Boolean): Observable<Boolean>

    fun bypassSectorsObservable(alarmCentral: AlarmCentral, sectors: List<Sector>) : Observable<Boolean>

    fun pgmControlObservable(alarmCentral: AlarmCentral, index: Int, turnOn : Boolean) : Observable<Boolean>

    fun updateAlarmCentral(alarmCentral: AlarmCentral)

    /**
     * By default this emits the given central unchanged, so callers get a valid central without
     * any name data being fetched.
     */
    fun getUsersName(alarmCentral: AlarmCentral): Observable<AlarmCentral> = Observable.just(alarmCentral)

    fun getSectorsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> = Observable.just(alarmCentral)

    fun getPgmsName(alarmCentral: AlarmCentral): Observable<AlarmCentral> = Observable.just(alarmCentral)

    /**
     * By default this emits an empty byte list, so a caller that gets no picture sees zero bytes
     * rather than an error.
     */
    fun requestSensorPicture(eventIndex: Int, pictureNumber: Int): Observable<List<Byte>> = Observable.just(emptyList())
}
