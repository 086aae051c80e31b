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
import stubs.panel.PanelServer
import stubs.panel.SimulatedPanel.PartitionState
import java.util.concurrent.TimeUnit

/** Jobs 19, 21 and 23 (and the connection checks of 27) through AlarmManager, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class AlarmPanelJobsTest {

    private var server: PanelServer? = null
    private val deviceId = "A1B2C3D4E5F60718"

    private fun start(panels: String = PanelServer.DEFAULT_PANELS): PanelServer {
        val s = PanelServer.start(0, PanelServer.parsePanels(panels), -1, 17765)
        server = s
        for (key in listOf("panel.port", "panel.relay.port")) System.setProperty(key, s.port().toString())
        for (key in listOf("panel.host", "panel.relay.host")) System.setProperty(key, "127.0.0.1")
        return s
    }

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
    fun amt4010QuickPgmSwitchesTheOutput() {
        val panel = start().panel("001A3F004010")
        val central = central(AlarmModel.AMT_4010, panel.mac, "1234")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        assertTrue(manager.turnPgmOn(central, 1).first())
        assertTrue(panel.log().toString(), panel.log().any { it.startsWith("PGM") && it.endsWith("ON") })
        assertTrue(manager.turnPgmOff(central, 1).first())
        assertTrue(panel.log().any { it.startsWith("PGM") && it.endsWith("OFF") })
    }

    @Test
    fun amt4010SyncsZoneNames() {
        val panel = start().panel("001A3F004010")
        panel.zones[0].name = "Front door"
        val central = central(AlarmModel.AMT_4010, panel.mac, "1234")
        val manager = AlarmManager(central)
        assertTrue(manager.connect(central, deviceId).first())
        manager.getStatusNow().first()
        val named = manager.getSectorsName().first()
        assertTrue(named.sectors.map { it.name }.toString(), named.sectors.any { it.name?.trim() == "Front door" })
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

    // The AMT 8000 LAN search: the multicast reply (XOR-chained blocks and CRC32) decodes to the panel's MAC.
    @Test
    fun amt8000IsFoundByTheMulticastSearch() {
        System.setProperty("panel.discovery.group", "239.255.82.87")
        System.setProperty("panel.discovery.port", "17864")
        System.setProperty("panel.discovery.reply.port", "17865")
        server = PanelServer.start(0, PanelServer.parsePanels(PanelServer.DEFAULT_PANELS), 17864, 17865)
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val found = AMTSearcher.searchAMT8000(context).timeout(15, TimeUnit.SECONDS).blockingFirst()
        assertEquals("001A3F008000", found.centralMac.replace(":", "").uppercase())
    }
}
