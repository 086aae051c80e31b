/*
 * Drives one alarm central from a debug screen. Each button starts a call on the manager that
 * AlarmHelper returns, runs it on the io scheduler and writes the result or error message into
 * statusTxt on the main thread. Connection state is shown from creation onward, but the status
 * flags are subscribed to only after connect emits. Every subscription except the status one goes
 * into a CompositeDisposable. The status one is kept in its own field so it can be replaced, and
 * onDestroy disposes both.
 */
package br.com.pelretra.integrador.modules.debug

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.getAndroidDeviceId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class AMTDebugActivity : AppCompatActivity()  {

    /**
     * The same central object is passed to connect and to every command below, so the manager and
     * all commands target this one central.
     */
    private var alarmCentral =
        AlarmCentral(
            model = AlarmModel.AMT_8000,
            centralMac = "001A3F310A34",
            description = "AMT8000-001A3F310A34",
            password = "1234"
        )

    /**
     * This initializer depends on alarmCentral being declared above it, because property
     * initializers run in declaration order.
     */
    private var alarmManager =
        AlarmHelper
            .getAlarmManagerFor(alarmCentral)

    /**
     * Holds the connection, connect and per-click subscriptions. Each click adds a new entry, and
     * none are removed before onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * Kept apart from disposables so observeStatus can dispose the previous status subscription on
     * its own before creating a new one. It stays null until the first connect result.
     */
    private var statusDisposable: Disposable? = null




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_amtdebug)

        // Connecting goes through connectTo, which is the only path that starts observeStatus.
        findViewById<Button>(R.id.connectBtn)
            .setOnClickListener {
                connectTo(alarmCentral)
            }

        findViewById<Button>(R.id.disconnectBtn)
            .setOnClickListener {
                // disconnect is called directly on the main thread, and its outcome is not
                // observed or shown here.
                alarmManager.disconnect()
            }

        // The command buttons below share one pattern. The call runs on the io scheduler and
        // results arrive on the main thread. A true result shows the success text, false shows the
        // failure text, and an error shows its message in statusTxt.
        findViewById<Button>(R.id.activateBtn)
            .setOnClickListener {
                alarmManager
                    .activateAlarm(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe (
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = if (it) "Central Ativada" else "Falha ao ativar"
                        },
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = it.message
                        }
                    ).also { disposables.add(it) }
            }

        findViewById<Button>(R.id.deactivateBtn)
            .setOnClickListener {
                alarmManager
                    .deactivateAlarm(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = if (it) "Central Desativada" else "Falha ao desativar"
                        },
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = it.message
                        }
                    ).also { disposables.add(it) }
            }

        findViewById<Button>(R.id.partialBtn)
            .setOnClickListener {
                alarmManager
                    .activatePartiallyAlarm(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = if (it) "Arm Stay ativado" else "Falha ao ativar Arm Stay"
                        },
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = it.message
                        }
                    ).also { disposables.add(it) }
            }

        findViewById<Button>(R.id.getStatusBtn)
            .setOnClickListener {
                alarmManager
                    .getStatusNow()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // The emitted value is ignored, so any item shows this fixed text. The
                            // actual flags reach the screen only through the alarmStatus
                            // subscription in observeStatus.
                            findViewById<TextView>(R.id.statusTxt)
                                .text = "onNext get status"
                        },
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = it.message
                        }
                    ).also { disposables.add(it) }
            }

        findViewById<Button>(R.id.panicBtn)
            .setOnClickListener {
                alarmManager
                    .activatePanic(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = if (it) "Pânico ativado" else "Falha ao ativar Pânico"
                        },
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = it.message
                        }
                    ).also { disposables.add(it) }
            }

        findViewById<Button>(R.id.turnOffSirenBtn)
            .setOnClickListener {
                alarmManager
                    .turnOffSiren(alarmCentral)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = if (it) "Sirene desativada" else "Falha ao desativar sirene"
                        },
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = it.message
                        }
                    ).also { disposables.add(it) }
            }

        findViewById<Button>(R.id.bypassZoneBtn)
            .setOnClickListener {
                alarmManager
                    .bypassZones(alarmCentral, listOf())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = if (it) "Sucesso ao fazer o bypass" else "Falha ao fazer o bypass"
                        },
                        {
                            findViewById<TextView>(R.id.statusTxt)
                                .text = it.message
                        }
                    ).also { disposables.add(it) }
            }

        // Subscribed during creation so connection state changes are shown even before the connect
        // button is pressed.
        observeConnectionState()
    }

    /**
     * Writes each state value into connectionStateTextView. Errors go to statusTxt, like the
     * command errors.
     */
    private fun observeConnectionState() {
        alarmManager
            .connectionStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                {
                    findViewById<TextView>(R.id.connectionStateTextView).text = "connectionState: $it"
                },
                {
                    findViewById<TextView>(R.id.statusTxt).text = it.message
                }
            ).also { disposables.add(it) }
    }

    private fun observeStatus() {
        // Disposing first keeps at most one alarmStatus subscription alive when connect emits more
        // than once.
        statusDisposable?.dispose()
        statusDisposable = alarmManager
            .alarmStatus
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                {
                    // The ?. operator turns a missing status into the text null for each of the
                    // four flags instead of throwing.
                    findViewById<TextView>(R.id.statusTextView)
                        .text = "isActivated: ${it.status?.isActivated} \n " +
                                "isDeactivated: ${it.status?.isDeactivated} \n " +
                                "isPartial: ${it.status?.isPartial} \n " +
                                "isInAlarm: ${it.status?.isInAlarm}"  },
                {
                    findViewById<TextView>(R.id.statusTxt)
                        .text = it.message
                }
            )
    }

    /**
     * Passes the device id from getAndroidDeviceId along with the central. Both success and error
     * are logged through Timber under the same tag and shown in statusTxt.
     */
    private fun connectTo(alarmCentral: AlarmCentral) {
        alarmManager
            .connect(alarmCentral, getAndroidDeviceId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Timber.tag("AMTDebugActivity").d("[AMT8000] connection result: $it")
                    findViewById<TextView>(R.id.statusTxt)
                        .text = "Connection Result: $it"

                    // observeStatus starts only after connect emits a result, so status flags
                    // appear only after a connection. Each such result replaces the previous
                    // subscription to alarmStatus.
                    observeStatus()
                },
                {
                    Timber.tag("AMTDebugActivity").e(it, "[AMT8000] connection error")
                    findViewById<TextView>(R.id.statusTxt)
                        .text = "Connection Error: $it"
                }
            ).also { disposables.add(it) }
    }

    override fun onDestroy() {
        // statusDisposable is not part of the composite, so it needs its own dispose call. The
        // composite also disposes anything added to it after this point.
        disposables.dispose()
        statusDisposable?.dispose()
        super.onDestroy()
    }

}
