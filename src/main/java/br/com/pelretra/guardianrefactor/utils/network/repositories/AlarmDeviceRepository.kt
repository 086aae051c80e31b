/*
 * Wraps the alarm-central calls of NetworkClientHelper.guardianClient in RxJava streams, one
 * method per call. Every method converts any error into a Guardian API exception via
 * toGuardianApiException, so callers handle one error type. Only getAlarmCentrals changes a
 * successful result, sorting it by id, and it turns certain error codes into an empty list.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel
import br.com.pelretra.guardianrefactor.utils.extensions.parseErrorBody
import br.com.pelretra.guardianrefactor.utils.extensions.toGuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.NetworkClientHelper
import br.com.pelretra.guardianrefactor.utils.network.models.ErrorResponse
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.HttpException

class AlarmDeviceRepository {

    fun getAlarmCentrals(): Single<List<AlarmDeviceModel>> =
        NetworkClientHelper.guardianClient.getAlarmCentrals()
            .map {
                // Sorts ascending by id so callers get a fixed order whatever the server sends,
                // e.g. ids 7, 2, 5 become 2, 5, 7.
                it.sortedBy { alarmDevice -> alarmDevice.id }
            }.onErrorResumeNext {
                // Error codes 4041 and 4042 mean there are no alarm centrals, not a failure
                val response = (it as? HttpException)?.parseErrorBody(ErrorResponse::class.java)
                // A non-HTTP error makes the safe cast yield null, so both checks are false and
                // the error path is taken.
                if (response?.code == 4041 || response?.code == 4042) {
                    Single.just(listOf())
                } else Single.error(it.toGuardianApiException())
            }

    fun createAlarmDevice(alarmDevice: AlarmDeviceModel): Single<List<AlarmDeviceModel>> =
        NetworkClientHelper.guardianClient.createAlarmDevice(alarmDevice)
            .onErrorResumeNext {
                Single.error(it.toGuardianApiException())
            }

    fun updateAlarmCentral(alarm: AlarmRequestModel): Single<List<AlarmDeviceModel>> =
        NetworkClientHelper.guardianClient.updateAlarmCentral(alarm.id.toString(), alarm)
            .onErrorResumeNext {
                Single.error(it.toGuardianApiException())
            }

    fun deleteAlarmCentral(id: Int): Completable =
        NetworkClientHelper.guardianClient.deleteAlarmCentral(id)
            .onErrorResumeNext {
                // Completable has no value to fall back to, so every failure is rethrown as the
                // converted exception.
                Completable.error(it.toGuardianApiException())
            }

    fun addModules(alarm: AlarmRequestModel): Single<List<AlarmDeviceModel>> =
        NetworkClientHelper.guardianClient.addModules(alarm.id, alarm)
            .onErrorResumeNext {
                Single.error(it.toGuardianApiException())
            }
}
