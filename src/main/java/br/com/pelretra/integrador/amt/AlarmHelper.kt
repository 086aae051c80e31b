/*
 * Keeps one AlarmManager per central MAC and works out a central's model by trying to connect with
 * each model's repository in a fixed order. Every entry point locks on this object, so access to
 * the map is serialized. The reentrant lock lets deleted call getAlarmManagerFor without
 * deadlocking. detectModel only reports the model through its callback and never writes it back to
 * the central.
 */
package br.com.pelretra.integrador.amt

import android.annotation.SuppressLint

import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

object AlarmHelper {

    /**
     * Keyed by centralMac, so two AlarmCentral objects with the same MAC share a single manager.
     */
    private val alarmManagersMap = HashMap<String, AlarmManager>()

    @SuppressLint("CheckResult")
    fun detectModel(alarmCentral: AlarmCentral, deviceId:String, alarmModel: (AlarmModel?) -> Unit) {
        synchronized(this) {
            val amt8000Repository = Amt8000Repository(alarmCentral)
            val amt4010Repository = AMT4010Repository(alarmCentral)
            val anm24NetRepository = ANM24NETRepository(alarmCentral)
            val amt1016Repository = AMT1016NETRepository(alarmCentral)
            val genericRepository = AlarmCommunicationAmtRepository(alarmCentral)

            // Sets the model to AMT_2018 before any probe runs, so the repositories never receive
            // a null model.
            if (alarmCentral.model == null){
                alarmCentral.model = AlarmModel.AMT_2018
            }
            // Each model is tried in turn; the first one that connects is reported, null if none does
            amt8000Repository.connectObservable(alarmCentral, deviceId).subscribe( {
                // Each probe that connects disconnects again before reporting, so detection leaves
                // no connection open.
                amt8000Repository.disconnect()
                alarmModel(AlarmModel.AMT_8000)
            }, {
                amt4010Repository.connectObservable(alarmCentral,deviceId).subscribe({
                    amt4010Repository.disconnect()
                    alarmModel(AlarmModel.AMT_4010)
                }, {
                    anm24NetRepository.connectObservable(alarmCentral,deviceId).subscribe({
                        anm24NetRepository.disconnect()
                        alarmModel(AlarmModel.ANM_24_NET)
                    }, {
                        genericRepository.connectObservable(alarmCentral,deviceId).subscribe({
                            genericRepository.disconnect()
                            alarmModel(AlarmModel.AMT_2018)
                        },{
                            amt1016Repository.connectObservable(alarmCentral,deviceId).subscribe({
                                amt1016Repository.disconnect()
                                alarmModel(AlarmModel.AMT_1016_NET)
                            },{
                                alarmModel(null)
                            })
                        })
                    })
                })
            })
        }
    }

    /**
     * Creates a manager the first time a MAC is seen and returns that same instance on every later
     * call.
     */
    fun getAlarmManagerFor(alarmCentral: AlarmCentral): AlarmManager {
        synchronized(this) {
            if (!alarmManagersMap.containsKey(alarmCentral.centralMac)) {
                alarmManagersMap[alarmCentral.centralMac] = AlarmManager(alarmCentral)
            }
            // The entry exists at this point, because it was inserted just above if it was
            // missing.
            return alarmManagersMap[alarmCentral.centralMac]!!
        }
    }

    /**
     * If no manager was cached for this MAC, one is created here only to be disconnected and
     * removed.
     */
    fun deleted(alarmCentral: AlarmCentral) {
        synchronized(this) {
            getAlarmManagerFor(alarmCentral).disconnect()
            alarmManagersMap.remove(alarmCentral.centralMac)
        }
    }

    /**
     * Disconnects every cached manager and then empties the map, so a later getAlarmManagerFor
     * builds a fresh manager.
     */
    fun clearAll(){
        synchronized(this) {
            alarmManagersMap.forEach { (_, alarmManager) ->
                alarmManager.disconnect()
            }
            alarmManagersMap.clear()
        }
    }

}
