package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import br.com.pelretra.integrador.start.startPanels
import stubs.panel.PanelServer
import stubs.panel.SimulatedPanel.PartitionState
import java.util.concurrent.TimeUnit

/** Job 19 (and the connection checks of 27) through AlarmManager, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class AlarmPanelJobsTest {

    private var server: PanelServer? = null
    private val deviceId = "A1B2C3D4E5F60718"

    private fun start() = startPanels().also { server = it }

    @After
    fun stop() {
        server?.stop()
    }

    private fun central(model: AlarmModel, mac: String, password: String) =
        AlarmCentral(centralMac = mac, password = password).apply { this.model = model }

    private fun <T> Observable<T>.first(): T = timeout(20, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun amt4010ArmDisarmStayBypassPanicFromTheCard() {
        val panel = start().panel("001A3F004010")
        val central = central(AlarmModel.AMT_4010, panel.mac, "1234")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        val status = manager.getStatusNow().first()
        assertEquals(AlarmModel.AMT_4010, status.status?.alarmCentralModel)
        assertTrue(status.isModelSupported())

        assertTrue(manager.activateAlarm(central).first())
        assertEquals(PartitionState.ARMED, panel.partition(0))
        assertTrue(manager.deactivateAlarm(central).first())
        assertEquals(PartitionState.DISARMED, panel.partition(0))
        assertTrue(manager.activatePartiallyAlarm(central).first())
        assertTrue(panel.isArmed())
        assertTrue(manager.deactivateAlarm(central).first())

        val zone = status.sectors.first()
        assertTrue(manager.bypassZones(central, listOf(zone)).first())
        assertTrue(panel.zones[0].bypassed)
        assertTrue(manager.activatePanic(central).first())
        assertTrue(panel.log().any { it.contains("PANIC") })
    }

    @Test
    fun amt8000ConnectsThroughTheRelayAndArms() {
        val panel = start().panel("001A3F008000")
        val central = central(AlarmModel.AMT_8000, panel.mac, "123456")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        assertNotNull(manager.getStatusNow().first().status)
        assertTrue(manager.activateAlarm(central).first())
        assertTrue(panel.isArmed())
        assertTrue(manager.deactivateAlarm(central).first())
        assertFalse(panel.isArmed())
        assertTrue(manager.turnPgmOn(central, 1).first())
        assertTrue(panel.pgmOn(0))
    }

    @Test
    fun amt8000WrongPasswordIsRefused() {
        val panel = start().panel("001A3F008000")
        val central = central(AlarmModel.AMT_8000, panel.mac, "000000")
        try {
            AlarmManager(central).connect(central, deviceId).first()
            fail("connected with a wrong password")
        } catch (e: Exception) {
            assertTrue(e.toString(), e is AlarmException || e.cause is AlarmException)
        }
    }

    @Test
    fun oldFirmwareIsReportedUnsupported() {
        val panel = start().panel("001A3F004010")
        panel.firmware = intArrayOf(0x21)
        val central = central(AlarmModel.AMT_4010, panel.mac, "1234")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        manager.getStatusNow().first()
        assertFalse(manager.isFirmwareSupported)
    }
}
