/*
 * Opens the panel problems screen for a panel connected through the in-process relay and checks
 * that it lists the faults the stub panel reports. Setup attaches the application context, starts
 * the relay (which points `panel.host` and `panel.port` at it) and marks the app as started from
 * the splash. Teardown removes the panel from the `AlarmManager` state shared between tests before
 * stopping the server.
 */
package br.com.pelretra.guardianrefactor.amt

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.modules.alarmProblems.AlarmProblemsActivity
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.panel.PanelServer
import java.util.concurrent.TimeUnit

/**
 * The panel problems list on its screen, opened for a panel the app is connected to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmScreensTest {
    /**
     * Started fresh in each `setUp` and stopped in `tearDown`.
     */
    private lateinit var server: PanelServer

    @Before
    fun setUp() {
        attachGuardianApplication()
        server = startPanelRelay()
        AppConfiguration.STARTED_FROM_SPLASH = true
    }

    @After
    fun tearDown() {
        // `AlarmManager` keeps devices across tests, so the panel added by the test is removed
        // here when it is present.
        AlarmManager.getAlarmDeviceByMAC("001A3F002018")?.let { AlarmManager.removeAlarmDevice(it.getMacAddress, true) }
        server.stop()
    }

    @Test
    fun theProblemsScreenListsThePanelProblems() {
        // The stub panel reports two faults, which is why two rows are expected on the screen.
        server.panel("001A3F002018").acFailure = true
        server.panel("001A3F002018").phoneLineCut = true
        val alarm = AlarmDevice(AlarmDeviceModel(macAddress = "001A3F002018", password = "1234"))
        AlarmManager.addAlarmDevice(alarm)
        // The connection must finish, bounded by 30 seconds, before the screen opens, or it would
        // read a panel with no status.
        alarm.alarmOperation(AlarmDevice.AlarmOperation.CONNECT).timeout(30, TimeUnit.SECONDS).blockingGet()

        // The screen finds its panel through the MAC address extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), AlarmProblemsActivity::class.java)
            .putExtra("MAC_ADDRESS", "001A3F002018")
        val activity = Robolectric.buildActivity(AlarmProblemsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.problemsRecyclerView)
        // Rows arrive asynchronously, so the main looper is idled and polled up to 50 times with
        // 100 ms sleeps, about five seconds in all.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((list.adapter?.itemCount ?: 0) >= 2) return@repeat
            Thread.sleep(100)
        }
        assertEquals(2, list.adapter?.itemCount)
    }
}
